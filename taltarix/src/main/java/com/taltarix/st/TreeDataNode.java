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
	 Moves the link of the child to the specified index of the children.  The child must
	 already be in the parent's children.
	 @param child the child link to move.
	 @param newIndex the index to move the child link object to.
	 @see #addLink
	 @see #insertLink
	 @see #moveChild
	 @see Link
	 */
	void moveLink(TreeDataNode child,int newIndex);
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
	 Moves the child newChild to newIndex in children.
	 */
	void moveChild(TreeDataNode newChild,int newIndex);
	/**
	 Deletes all children.
	 */
	void removeAllChildren();
}
