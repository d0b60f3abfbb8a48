package com.taltarix.st;

import java.util.Enumeration;

/**
 * Yields the layout node for each parent link of linkChild. The root yields only the root node.
 */
class ParentLinkEnumeration implements Enumeration {
  public Object nextElement() {
    LayoutNode result = nextItem;
    advance();
    return result;
  }

  public boolean hasMoreElements() {
    return (nextItem != null);
  }
  private final GraphTreeModel owner;
  private boolean recursive;
  private LayoutNode nextItem;
  private int parentIndex;
  private int parentCount;
  private Object parent;

  /**
   * When recursive, parent links with no layout node are skipped. Otherwise the missing node is
   * loaded.
   */
  private void advance() {
    nextItem = null;
    while (parentIndex < parentCount && nextItem == null) {
      Link nextLink = owner.model.getParentLinkAt(parent, parentIndex);
      nextItem = owner.findNode(nextLink);
      if (nextItem == null && !recursive) {
        nextItem = owner.loadNode(nextLink);
      }
      ++parentIndex;
    }
  }

  ParentLinkEnumeration(GraphTreeModel model, Object linkChild, boolean isRecursive) {
    owner = model;
    parentIndex = 0;
    parent = linkChild;
    recursive = isRecursive;
    parentCount = model.model.getParentCount(linkChild);

    // Calls equals on linkChild, so it must not be null.
    if (linkChild.equals(model.model.getRoot())) {
      nextItem = owner.getRootNode();
    } else {
      advance();
    }
  }
}
