/*
 * Implements a tree node that can sit under several parents. Beside the inherited children array
 * it keeps two parallel vectors, parents and parentLinks, which must stay the same length and
 * order; entry 0 is the preferred parent, and the inherited parentLink points at the entry-0 link
 * while the node is attached. Insertions check for cycles along getParent chains. Removing a
 * child's only parent first cuts its preferred subtree off from outside nodes, using collectNodes
 * to decide which nodes belong to that subtree. Parent operations call back into the child
 * (insertParentAt, removeParent, setParent), so both sides change only through these methods.
 */
package com.taltarix.st;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class StdGraphDataNode extends StdTreeDataNode implements GraphDataNode {
	/** List of parent links in order of preference. */
	protected Vector parentLinks;
	/** List of parent nodes in order of preference. */
	protected Vector parents = new Vector();

	public Link getChildLinkAt(int index) {
		// Links are stored on the child side, so the child's own parent list is searched for this
		// node.
		GraphDataNode n = (GraphDataNode)getChildAt(index);
		return n.getLink(this);
	}
	
	public Link getChildLink(TreeDataNode child) {
		GraphDataNode n = (GraphDataNode)child;
		return n.getLink(this);
	}
	
	// preserves the link data of the moved link
	public void moveLink(GraphDataNode oldParent, GraphDataNode newParent, int index) {
		// Rejects an unknown old parent or a new parent that is already linked, and returns
		// quietly when both are the same. The ancestor check runs only when the moved link is the
		// current preferred one.
		int oldParentIndex = parents.indexOf(oldParent);
		// old parent exists?
		if(oldParentIndex == -1) {
			throw new IllegalArgumentException("No such parent.");
		}
		// previous parent is the same?
		if(oldParent.equals(newParent)) {
			return;
		}
		// another link exists?
		if(parents.contains(newParent)) {
			throw new IllegalArgumentException("Another link already exists.");
		}
		// no cycle
 		if(oldParent.equals(this.getParent()) && MinTreeDataNode.isAncestor(newParent, this)) {
			throw new IllegalArgumentException("Cycle detected.");
		}
		// move it
		StdLink oldLink = (StdLink)parentLinks.elementAt(oldParentIndex);
		// this will also set the child's parent if new link is preferred parent
		newParent.insertLink(this, index, oldParentIndex);
		// remove old link
		if(this.isParent(oldParent)) {
			// This cuts the old link through the parent. For parents [A,B], moving B to C first
			// gives [A,C,B] and then [A,C], so the new link takes the old link's slot.
			oldParent.remove(this);
		}
		// copy old link data to new link
		int newParentIndex = parents.indexOf(newParent);
		// The new link is looked up again by index because the old link's removal shifts entries.
		StdLink link = (StdLink)parentLinks.elementAt(newParentIndex);
		link.copyLinkData(oldLink.getLinkData());
	}
	
	public void moveLink(TreeDataNode newParent, int index) {
		// Only the preferred link moves; an unattached node is left alone.
		if(parentLink != null) {
			moveLink((GraphDataNode)parentLink.getLinkParent(), (GraphDataNode)newParent, index);
		}
	}
	
	public void removeFromParent() {
		// Each parent's remove drops one entry, so the loop walks from the last index down.
		for(int n = this.getParentCount() - 1; n >= 0; n--) {
			TreeDataNode parent = (TreeDataNode)parents.elementAt(n);
			parent.remove(this);
		}
	}
	
	/**
	 * Follows the getParent chain from proposedPn to its top. It returns true when that top is
	 * child itself, and throws when child sits partway along the chain. For example, the chain
	 * P→C→R with child C throws because R is the top.
	 */
	static boolean checkCycle(TreeNode proposedPn, TreeNode child) {
		TreeNode xpn = null;
		boolean hasCycle = false;
		while(proposedPn != null) {
			if(proposedPn.equals(child)) {
				hasCycle = true;
			}
			xpn = proposedPn;
			proposedPn = proposedPn.getParent();
		}
		// maybe this is a tree
		boolean isTree = xpn.equals(child);
		boolean inconsistent = hasCycle && !isTree;
		if(inconsistent) {
			throw new IllegalStateException("Cycle detected.");
		}
		return isTree;
	}

 	public void setParent(MutableTreeNode newParent) {
		// null detaches through the inherited logic. If newParent is the entry-0 parent,
		// parentLink reuses the stored link so that link's data is kept.
		if(newParent == null) {
			super.setParent(null);
			return;
		}
		Link parentLink0 = (Link)parentLinks.elementAt(0);
		if(parentLink0 != null && newParent.equals(parentLink0.getLinkParent())) {
			this.parentLink = (Link)parentLinks.elementAt(0);
		} else {
			super.setParent(newParent);
		}
	}
	
	public boolean isParent(GraphDataNode pn) {
		return parents.contains(pn);
	}

	/**
	 * position is an index into the list after pn has been taken out.
	 */
	public void moveParent(GraphDataNode pn, int position) {
		int originalIndex = parents.indexOf(pn);
		if(originalIndex == -1) {
			throw new IllegalArgumentException("No such parent.");
		}
		if(position == originalIndex) {
			return;
		}
		// A cycle check runs only when the preferred parent changes: on pn when it moves to 0, or
		// on the entry at index 1 when the old preferred leaves 0. For [A,B,C], moveParent(A,2)
		// checks B and yields [B,C,A].
		if(position == 0) {
			checkCycle(pn, this);
		} else if(originalIndex == 0) {
			checkCycle((GraphDataNode)parents.elementAt(1), this);
		}
		Object entry = parentLinks.elementAt(originalIndex);
		parents.removeElementAt(originalIndex);
		parents.insertElementAt(pn, position);
		parentLinks.removeElementAt(originalIndex);
		parentLinks.insertElementAt(entry, position);
		// parentLink is refreshed only while attached and only when entry 0 changed.
		if(parentLink != null && ((position == 0) || (originalIndex == 0))) {
			parentLink = (Link)parentLinks.elementAt(0);
		}
	}
	
	public void removeParent(GraphDataNode pn) {
		int originalIndex = parents.indexOf(pn);
		if(originalIndex == -1) {
			throw new IllegalArgumentException("No such parent.");
		}
		parents.removeElementAt(originalIndex);
		parentLinks.removeElementAt(originalIndex);
		// Losing the preferred parent of an attached node promotes the first remaining parent that
		// MinTreeDataNode.isAncestor does not place below this node. If none qualifies, parentLink
		// becomes null and the list stays as it is.
		if(originalIndex == 0) {
			int sz = parents.size();
			if(sz == 0) {
				parentLink = null;
			} else {
				if(parentLink != null) {
					boolean found = false;
					Link first = null;
					for(int j = 0; j < sz; j++) {
						first = (Link)parentLinks.elementAt(j);
						if(!MinTreeDataNode.isAncestor(
								(GraphDataNode)first.getLinkParent(), this)) {
							found = true;
							parentLinks.removeElementAt(j);
							parents.removeElementAt(j);
							break;
						}
					}
					if(!found) first = null;
					else {
						parentLinks.insertElementAt(first, 0);
						parents.insertElementAt(first.getLinkParent(), 0);
					}
					parentLink = first;
				}
			}
		}
	}
	
	// Removes only links, not nodes.
	private void unlinkSubtree(GraphDataNode xpn) {
		Vector sg = new Vector();
		Vector nodes = new Vector();
		// compress is true, so nodes reached through outside parents get the node they were
		// reached from as their preferred parent.
		collectNodes(xpn, sg, nodes, new Vector(), true);
		int count = nodes.size();
		for(int n = 0; n < count; n++) {
			GraphDataNode tpn = (GraphDataNode)nodes.elementAt(n);
			int parentCount = tpn.getParentCount();
			// For each node exclusive to the subtree, secondary links from outside parents and
			// child links to outside nodes are cut, while links inside the set stay.
			for(int j = parentCount - 1; j >= 1; j--) {
				MutableTreeNode parent = tpn.getParentAt(j);
				if(!nodes.contains(parent)) {
					parent.remove(tpn);
				}
			}
			for(int k = tpn.getChildCount() - 1; k >= 0; k--) {
				GraphDataNode cpn = (GraphDataNode)tpn.getChildAt(k);
				if(!nodes.contains(cpn)) {
					tpn.remove(cpn);
				}
			}
		}
	}
	
	/**
	 * Collects xpn and the subtree of preferred children under it into
	 * sg and nodes. Nodes that also have a parent outside the subtree
	 * go into unlink, and they and the nodes reachable from them are
	 * taken out of nodes. If compress, each node so reached gets the
	 * node it was reached from as its preferred parent.
	 */
	static void collectNodes(GraphDataNode xpn, Vector sg, Vector nodes, Vector unlink, boolean compress) {
		GraphDataNode pn = null;
		CircularList cl = new CircularList();
		cl.push(xpn);
		while(!cl.isEmpty()) {
			pn = (GraphDataNode)cl.pop();
			sg.addElement(pn);
			nodes.addElement(pn);
			int childs = pn.getChildCount();
			GraphDataNode n = null;
			for(int k = 0; k < childs; k++) {
				n = (GraphDataNode)pn.getChildAt(k);
				// Only preferred-child links are followed, so a child whose preferred parent is
				// elsewhere is not collected here.
				if(n.getParent() != pn) continue;
				cl.push(n);
			}
		}
		int size = sg.size();
		for(int k = 0; k < size; k++) {
			GraphDataNode n = (GraphDataNode)sg.elementAt(k);
			int parentCount = n.getParentCount();
			// Index 0 is skipped, so only a secondary parent outside sg marks the node.
			for(int j = 1; j < parentCount; j++) {
				GraphDataNode parent = n.getParentAt(j);
				if(!sg.contains(parent)) {
					unlink.addElement(n);
					break;
				}
			}
		}
		size = unlink.size();
		for(int k = 0; k < size; k++) {
			GraphDataNode n0 = (GraphDataNode)unlink.elementAt(k);
			// For subtree X→Y→Z where Y is also under an outside W, Y is marked, Y and Z leave
			// nodes, and only X remains.
			if(nodes.contains(n0)) {
				nodes.removeElement(n0);
				cl.push(n0);
				while(!cl.isEmpty()) {
					GraphDataNode pn0 = (GraphDataNode)cl.pop();
					int childs = pn0.getChildCount();
					GraphDataNode n = null;
					for(int j = 0; j < childs; j++) {
						n = (GraphDataNode)pn0.getChildAt(j);
						if(nodes.contains(n)) {
							// make pn0 the preferred parent of n
							if(compress) {
								n.moveParent(pn0, 0);
							}
							nodes.removeElement(n);
							cl.push(n);
						}
					}
				}
			}
		}
	}

	private void unlinkChild(GraphDataNode oldChild, int index) {
		// The child drops this parent first; then the gap is closed. With childCount 4 and index
		// 1, two entries shift left and slot 3 is nulled.
		oldChild.removeParent(this);
		childCount--;
		if(index < childCount) {
			System.arraycopy(children, index + 1, children, index, childCount - index);
		}
		children[childCount] = null;		
	}
	
	public void remove(int index) {
		GraphDataNode oldChild = (GraphDataNode)getChildAt(index);
		// a child with a single parent takes its subtree links with it
		if(oldChild.getParentCount() == 1 && oldChild.getParent() != null) {
			unlinkSubtree(oldChild);
		}
		unlinkChild(oldChild, index);
	}

	// Adds child at index, with this node at parentIndex in child's parent list.
	private Link insertLinkAt(GraphDataNode child, int index, int parentIndex, boolean parentIndexValid) {
		if (!getAllowsChildren()) {
			throw new IllegalStateException("node does not allow children");
		} else if(getIndex(child) != -1) {
			throw new IllegalArgumentException("this link already exists");
		}

		boolean hasCycle = false;
		TreeNode end = null;

		// cycle check
		TreeNode current = this;
		// Walks this node's getParent chain; hasCycle records meeting child, and end ends up as
		// the chain's top.
		while(current != null) {
			if(current.equals(child)) {
				hasCycle = true;
			}
			end = current;
			current = current.getParent();
		}
		
		boolean isTree = end.equals(child);
		// An unattached child inserted with the default index outside the tree case gets this as
		// its preferred parent at 0 instead.
		if(!parentIndexValid && !isTree && child.getParent() == null) parentIndex = 0;

		// A cycle is rejected only when the new link would become preferred.
		if(!isTree && parentIndex == 0 && hasCycle) {
			throw new IllegalArgumentException("new child is an ancestor");
		}
		if ((index < 0) || (index > getChildCount())) {
			throw new ArrayIndexOutOfBoundsException("child index out of bounds");
		} else if((parentIndex < 0) || (parentIndex > child.getParentCount())) {
			throw new ArrayIndexOutOfBoundsException("parent index out of bounds");
		}
		Link link = child.insertParentAt(this, parentIndex);
		// A new preferred link attaches the child through setParent, which picks up the entry-0
		// link.
		if(!isTree && parentIndex == 0) {
			child.setParent(this);
		}
		ensureCapacity(childCount + 1);
		// Shifts later children right by one to open the slot at index.
		System.arraycopy(children, index, children, index + 1, childCount - index);
		childCount++;
		children[index] = child;
		
		return link;
	}
	
	public Link insertLink(GraphDataNode child, int index, int parentIndex) {
		return insertLinkAt(child, index, parentIndex, true);
	}
	
	public void insert(MutableTreeNode child, int index) {
		if (!getAllowsChildren()) {
			throw new IllegalStateException("node does not allow children");
		} else if(getIndex(child) != -1) {
			throw new IllegalArgumentException("this link already exists");
		}
		
		// A plain tree insert: this becomes the child's preferred parent at entry 0, unless
		// MinTreeDataNode.isAncestor rejects it.
		if(MinTreeDataNode.isAncestor(this, child)) {
			throw new IllegalArgumentException("new child is an ancestor");
		}
		if ((index < 0) || (index > getChildCount())) {
			throw new ArrayIndexOutOfBoundsException("child index out of bounds");
		}
		GraphDataNode xpn = (GraphDataNode)child;
		xpn.insertParentAt(this, 0);
		child.setParent(this);
		ensureCapacity(childCount + 1);
		System.arraycopy(children, index, children, index + 1, childCount - index);
		childCount++;
		children[index] = (TreeDataNode)child;
	}
	
	public Link insertLink(TreeDataNode child, int index) {
		GraphDataNode cpn = (GraphDataNode)child;
		// The parent index defaults to the end of the child's list; insertLinkAt may change it to
		// 0.
		return insertLinkAt(cpn, index, cpn.getParentCount(), false);
	}
	
	public Link insertParentAt(GraphDataNode parent, int index) {
		// Inserts at the same index in both vectors to keep them aligned; callers check the range.
		StdLink link = new StdLink(parent, this);	
		parents.insertElementAt(parent, index);
		parentLinks.insertElementAt(link, index);
		return link;
	}
	
	public int getParentCount() {
		return parents.size();
	}
	
	public Link getParentLinkAt(int index) {
		return (Link)parentLinks.elementAt(index);
	}
	
	public GraphDataNode getParentAt(int index) {
		return (GraphDataNode)parents.elementAt(index);
	}
	
	public int getParentIndex(GraphDataNode aParent) {
		return parents.indexOf(aParent);
	}
	
	// return null Link if not a parent
	public Link getLink(GraphDataNode aParent) {
		int i = parents.indexOf(aParent);
		// Returns null when aParent is not one of this node's parents.
		if(i == -1) return null;
		return (Link)parentLinks.elementAt(i);
	}
	
	public Enumeration getParents() {
		return parents.elements();
	}
	
	public StdGraphDataNode(String name, String text2, Color color) {
		super(name, text2, color);
		// parentLinks is created only here; the other constructors chain to this one.
		parentLinks = new Vector();
	}

	public StdGraphDataNode(String name) {
		this(name, null, null);
	}
	
	public StdGraphDataNode() {
		this("");
	}

}
