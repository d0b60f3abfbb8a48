/*
 * Adapts GraphModel to a GraphDataModel, which attach takes from treeModel, to answer link and
 * parent questions for nodes that may have several parents.
 */
package com.taltarix.st;

class TreeMapBase extends GraphModel {
   GraphDataModel model;

   Link getLinkFor(Object node1, Object node2) {
      return this.model.getLink(node2, node1);
   }

   void attach(StarTree tree, LayoutMath layout) {
      super.attach(tree, layout);
      this.model = (GraphDataModel)this.treeModel;
   }

   boolean isParentLink(Link link) {
      Object child = link.getLinkChild();
      Object parent = this.model.getParent(child);
      Object linkParent = link.getLinkParent();
      return parent == null?linkParent == null:parent.equals(linkParent);
   }

   boolean hasMultipleParents(Object node) {
      int parentCount = this.model.getParentCount(node);
      // The root counts as having several parents once it has any parent; other nodes need two or
      // more.
      return node.equals(this.model.getRoot())?parentCount > 0:parentCount > 1;
   }
}
