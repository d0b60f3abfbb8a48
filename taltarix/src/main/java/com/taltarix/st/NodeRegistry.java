package com.taltarix.st;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps layout nodes keyed by their links.
 */
class NodeRegistry {
    Hashtable table;

    /** check if node is in registry */
    boolean contains(LayoutNode node) {
        return table.containsKey(node.link);
    }

    /** get an enumeration of elements */
    Enumeration elements() {
	return table.elements();
    }

    /** clean collection and all references */
    void clear() {
        table.clear();
    }

    /** get size */
    long size() {
        return table.size();
    }

    void remove(LayoutNode node) {
        table.remove(node.link);
    }

    /**
     * Removes the node and all its descendants depth first, skipping null child slots.
     */
    void removeTree(LayoutNode node) {
        LayoutNode[] children = node.children;

        for (LayoutNode child : children) {
            if (child != null) {
                removeTree(child);
            }
        }

        remove(node);
    }

    LayoutNode get(Link link) {
        // Null links return null here rather than being passed to the table lookup.
        if (link == null) {
            return null;
        }
        
        return (LayoutNode)table.get(link);
    }

    /**
     * Hooks for subclasses; this class never calls them itself.
     */
    void reset() {
        // default implementation - do nothing
    }

    void touch(LayoutNode node) {
        // default implementation - do nothing
    }
    
    /** add a node in the registry */
    void put(LayoutNode node) {
        table.put(node.link, node);
    }

    NodeRegistry(int initialSize) {
        table = new Hashtable(initialSize);
    }
}
