/*
 * Enumerates the links below start in a StdTreeDataModel, keeping unvisited links in a
 * CircularList.
 */
package com.taltarix.st;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;

class LinkEnumerator implements Enumeration {
  public Object nextElement() {
    Link link = (Link) pending.pop();

    // A link that is not its child's primary parent link is returned without expanding it. Each
    // subtree is therefore entered only through the parent the model reports.
    if (treeModel.getParent(link.getLinkChild()) != link.getLinkParent()) {
      return link;
    }
    TreeNode node = (TreeDataNode) link.getLinkChild();
    int childCount = node.getChildCount();
    for (int i = 0; i < childCount; ++i) {
      TreeDataNode child = (TreeDataNode) node.getChildAt(i);
      Link nextLink = treeModel.getLink(child, node);
      pending.push(nextLink);
    }
    return link;
  }

  public boolean hasMoreElements() {
    return (!pending.isEmpty());
  }
  private CircularList pending;
  private StdTreeDataModel treeModel;

  LinkEnumerator(StdTreeDataModel model, Link start) {
    pending = new CircularList();
    treeModel = model;
    pending.push(start);
  }
}
