/*
 * Specialises the tree map for graph objects reached through several parent links, where one
 * object can appear as several tree nodes. For such objects, visibility changes, child rebuilding
 * and parent refreshes fan out to every cached node found through a cache-only ParentEnumeration;
 * objects that do not use parent links fall through to the TreeMapBase versions. Adding a link
 * passes 256 to setVisible for the link's child, and removing one passes 256 to setChildrenHidden.
 */
package com.taltarix.st;

import java.util.Enumeration;
import java.util.Vector;

class ParentNodeMap extends TreeMapBase {
    boolean isChildVisible(TreeNode2 node) {
        return usesParentLinks(node.link.getLinkChild());
    }
    
    void addLink(Link link) {
        super.addLink(link);
        setVisible(link.getLinkChild(), 256);
    }

    void removeLink(Link link) {
        super.removeLink(link);
        setChildrenHidden(link.getLinkChild(), 256);
    }

    /**
     * Rebuilds the child slots of every cached node for this node's child object: each gets a
     * fresh array sized by countChildren and is expanded again. saveLinks runs before any
     * releaseChildren call so that it still sees the old children, and the saved links are
     * restored once all nodes are rebuilt.
     */
    void expandChildren(TreeNode2 node) {
        // expand children of existing links while
        // preserving existing links

        // remember existing links
        Vector oldLinks = saveLinks(node);

        // expand to get links
        Object child = node.link.getLinkChild();
        Enumeration enm = new ParentEnumeration(this, child, true);
        while (enm.hasMoreElements()) {
            TreeNode2 n = (TreeNode2)enm.nextElement();
            int size = countChildren(n.link);
            releaseChildren(n);
            n.children = new TreeNode2[size];
            n.size = size;
            expandNode(n);
        }

        // restore the remembered links
        for (int i = 0, count = oldLinks.size(); i < count; i++) {
            restoreLink((Link)oldLinks.elementAt(i));
        }
    }

    /**
     * Expands every cached node for each child of cluster named by an index in path, then rebuilds
     * the target's children. A visible target gets a NodeAnimation starting from the node at the
     * view's centre. Otherwise layouts are invalidated, the map is refreshed and null is returned;
     * null is also returned when the cluster has no cached node, and finishUpdate runs in every
     * case.
     */
    Animation animateTo(Object cluster, int[] path) {

        // Look up the cluster node in the cache
        TreeNode2 targetNode = getCachedNode(clusters.getLink(cluster));

        // Expand the nodes along the path
        for (int i = 0; i < path.length; i++) {
            Object node = clusters.getChild(cluster, path[i]);
            Enumeration enm = new ParentEnumeration(this, node, true);
            while (enm.hasMoreElements()) {
                TreeNode2 n = (TreeNode2)enm.nextElement();
                expandNode(n);
            }
        }

        // Expand children of the next level to get links
        NodeAnimation stop = null;
        if (targetNode != null) {
            expandChildren(targetNode);
            
            // Animate to the target when it is visible
            if (renderer.isVisible(targetNode)) {
                // The start node is the one under the view's centre, e.g. nodeAt(400, 300) for an
                // 800 by 600 view.
                TreeNode2 start = renderer.nodeAt(view.getWidth() / 2, view.getHeight() / 2);
                stop = new NodeAnimation(this, renderer, targetNode, start, path,
                                         true);
            }
            else {
                renderer.bumpStamp();
                refresh();
            }
        }

        finishUpdate();

        return stop;
    }

    /**
     * Uncached nodes for the object are left untouched, since the enumeration does not load them;
     * setChildrenHidden below behaves the same way.
     */
    void setVisible(Object node, int value) {
        if (!usesParentLinks(node)) {
            super.setVisible(node, value);
            return;
        }

        Enumeration enm = new ParentEnumeration(this, node, true);
        while (enm.hasMoreElements()) {
            TreeNode2 n = (TreeNode2)enm.nextElement();
            setNodeVisible(n, value);
        }
    }

    void setChildrenHidden(Object node, int value) {
        if (!usesParentLinks(node)) {
            super.setChildrenHidden(node, value);
            return;
        }

        Enumeration enm = new ParentEnumeration(this, node, true);
        while (enm.hasMoreElements()) {
            TreeNode2 n = (TreeNode2)enm.nextElement();
            setNodeChildrenHidden(n, value);
        }
    }

    /**
     * The anchor node is refreshed directly and then, like any node whose object has zero or
     * several parents, through each of its cached parent nodes; a non-anchor node with exactly one
     * parent is refreshed directly only. Parent links without a cached node are skipped.
     */
    void refreshParents(TreeNode2 node) {
        // With several parents, refresh each cached parent node
        int parentCount = graph.getParentCount(node.link.getLinkChild());

        if (node == anchorNode)
            super.refreshParents(node);

        if (parentCount == 1 && node != anchorNode) {
            super.refreshParents(node);
        }
        else {
            Object child = node.link.getLinkChild();
            for (int i = 0; i < parentCount; i++) {
                Link parentLink = graph.getParentLinkAt(child, i);
                TreeNode2 parent = getCachedNode(parentLink);
                if (parent != null) {
                    super.refreshParents(parent);
                }
            }          
        }
    }
}
