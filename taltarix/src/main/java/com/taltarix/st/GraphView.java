package com.taltarix.st;

import java.util.Hashtable;

class GraphView extends GraphTreeModel {
    /**
     * Maps each link child to the one link whose node currently shows that child's subtree. Keys
     * are matched by equals.
     */
    private Hashtable linkByChild = new Hashtable();

    void markExpanded(LayoutNode element) {
        //
        // This model prevents ambiguous links in the view which would otherwise
        // result from multiparent graphs.
        //
        Link link = element.link;
        Object child = element.link.getLinkChild();
        LayoutNode n = element.parent;

        //
        // Recursive expand of ancestor node is an invalid operation.
        //
        while (n != null) {
            // The child already appears on the path to the root, so expanding it would nest it
            // inside itself. The request is dropped.
            if (child.equals(n.link.getLinkChild()))
                return;
            n = n.parent;
        }

        //
        // Handle expand operation for leaf nodes.  We do not enforce any special
        // relationship between these nodes and the graph layout.
        //
        if (!isClone(element)) {
            super.markExpanded(element);
            return;
        }

        //
        // Handle expand operation for non-leaf nodes.  A unique link expands a single child node.  In
        // this model, all child nodes of the same destination must be represented by the same expanded
        // link instance.   A subsequent attempt to expand a child that results in an existing
        // ambiguity causes the previous node to be collapsed in favor of the selected node.
        //
        Link otherLnk = (Link)linkByChild.get(child);
        // The map is updated before the old link is collapsed. Removal only clears an entry that
        // still names the removed link, so this entry survives the collapse.
        linkByChild.put(child, link);

        //
        // The link clicked is ambiguous with an existing link instance.  We must collapse
        // the previous link and steal its child collection.
        //
        if (otherLnk != null && !link.equals(otherLnk)) {
            collapseLink(otherLnk);
            LayoutNode expandedNode = findNode(otherLnk);
            if (expandedNode != null) {
                // The old node's subtree is moved rather than rebuilt. Parent pointers are reset
                // to this node, and the old node keeps an empty array.
                element.children = expandedNode.children;
                LayoutNode children[] = element.children;
                int size = children.length;
                expandedNode.children = LayoutNode.EMPTY_CHILDREN;
                for (int i = 0; i < size; i++) children[i].parent = element;
            }
            else {
                // The old node is not in the view, so slots are sized to the child count and left
                // null.
                element.children = new LayoutNode[getChildCount(link)];
            }
            element.childrenVisible = true;
            // Clears bit 2, which updateNodeFlags sets whenever children are hidden.
            element.flags &= ~Painter.NODE_COLLAPSED;
            renderer.invalidateLayout();
            return;
        }
        super.markExpanded(element);
    }

    void updateNodeFlags(LayoutNode element) {
        super.updateNodeFlags(element);
        if (isClone(element)) {
            Link link = element.link;
            Object child = link.getLinkChild();
            boolean visible = element.childrenVisible;
            Link otherLnk = (Link)linkByChild.get(child);
            if (otherLnk == null) {
                // When no link owns the child yet, a parent link claims it and shows its children.
                visible = isParentLink(link);
                if (visible) {
                    linkByChild.put(child, link);
                }
            }
            else {
                // A link that does not own the child stays collapsed.
                if (!otherLnk.equals(link)) visible = false;
            }
            element.childrenVisible = visible;
            if (!element.childrenVisible) element.flags |= Painter.NODE_COLLAPSED;
        }
    }

    boolean removeNode(LayoutNode element) {
        boolean result = super.removeNode(element);
        if (result && isClone(element)) {
            Link link = element.link;
            Object child = link.getLinkChild();
            // Only the owning link clears the entry. Removing a duplicate leaves the owner's
            // claim.
            if (link.equals(linkByChild.get(child))) {
                linkByChild.remove(child);
            }
        }
        return result;
    }

    boolean isRemovable(LayoutNode element) {
        boolean removable = super.isRemovable(element);
        if (removable && isClone(element)) {
            Link link = element.link;
            boolean isParent = isParentLink(link);
            boolean expanded = element.childrenVisible;
            // A node is removable only in its default state: a parent link expanded, or any other
            // link collapsed.
            removable = (isParent && expanded) || !isParent && !expanded;
        }
        return removable;
    }
}
