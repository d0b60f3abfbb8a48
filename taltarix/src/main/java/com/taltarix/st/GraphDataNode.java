/*
 * Declares what a node must offer when it can hang under several parents: counting, indexing and
 * enumerating those parents, looking up the Link to one of them, and inserting, moving and
 * removing parent links, with insertLink taking an index on each side.
 */
package com.taltarix.st;

import java.util.Enumeration;

/**
 *
 Node that supports a graph of objects
 connected by links.
 */
public interface GraphDataNode
  extends TreeDataNode
//---------------------------------------------------------------------------------------------
{
  public void moveLink( GraphDataNode oldParent, GraphDataNode newParent, int newIndex );
  public Link getParentLinkAt( int index );
  public Link getLink( GraphDataNode parent );
  public void removeParent( GraphDataNode parent );
  public Link insertParentAt( GraphDataNode newParent, int index );
  public Link insertLink( GraphDataNode child, int index, int parentIndex );
  public void moveParent( GraphDataNode newParent, int index );
  public int getParentCount();
  public GraphDataNode getParentAt( int index );
  public int getParentIndex( GraphDataNode parent );
  public Enumeration getParents();
}

// End of GraphDataNode.java
