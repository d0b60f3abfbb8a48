package com.taltarix.st;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
<p>
This is the default implementation of TreeDataModel, which is an extension of
MinTreeDataModel and hence the TreeModel interface.  In addition, it can keep
a registry that maps nodes to string IDs and back.
</p>

@see Link
@see StdLink
@see StdTreeDataNode
@see MinTreeDataModel
*/

public class StdTreeDataModel extends MinTreeDataModel implements NodeTable {

	private Hashtable nodeToId;
	private Hashtable idToNode;

  /**<p>
	Override of MinTreeDataModel.  Overridden to remove any registered IDs when the node is
   removed.
   <p>
	 @see MinTreeDataModel#nodesWereRemoved
    */
	public void nodesWereRemoved(TreeDataNode parent,int[] childIndices,Object[] removedChildren) {
		TreeDataNode child;
		int i;

		// IDs of every removed subtree are dropped before listeners are notified by the
		// superclass.
		for(i = 0;i < removedChildren.length;++i) {
			child = (TreeDataNode)removedChildren[i];
			removeDescendantIDs(child);
		}

		super.nodesWereRemoved(parent,childIndices,removedChildren);
	}

  /**<p>
	Removes the registered IDs of the node and all its descendants.
   @param node the node whose IDs and descendants' IDs are removed.
	*/
	public void removeDescendantIDs(TreeDataNode node) {
		Enumeration e;

		// No ID has ever been registered, so the subtree walk is skipped.
		if(idToNode == null)
			return;

		e = new NodeEnumerator(this,node);
		while(e.hasMoreElements())
			removeID((TreeDataNode)e.nextElement());
	}

	public void removeAllChildren(TreeDataNode node) {
		Object[] nodes;
		TreeDataNode child;
		int[] indices;
		int count;
		int i;

		count = node.getChildCount();
		if(count > 0) {
			indices = new int[count];
			nodes = new Object[count];
			// Indices and nodes are still stored at their original positions, so the event lists
			// children in ascending order.
			for(i = indices.length-1;i >= 0;--i) {
				// Remove in reverse order
				child = (TreeDataNode)node.getChildAt(i);
				indices[i] = i;
				nodes[i] = child;
				removeDescendantIDs(child);
			}
			// IDs are removed before the children are detached, while the subtree can still be
			// walked from the node.
			node.removeAllChildren();
			// Notify listeners
			fireTreeDataNodesRemoved(createEvent(node,indices,nodes));
		}
	}
	public void removeNode(TreeDataNode node) {
		// The root must be replaced through setRoot, which also clears all IDs.
		if(node == root)
			throw new IllegalArgumentException("Cannot remove root.");
		removeDescendantIDs(node);
		super.removeNode(node);
	}
	public Enumeration getNodes() {
		return new NodeEnumerator(this,root);
	}
	public Enumeration getLinks() {
		return new LinkEnumerator(this,rootLink);
	}

	// Returns the link of the first node; the second argument is ignored.
	Link getLink(Object node,Object parent) {
		return getLink(node);
	}

  /**
	 Sets the root node of this data model and clears all IDs.
	 */
	public void setRoot(TreeDataNode root) {
		super.setRoot(root);
		clearIDs();
	}

	//////////////////////////////////////////////////////////////////////
	/////////////////////////NODE REGISTRATION////////////////////////////
	//////////////////////////////////////////////////////////////////////

	/**
	 Gets the node registered for the specified ID.
	 @param id The registered id of the node.
	 @return The corresponding node.
	 */
	public TreeDataNode getNodeObject(String id) {
		return (TreeDataNode)(idToNode == null ? null : idToNode.get(id));
	}

	/**
	 Get the number of IDs registered in this model.
	 @return The ID count.
	 */
	public int getIDCount() {
		return idToNode == null ? 0 : idToNode.size();
	}

  /**
	Removes the ID mapping from the specified node (if it previously existed.)
   @param node The node to remove the registered ID from.
   @return The previous ID of the object (<code>null</code> if it was not mapped.)
	*/
	public String removeID(TreeDataNode node) {
		String id;

		if(idToNode == null)
			return null;

		// Both tables are created together in putID and cleared together, so nodeToId is non-null
		// here.
		id = (String)nodeToId.get(node);
		if(id == null)
			return null;

		idToNode.remove(id);
		nodeToId.remove(node);

		return id;
	}

	/**
	 Removes the ID and its node's mapping.
	 @return The node the ID was registered for (<code>null</code> if none.)
	 */
	public Object removeNodeID(String id) {
		TreeDataNode node = getNodeObject(id);
		if(node != null)
			removeID(node);
		return node;
	}

  /**
	Put an ID in the registered table with the specified node.  Each node may
	have 1 ID and vice versa.  If the ID is already mapped to another node,
	an IllegalArgumentException is thrown.  If the node already has an ID,
	then the old ID is replaced.

   @param node The node to register the ID for.
   @param id The node ID to assign to the node.
	*/
	public void putID(Object node,String id) {
		Object idOwner;

		// Both tables are created on first use and always exist or are null together.
		if(idToNode == null) {
			idToNode = new Hashtable();
			nodeToId = new Hashtable();
		}

		// Check if the ID is being used.
		idOwner = idToNode.get(id);

		// A node that already has an ID may be re-registered under the same ID or under a free
		// one; an ID held by another node is rejected.
		if(nodeToId.get(node) != null) {
			if(idOwner != null && !node.equals(idOwner))
				throw new IllegalArgumentException("The ID is already taken.");
			// The node's old ID is released before the new mapping is stored, keeping the two
			// tables one-to-one.
			idToNode.remove(nodeToId.get(node));
		} else if(idOwner != null) {
			throw new IllegalArgumentException("The ID is already taken.");
		}
		idToNode.put(id,node);
		nodeToId.put(node,id);
	}

	/**
	 Get the node ID registered for a specified node.
	 @param node the node whose ID to get.
	 @return The corresponding ID.
	 */
	public String getNodeID(Object node) {
		return (String)(nodeToId == null ? null : nodeToId.get(node));
	}

	/**
	 Clear all IDs.  Removes all mappings between nodes and IDs.
	 */
	public void clearIDs() {
		// Dropping both tables returns the model to the state before any ID was registered.
		nodeToId = null;
		idToNode = null;
	}

	/**
	 @param root the root of the model
	 */
	public StdTreeDataModel(TreeDataNode root) {
		this.root = root;
		// The root link has no parent.
		rootLink = new StdLink(null,root);
		super.listeners = new Vector();
	}
	/**
	 Constructs a new model with a new StdTreeDataNode.
	 */
	public StdTreeDataModel() {
    	this(new StdTreeDataNode());
	}
}
