/*
 * Registry of layout nodes with generation-based least-recently-used eviction. reset starts a new
 * generation, and touch stamps a node with it and moves it to the front. put stamps and inserts a
 * new node, then trims from the back when the count exceeds capacity.
 */
package com.taltarix.st;

class LruNodeCache extends NodeRegistry {
  private RenderContext context;
  private long capacity;
  private long clock;
  private CircularList lruList;

  /**
   * True only for nodes stamped in the current generation, not for every registered node.
   */
  boolean contains(LayoutNode node) {
    return (node.stamp == clock);
  }

  void reset() {
    clock++;
  }

  private boolean evict(LayoutNode node) {
    if (node.stamp == clock) {
      System.err.println("WARNING: deleting node in use: " + node.link);
    }
    if (!context.removeNode(node)) {
      return false;
    }
    LayoutNode[] children = node.children;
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
    // A node leaves the registry only when removeNode and every child eviction succeed.
    if (complete) {
      remove(node);
    }
    return complete;
  }

  void remove(LayoutNode node) {
    super.remove(node);
    lruList.unlinkNode(node.lruEntry);
  }

  private void trim() {
    // Only nodes older than the last three generations are evicted. With clock 10, stamps up to 7
    // go.
    long notRecent = clock - 2;

    while (size() > capacity) {
      LayoutNode node = (LayoutNode) lruList.peekLast();
      if (node.stamp < notRecent) {
        if (!evict(node)) {
          break;
        }
      } else {
        break;
      }
    }
  }

  void touch(LayoutNode node) {
    if (node.stamp == clock) {
      return;
    }
    node.stamp = clock;
    lruList.moveToFront(node.lruEntry);
  }

  void put(LayoutNode node) {
    super.put(node);
    node.stamp = clock;
    node.lruEntry = lruList.addFirst(node);
    if (size() > capacity) {
      trim();
    }
  }

  LruNodeCache(RenderContext context, int size, int maxCacheSize) {
    super(size);
    this.context = context;
    capacity = maxCacheSize;
    lruList = new CircularList();
    clock = 1L;
  }
}
