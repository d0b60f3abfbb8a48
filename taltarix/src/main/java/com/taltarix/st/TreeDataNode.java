package com.taltarix.st;

import javax.swing.tree.MutableTreeNode;

/**
<p>
    A MutableTreeNode that also provides links to its children and
    node data.
@see NodeData
*/
public interface TreeDataNode extends MutableTreeNode {
	/**
	 Moves this node, with the data of its link, under newParent at the specified index of
	 newParent's children.  Does nothing if this node has no parent.
	 @param newParent the new parent of this node.
	 @param newIndex the index in newParent's children to move this node to.
	 @see #addLink
	 @see #insertLink
	 @see #moveChild
	 @see Link
	 */
	void moveLink(TreeDataNode newParent,int newIndex);
	/**
	 Adds an already created child and returns the new link.
	 @param child The child node to add.
	 @return The new link.
	 @see #insertLink
	 @see #moveLink
	 @see Link
	 */
	Link addLink(TreeDataNode child);
	/**
	 Inserts an already created child and returns the new link.
	 @param child The child node to insert.
	 @param index The index to insert the child at.
	 @return The new link.
	 @see #addLink
	 @see #moveLink
	 @see Link
	 */
	Link insertLink(TreeDataNode child,int index);
	/**
	 Gets the link of the child at the specified index.
	 @param childIndex An index in this node's children.
	 @return The corresponding link.
	 @see #getChildLink
	 @see Link
	 */
	Link getChildLinkAt(int childIndex);
	/**
	 Gets the link of a specified child.
	 @param child This node's child.
	 @return The corresponding link.
	 @see #getChildLinkAt
	 @see Link
	 */
	Link getChildLink(TreeDataNode child);
	/**
	 Gets the link of this node.
	 @return This node's link.
	 @see #getChildLink
	 @see Link
	 */
  	Link getLink();
	/**
	 Gets the node data associated with this node.
	 @return This node's node data.
	 @see NodeData
	 */
	NodeData getNodeData();
	/**
	 Adds a child to this node.
	 */
	void add(TreeDataNode newChild);
	/**
	 Moves child to newIndex in children.
	 */
	void moveChild(TreeDataNode child,int newIndex);
	/**
	 Deletes all children.
	 */
	void removeAllChildren();
}
