package com.taltarix.st;

import javax.swing.tree.TreeModel;

/**<p>
Provides TreeModel-like interface for a tree with nodes that
also implement TreeDataNode.  The tree model uses link data
as well as node data.
@see TreeDataNode
@see StdTreeDataModel
@see StdTreeDataNode
*/
public interface TreeDataModel extends TreeModel {

	/**
	 Returns a node's parent node, if it is in the model.
	 @param child a node.
	 @return the parent node of the specified node.
	 */
	Object getParent(Object child);

	/**
	 Returns the <code>NodeData</code> for the specified node.
	 @param treeNode a node object.
	 @return the corresponding <code>NodeData</code> object for the tree node
	 @see NodeData
	 @see TreeDataNode
	 */
	NodeData getNodeData(Object treeNode);
	/**
	 Returns the <code>Link</code> to the child at the specified index of the
    specified node.
	 @param parent a node object.
	 @param index the index of a child of the specified node.
	 @return the specified link.
	 @see Link
	 @see TreeDataNode
	 */
	Link getChildLink(Object parent,int index);

  /**
	 Returns the <code>Link</code> between the specified node and its parent.
	 @param child a node object.
	 @return the specified link.
	 @see Link
	 @see TreeDataNode
   */
	Link getLink(Object child);
}
