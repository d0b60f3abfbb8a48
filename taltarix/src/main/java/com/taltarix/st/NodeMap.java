/*
 * Indexes tree nodes by their link in a Hashtable, so each link maps to at most one node, and
 * putting a node whose link is already present replaces the older entry. getNode checks for null
 * first because Hashtable rejects null keys; an unknown link also gives null. touch and
 * advanceGeneration do nothing here. removeSubtree works depth-first, removing the subtree of
 * every non-null child slot before the root itself.
 */
package com.taltarix.st;

import java.util.Enumeration;
import java.util.Hashtable;

class NodeMap {
    Hashtable nodes;
    NodeMap(int initialSize) {
        nodes = new Hashtable(initialSize);
    }
    void put(TreeNode2 node) {
        nodes.put(node.link, node);
    }
    void touch(TreeNode2 node) {}
    void advanceGeneration() {}
    TreeNode2 getNode(Link link) {
        if (link == null) 
            return null;
        return (TreeNode2)nodes.get(link);
    }
    void removeSubtree(TreeNode2 root) {
        TreeNode2[] children = root.children;
        int count = children.length;
        for (int i = 0; i < count; i++) {
            TreeNode2 child = children[i];
            if (child != null)
                removeSubtree(child);
        }
        remove(root);
    }
    void remove(TreeNode2 node) {
        nodes.remove(node.link);
    }
    long size() {
        return nodes.size();
    }
    void clear() {
        nodes.clear();
    }
    Enumeration nodeEnumeration() {
        return nodes.elements();
    }
    boolean containsNode(TreeNode2 node) {
        return nodes.containsKey(node.link);
    }
}
