/*
 * Enumerates TreeDataNodes from start, returning each node before its children. A child is queued
 * only when the model reports the returned node as its parent by reference, so nodes reached
 * through other parents are skipped.
 */
package com.taltarix.st;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

class NodeEnumerator implements Enumeration {
  public Object nextElement() {
    TreeNode node = (TreeDataNode) pending.pop();
    int childCount = node.getChildCount();
    
    for (int i = 0; i < childCount; ++i) {
      TreeDataNode child = (TreeDataNode) node.getChildAt(i);
      if (treeModel.getParent(child) == node) {
        pending.push(child);
      }
    }
    return node;
  }

  public boolean hasMoreElements() {
    return (!pending.isEmpty());
  }
  private CircularList pending;
  private StdTreeDataModel treeModel;

  NodeEnumerator(StdTreeDataModel model, TreeDataNode start) {
    pending = new CircularList();
    treeModel = model;
    pending.push(start);
  }
}
