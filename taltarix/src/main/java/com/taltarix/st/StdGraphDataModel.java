/*
 * Extends the tree data model to graphs, where a node may have several parents and entry 0 of its
 * parent list is the preferred one. Queries and edits are forwarded to GraphDataNode methods, and
 * after each edit the model fires the inherited tree events naming the parent and the child slot
 * index. Cutting a preferred-parent link through detachChild also drops registered IDs for the
 * nodes that belong only under the removed child.
 */
package com.taltarix.st;

import java.util.Enumeration;
import java.util.Vector;

public class StdGraphDataModel extends StdTreeDataModel implements GraphDataModel {

	public StdGraphDataModel(GraphDataNode root) {
		super(root);
	}

	public StdGraphDataModel() {
		this(new StdGraphDataNode());
	}

	/**
	 * Only reorders the child's parent list; it fires no event.
	 */
	public void moveParent(GraphDataNode child, GraphDataNode newParent, int position) {
		child.moveParent(newParent, position);
	}

	/**
	 * Returns the index of <code>parent</code> in <code>child</code>'s
	 * parent list, or -1
	 */
	public int getIndexOfParent(Object child, Object parent) {
		return ((GraphDataNode)child).getParentIndex((GraphDataNode)parent);
	}
	
	public Link getParentLinkAt(Object child, int index) {
		return ((GraphDataNode)child).getParentLinkAt(index);
	}

	public Object getParentAt(Object child, int index) {
		return ((GraphDataNode)child).getParentAt(index);
	}

	public int getParentCount(Object child) {
		return ((GraphDataNode)child).getParentCount();
	}

	public Enumeration getParents(Object child) {
		return ((GraphDataNode)child).getParents();
	}

	/**
	 * parentIndex is where parent goes in child's parent list, 0 meaning preferred parent; listeners
	 * are told only of the child slot index.
	 */
	public void insertChildAt(GraphDataNode parent, GraphDataNode child,
			int index, int parentIndex) {
		parent.insertLink(child, index, parentIndex);
		fireTreeDataNodesInserted(createEvent(parent, new int[] {index}, null));		
	}
	
	/**
	 * IDs are dropped only when parent is child's preferred parent and IDs are in use, and only for
	 * the subtree nodes that are not also reachable from outside it.
	 */
	private void detachChild(GraphDataNode parent, GraphDataNode child, int index) {
		if(parent.equals(getParent(child))) {
			if(getIDCount() > 0) {
				Vector sg = new Vector();
				Vector nodes = new Vector();
				// compress is false, so this only sorts nodes into exclusive and shared ones and
				// leaves preferred parents unchanged.
				StdGraphDataNode.collectNodes(child, sg, nodes, new Vector(), false);
				int count = nodes.size();
				for(int i = 0; i < count; i++) {
					removeID((TreeDataNode)nodes.elementAt(i));
				}
			}
		}
		// For a child with a single parent, the node's remove also cuts the links between its
		// subtree and outside nodes.
		parent.remove(index);
	}
	
	public void removeNode(TreeDataNode node) {
		if(node == root) {
			throw new IllegalArgumentException("Cannot remove root.");
		}
		
		GraphDataNode xdn = (GraphDataNode)node;
		int parentCount = xdn.getParentCount();
		
		// Secondary links are cut first, walking from the last entry down to 1, with one removal
		// event each. For parents [A,B,C] this removes C, then B, then detaches A.
		for(int j = parentCount - 1; j >= 1; j--) {
			GraphDataNode parent = xdn.getParentAt(j);
			int index = parent.getIndex(node);
			parent.remove(xdn);
			nodesWereRemoved(parent, new int[]{index}, new Object[]{node});
		}
		
		// After the loop only the preferred parent remains; detachChild handles it so the ID
		// cleanup runs.
		GraphDataNode parent = (GraphDataNode)node.getParent();
		int index = parent.getIndex(node);
		detachChild(parent, xdn, index);
		nodesWereRemoved(parent, new int[]{index}, new Object[]{node});	
	}

	/**
	 * Removes all children, regardless of whether they currently
	 * have multiple parents.
	 */
	public void removeAllChildren(TreeDataNode tdn) {
		GraphDataNode xdn = (GraphDataNode)tdn;
		int childCount = xdn.getChildCount();
		int[] indices = new int[childCount];
		Object[] childList = new Object[childCount];
		// Walks from the last child down so the indices still to be visited stay valid. With three
		// children it detaches 2, 1, 0 and fires one event with indices {0,1,2}.
		for(int i = childCount - 1; i >= 0; i--) {
			indices[i] = i;
			GraphDataNode child = 
				(GraphDataNode)xdn.getChildAt(i);
			childList[i] = child;
			detachChild(xdn, child, i);
		}
		fireTreeDataNodesRemoved(createEvent(xdn, indices, childList));
	}

	/**
	 * Removes the link between <code>child</code> and <code>parent</code>.
	 */
	public void removeChild(TreeDataNode child, TreeDataNode parent) {
		GraphDataNode xdn = (GraphDataNode)child;
		GraphDataNode xdparent = (GraphDataNode)parent;
		int index = xdparent.getIndex(xdn);
		// -1 means the two nodes are not linked.
		if(index == -1) {
			throw new IllegalArgumentException("No such child.");
		}
		detachChild(xdparent, xdn, index);
		fireTreeDataNodesRemoved(createEvent(xdparent, new int[] {index}, new Object[] {child}));
	}
	
	public void removeLink(Link link) {
		removeChild((TreeDataNode)link.getLinkChild(),(TreeDataNode)link.getLinkParent());
	}

	public Link insertLink(GraphDataNode child, GraphDataNode newParent, int index) {
		// Puts newParent at the end of the child's parent list, so the existing preferred parent
		// keeps its place.
		insertChildAt(newParent, child, index, child.getParentCount());
		return child.getLink(newParent);
	}
	
	public Link addLink(GraphDataNode child, GraphDataNode newParent) {
		// Appends the link as newParent's last child.
		return insertLink(child, newParent, newParent.getChildCount());
	}

	public Link getLink(Object child, Object parent) {
		// With no parent, the inherited single-argument lookup is used.
		if(parent == null) return getLink(child);
		return ((GraphDataNode)child).getLink((GraphDataNode)parent);
	}
}
