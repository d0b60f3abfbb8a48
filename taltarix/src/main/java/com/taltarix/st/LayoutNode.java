package com.taltarix.st;

class LayoutNode {
	/**
	 * Shared by all nodes without children; it has length 0 and so can never be written to.
	 */
	final static LayoutNode[] EMPTY_CHILDREN = new LayoutNode[0];

	boolean hasCrossLinks;
	boolean animating;
	double childTotal;
	boolean hasChildSlots;
	Object layoutState; // the layout engine's data for this node
	double cachedExtent;
	boolean fixedSize;
	double scale;
	int flags;              // draw flags
	int spotlightCount;
	boolean childrenVisible;

	long layoutVersionSeen;
	long visitStamp;

	LayoutNode parent;         // null for the root
	LayoutNode[] children;   // entries may be null
	Link link;

	RingEntry lruEntry;
	long stamp;

	// Index of this node in its parent's children
	int indexInParent;

	LayoutNode(Link link,LayoutNode parent,int childCount) {
		this.link = link;

		this.parent = parent;
		// -1 until the node is placed in its parent's children.
		indexInParent = -1;

		layoutState = null;
		children = childCount == 0 ? EMPTY_CHILDREN : new LayoutNode[childCount];
		childrenVisible = true;
		visitStamp = 0;
		layoutVersionSeen = 0;

		stamp = 0;

		flags = 0;
		spotlightCount = 0;

		scale = 1;
		fixedSize = false;
		// NaN marks the extent as not yet computed.
		cachedExtent = Double.NaN;

		// childTotal starts as the child count passed in.
		hasChildSlots = childCount > 0;
		childTotal = childCount;
		animating = false;
		hasCrossLinks = false;
	}
}
