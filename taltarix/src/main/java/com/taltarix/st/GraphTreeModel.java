/*
 * Keeps the layout consistent for graph data in which one data node can have several parent links,
 * each shown by its own layout node. Flag changes, expansion and child rebuilds go through
 * ParentLinkEnumeration with loadedOnly true. That updates every loaded layout node of a data node
 * and creates none. Nodes for which hasMultipleParents is false fall back to the single-node
 * behavior of the base class.
 */
package com.taltarix.st;

import java.util.Enumeration;
import java.util.Vector;

class GraphTreeModel extends GraphModelAdapter {
  void clearFlag(Object treeNode, int flag) {
    if (!hasMultipleParents(treeNode)) {
      super.clearFlag(treeNode, flag);
      return;
    }
    Enumeration pe = new ParentLinkEnumeration(this, treeNode, true);
    while (pe.hasMoreElements()) {
      LayoutNode node = (LayoutNode) pe.nextElement();
      clearNodeFlag(node, flag);
    }
  }

  void setFlag(Object treeNode, int flag) {
    if (!hasMultipleParents(treeNode)) {
      super.setFlag(treeNode, flag);
      return;
    }
    Enumeration pe = new ParentLinkEnumeration(this, treeNode, true);
    while (pe.hasMoreElements()) {
      LayoutNode node = (LayoutNode) pe.nextElement();
      setNodeFlag(node, flag);
    }
  }

  Animator startExpansion(Object parent, int[] childIndices) {
    // create expand/collapse animator
    LayoutNode targetNode = findNode(treeModel.getLink(parent));
    for (int j = 0; j < childIndices.length; ++j) {
      Object child = treeModel.getChild(parent, childIndices[j]);
      Enumeration en = new ParentLinkEnumeration(this, child, true);
      while (en.hasMoreElements()) {
        LayoutNode node = (LayoutNode) en.nextElement();
        updateNodeFlags(node);
      }
    }
    
    Animator animation = null;

    if (targetNode != null) {
      rebuildChildren(targetNode);

      // A collapsed target is laid out again without animation; an expanded one animates from the
      // node at the panel center.
      if (!renderer.isNodeExpanded(targetNode)) {
        renderer.invalidateLayout();
        moveRootToCenter();
      } else {
        LayoutNode focusNode = renderer.findNodeAt(starTree.getWidth() / 2,
                                                       starTree.getHeight() / 2);
        animation =
          new ExpandAnimation(this, renderer, targetNode, focusNode, childIndices, true);
      }
    }
    refreshHighlights();
    return animation;
  }

  void rebuildChildren(LayoutNode targetNode) {
    // Collapsed links are collected before the children are unloaded, then collapsed again after
    // the rebuild.
    Vector links = collectCollapsedLinks(targetNode);
    
    Object junction = targetNode.link.getLinkChild();
    Enumeration pe = new ParentLinkEnumeration(this, junction, true);
    while (pe.hasMoreElements()) {
      LayoutNode node = (LayoutNode) pe.nextElement();
      // Each copy gets an empty array sized to the model's child count, with childTotal equal to
      // that count.
      int childCount = getChildCount(node.link);
      unloadChildren(node);
      node.children = new LayoutNode[childCount];
      node.childTotal = childCount;
      updateNodeFlags(node);
    }
    
    int linkCount = links.size();
    for (int i = 0; i < linkCount; ++i) {
      Link link = (Link) links.elementAt(i);
      collapseLink(link);
    }
  }

  void unmarkLink(Link link) {
    super.unmarkLink(link);
    // Flag value 256 follows the link mark onto every loaded copy of the child.
    clearFlag(link.getLinkChild(), 256);
  }
  
  void markLink(Link link) {
    super.markLink(link);
    setFlag(link.getLinkChild(), 256);
  }

  boolean isClone(LayoutNode node) {
    return hasMultipleParents(node.link.getLinkChild());
  }
}
