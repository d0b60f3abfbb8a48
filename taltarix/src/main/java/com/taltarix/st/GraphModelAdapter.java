package com.taltarix.st;

class GraphModelAdapter extends RenderContext {  
  GraphDataModel model;

  /**
   * True for the root with any parent link. Other nodes need at least two.
   */
  boolean hasMultipleParents(Object treeNode) {
    int parentDegree = model.getParentCount(treeNode);
    if (treeNode.equals(model.getRoot())) {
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

  Link getLinkOf(Object parent, Object child) {
    // The model takes the child first.
    return model.getLink(child, parent);
  }
}
