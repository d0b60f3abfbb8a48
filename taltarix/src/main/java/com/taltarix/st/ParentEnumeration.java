/*
 * Yields, one at a time, the tree nodes standing for each parent link of one graph object, asking
 * the owning ParentNodeMap for each link's node. When the object is the graph's root, the map's
 * root node comes first, and after that advance walks the parent links as for any other object.
 * With cachedOnly set, links with no cached node are skipped instead of being loaded through the
 * map.
 */
package com.taltarix.st;

import java.util.Enumeration;

// Enumerates the nodes of the parent links of a single child object.
class ParentEnumeration implements Enumeration {
    private Object parentObject;
    private TreeNode2 nextNode;
    private int index;
    private int parentCount;
    private boolean onlyCached;
    private final ParentNodeMap outer;
    ParentEnumeration(ParentNodeMap nm, Object child, boolean cachedOnly) {
        outer = nm;
        index = 0;
        parentObject = child;
        onlyCached = cachedOnly;
        parentCount = nm.graph.getParentCount(parentObject);
        Object rootObject = nm.graph.getRoot();
        if (child.equals(rootObject)) {
            nextNode = nm.getRootNode();
        }
        else {
            advance();
        }
    }
    public boolean hasMoreElements() {
        return nextNode != null;
    }
    public Object nextElement() {
        TreeNode2 n = nextNode;
        advance();
        return n;
    }
    /**
     * Stops at the first link that yields a node, or leaves nextNode null once index reaches
     * parentCount, which is how hasMoreElements signals the end; index moves past each link
     * whether or not it produced a node.
     */
    private void advance() {
        nextNode = null;
        while (index < parentCount && nextNode == null) {
            Link link = outer.graph.getParentLinkAt(parentObject, index);
            nextNode = outer.getCachedNode(link);
            if (nextNode == null && !onlyCached) {
                nextNode = outer.loadNode(link);
            }
            index++;
        }
    }
}
