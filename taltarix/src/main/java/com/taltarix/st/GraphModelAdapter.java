package com.taltarix.st;

class GraphModelAdapter extends RenderContext {  
  GraphDataModel model;

  /**
   * The root is redundant with any parent link. Other nodes need at least two.
   */
  boolean isRedundantRoot(Object newTreeNode) {
    int parentDegree = model.getParentCount(newTreeNode);
    if (newTreeNode.equals(model.getRoot())) {
      return (parentDegree > 0);
    }
    return (parentDegree > 1);
  }

  boolean isParentLink(Link link) {
    Object node = link.getLinkChild();
    Object parent = model.getParent(node);
    Object linkParent = link.getLinkParent();
    // A node with no parent matches only a link with no parent.
    if (parent == null) {
      return (linkParent == null);
    }
    return (parent.equals(linkParent));
  }

  void init(StarTree view, LayoutEngine layout) {
    super.init(view, layout);
    model = (GraphDataModel) treeModel;
  }

  Link getLinkOf(Object child, Object parent) {
    // Arguments are passed in reverse order, parent first.
    return model.getLink(parent, child);
  }
}
