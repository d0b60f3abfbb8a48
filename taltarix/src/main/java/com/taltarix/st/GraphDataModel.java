/*
 * Declares the parent-side queries a tree data model needs once a node can have several parents:
 * counting, indexing and enumerating them, and fetching the Link that joins a node to a given
 * parent.
 */
package com.taltarix.st;

import java.util.Enumeration;

public interface GraphDataModel
    extends TreeDataModel
//---------------------------------------------------------------------------------------------
{
  public int        getIndexOfParent( Object node, Object parent );
  public Link       getParentLinkAt( Object node, int index );
  public Object     getParentAt( Object node, int index );
  public int        getParentCount( Object node );
  public Enumeration getParents( Object node );

  public Link       getLink( Object node, Object parent );
}

// End of GraphDataModel.java
