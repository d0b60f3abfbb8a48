/*
 * Per-node record shared by the map and the renderer: link and parent place the node, children
 * holds fixed slots that stay null until filled, and data is the object handed to LayoutMath
 * methods. The stamps are compared with TreeRenderer's counters, which start at 1, so a new node
 * counts as neither visited nor laid out.
 */
package com.taltarix.st;

class TreeNode2 {
    int childIndex;
    long cacheStamp;
    CacheEntry cacheEntry;
    Link link;
    TreeNode2[] children;
    TreeNode2 parent;
    long visitStamp;
    long layoutStamp;
    boolean expandable;
    int level;
    int flags;
    double scale;
    boolean fixedScale;
    double angle;
    Object data;
    boolean hasChildSlots;
    double size;
    boolean selected;
    static final TreeNode2[] NO_CHILDREN = {};

    TreeNode2(Link link, TreeNode2 parent, int childCount) {
        this.link = link;
        this.parent = parent;
        this.childIndex = -1;

        data = null;
        children = childCount == 0 ? NO_CHILDREN : new TreeNode2[childCount];
        expandable = true;

        visitStamp = 0; //  < will occur before "current" paintStamp
        layoutStamp = 0;
        cacheStamp = 0;

        flags = 0;
        level = 0;
        scale = 1.0;
        fixedScale = false;
        angle = Double.NaN;

        hasChildSlots = childCount > 0;
        size = (double)childCount;

        selected = false;
    }
}
