package com.taltarix.st;

/**
 * Registry of layout nodes with least recently used eviction. A node is in use when its stamp
 * equals clock.
 */
class LruNodeCache extends NodeRegistry {
  private RenderContext model;
  private long capacity;
  private long clock;
  private CircularList lruList;

  boolean contains(LayoutNode treeNode) {
    return (treeNode.stamp == clock);
  }

  /**
   * Advancing the clock marks every node as not in use in one step.
   */
  void reset() {
    clock++;
  }

  /**
   * Evicts the node and its loaded subtree. A node leaves the registry only if it and all its
   * children were removed from the model.
   */
  private boolean evict(LayoutNode treeNode) {
    if (treeNode.stamp == clock) {
      System.err.println("WARNING: deleting node in use: " + treeNode.link);
    }
    if (!model.removeNode(treeNode)) {
      return false;
    }
    LayoutNode[] children = treeNode.children;
    int kidCount = children.length;
    boolean complete = true;

    for (int i = 0; i < kidCount; ++i) {
      LayoutNode child = children[i];
      if (child != null) {
        if (!evict(child)) {
          complete = false;
        }
      }
    }
    if (complete) {
      remove(treeNode);
    }
    return complete;
  }

  void remove(LayoutNode treeNode) {
    super.remove(treeNode);
    lruList.unlinkNode(treeNode.lruEntry);
  }

  private void trim() {
    // Nodes stamped within the last two clock values stay even above capacity. For example, at
    // clock 10 only stamps below 8 are evicted.
    long notRecent = clock - 2;

    while (size() > capacity) {
      LayoutNode obj = (LayoutNode) lruList.peekLast();
      if (obj.stamp < notRecent) {
        if (!evict(obj)) {
          break;
        }
      } else {
        break;
      }
    }
  }

  /**
   * Refreshes the stamp and moves the node to the front of the list. A node already stamped with
   * clock is left as is.
   */
  void onRemove(LayoutNode treeNode) {
    if (treeNode.stamp == clock) {
      return;
    }
    treeNode.stamp = clock;
    lruList.moveToFront(treeNode.lruEntry);
  }

  void put(LayoutNode obj) {
    super.put(obj);
    obj.stamp = clock;
    obj.lruEntry = lruList.addFirst(obj);
    if (size() > capacity) {
      trim();
    }
  }

  LruNodeCache(RenderContext model, int size, int maxCacheSize) {
    super(size);
    this.model = model;
    capacity = maxCacheSize;
    lruList = new CircularList();
    clock = 1L;
  }
}
