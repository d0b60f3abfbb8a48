/*
 * Yields the layout node for each parent link of one data node. For the model root, the root
 * layout node comes first, followed by the nodes of any parent links the root has.
 */
package com.taltarix.st;

import java.util.Enumeration;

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
  private boolean loadedOnly;
  private LayoutNode nextItem;
  private int parentIndex;
  private int parentCount;
  private Object child;

  /**
   * When loadedOnly, parent links with no layout node are skipped. Otherwise the missing node is
   * loaded.
   */
  private void advance() {
    nextItem = null;
    // Stops at the first link that yields a node, and parentIndex moves past each link examined.
    // Once all links are used, nextItem stays null and nextElement returns null.
    while (parentIndex < parentCount && nextItem == null) {
      Link nextLink = owner.model.getParentLinkAt(child, parentIndex);
      nextItem = owner.findNode(nextLink);
      if (nextItem == null && !loadedOnly) {
        nextItem = owner.loadNode(nextLink);
      }
      ++parentIndex;
    }
  }

  ParentLinkEnumeration(GraphTreeModel owner, Object linkChild, boolean loadedOnly) {
    this.owner = owner;
    parentIndex = 0;
    child = linkChild;
    this.loadedOnly = loadedOnly;
    parentCount = owner.model.getParentCount(linkChild);

    if (linkChild.equals(owner.model.getRoot())) {
      nextItem = this.owner.getRootNode();
    } else {
      advance();
    }
  }
}
