/*
 * Presents a tree model in which only children reached through a parent link are laid out as tree
 * children. Every other child link is a cross link, drawn between nodes that are already laid out
 * when its source node is highlighted or lies within the visibility radius. Counting, index
 * mapping and child lookup all skip cross links, so view indices count parent links only.
 */
package com.taltarix.st;

class CrossLinkView extends GraphModelAdapter {

    /**
     * Turns ascending model child indices into view indices by counting parent links; for children
     * P, X, P and indices 0 and 2 the result is 0 and 1. Indices that point at cross links are
     * dropped and the array is cut down to fit.
     */
    int[] adjustIndices(LayoutNode node, int[] modelIndices) {
	int i;
	int len = modelIndices.length;
	if (len == 0) return modelIndices;

	Link link = node.link;

	int[] viewIndices = new int[len];
	int idx0 = 0;
	int idx1 = 0;
	int count = treeModel.getChildCount(link.getLinkChild());
	int lnkidx = 0;
	for (i=0;i<count;i++) {
	    boolean isParent = isParentLink(treeModel.getChildLink(
                                              link.getLinkChild(),
                                              i));
	    if (isParent)
	        lnkidx++;
	    if (i == modelIndices[idx0]) {
	        idx0++;
	        if (isParent)
	            viewIndices[idx1++] = lnkidx-1;
	        if (idx0 >= len) break;
	    }
	}
	
	// resize
	if (idx1 != viewIndices.length) {
	    int[] tmp = new int[idx1];
	    System.arraycopy(viewIndices, 0, tmp, 0, idx1);
	    viewIndices = tmp;
	}
	return viewIndices;
    }

    boolean showsCrossLinks(LayoutNode node) {
        // Shown if the drop mark is set or the node lies within the current cross-link
        // visibility radius.
        return ((node.flags & Painter.NODE_HIGHLIGHTED) != 0 ||
                renderer.nodeRadius(node) <= crossLinkVisibilityRadius);
    }

    void setCrossLinkVisibilityRadius(double radius) {
	crossLinkVisibilityRadius = radius;
    }

    boolean drawsCrossLinks() {
        return true;
    }

    void drawCrossLinks(LayoutNode node) {
	Object child = node.link.getLinkChild();
	int i;
	int count = treeModel.getChildCount(child);
	Link childlink;
	LayoutNode childnode;
        for (i=0;i<count;i++) {
	    childlink = treeModel.getChildLink(child, i);
	    if (!isParentLink(childlink)) {
		// A target that has no layout node gives null, and its cross link is not drawn.
		childnode = findNode(treeModel.getLink(childlink.getLinkChild()));
		if (childnode != null)
		    renderer.drawLink(node, childnode, childlink);
	    }
	}
    }

    /**
     * count starts at -1, so the loop stops at the idx-th parent link; for X, P and idx 0 it
     * returns P. idx must be below getChildCount.
     */
    Link getChildLinkAt(Object o, int idx) {
        int i = 0;
	int count = -1;
	Link childlink;
	do {
	    childlink = treeModel.getChildLink(o, i++);
	    if (isParentLink(childlink))
	        count++;
	} while (count < idx);
	
	return childlink;
    }

    int getChildCount(Link link) {
        Object child = link.getLinkChild();
	int cnt = treeModel.getChildCount(child);
	int childcount = 0;
	for (int i=0;i<cnt;i++) {
	    if (isParentLink(treeModel.getChildLink(child, i)))
	        childcount++;
	}
	return childcount;
    }

    void updateNodeFlags(LayoutNode node) {
	super.updateNodeFlags(node);
	Link link = node.link;
	// Set when some model children are cross links rather than laid-out children.
	if (node.children.length < treeModel.getChildCount(link.getLinkChild()))
	    node.hasCrossLinks = true;
    }

    void init(StarTree tree, LayoutEngine engine) {
        super.init(tree, engine);
	// The radius is copied once here; later changes come only through
	// setCrossLinkVisibilityRadius.
	crossLinkVisibilityRadius = tree.getCrossLinkVisibilityRadius();
    }

    private double crossLinkVisibilityRadius;
}
