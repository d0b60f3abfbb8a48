/*
 * Animates showing or hiding the children of targetNode at the positions in edgeIndices. Each step
 * sets those children's scale to the weight and recomputes childTotal, while frames are drawn from
 * focusNode. At progress 1.0 the animating and fixedSize marks are cleared. A finished collapse
 * also rebuilds targetNode's children and refreshes highlights.
 */
package com.taltarix.st;

import java.awt.Graphics;

class ExpandAnimation extends Animator {
  private RenderContext model;
  private LayoutNode targetNode;
  private LayoutNode focusNode;
  private boolean expanding;
  private NodeRenderer view;
  private int[] edgeIndices;

  void paint(Painter painter, Graphics g, int timeLimit, double progress) {
    updateStep(progress);
    if (progress == 1.0) {
      view.relayoutNode(focusNode);
      view.paint(painter, g, false, false);
    } else {
      view.animateFrom(focusNode, painter, g, timeLimit);
    }    
  }

  private void applyWeights(double weight) {
    // A weight of 0 becomes 0.01, so the chosen children never get scale 0; the caller's own
    // weight is unchanged.
    if (weight == 0.0) {
      weight = 0.01;
    }
    int indexCount = edgeIndices.length;
    LayoutNode[] kids = targetNode.children;
    double childTotal = 0.0;
    // Children outside edgeIndices count 1 each and chosen ones count weight. For example, 5
    // children with 2 chosen at weight 0.5 give 3 + 1.0 = 4.0.
    double total = targetNode.children.length - indexCount;
    model.loadChildren(targetNode);
    for (int i = 0; i < indexCount; ++i) {
      LayoutNode childNode = kids[edgeIndices[i]];
      childNode.scale = weight;
      total += weight;
    }
    targetNode.childTotal = total;
  }

  void updateStep(double progress) {
    double weight = (expanding)
      ? progress
      : 1.0 - progress;

    model.markPathInUse(targetNode);
    int indexCount = edgeIndices.length;
    LayoutNode[] kids = targetNode.children;
    
    applyWeights(weight);

    if (progress == 1.0) {
      targetNode.fixedSize = false;
      targetNode.animating = false;
      focusNode.animating = false;
    }

    // Only the last step of a collapse reaches weight 0.0.
    if (!expanding && weight == 0.0) {
      model.rebuildChildren(targetNode);
      model.refreshHighlights();
    }
    view.invalidateLayout();
  }

  void applyProgress(double progress) {
    updateStep(progress);
    view.relayoutNode(targetNode);
  }

  ExpandAnimation(RenderContext model,
                  NodeRenderer view,
                  LayoutNode node,
                  LayoutNode graphFocus,
                  int[] indices, 
                  boolean expanding) {

    super(0.05);
    this.model = model;
    this.view = view;
    this.focusNode = graphFocus;
    this.expanding = expanding;
    this.targetNode = node;
    this.edgeIndices = indices;

    // When collapsing with the focus below node, node takes the animating mark instead. The
    // focusNode field keeps the original focus.
    if (!expanding && node != graphFocus) {
      LayoutNode par = graphFocus;
      while (par != null) {
        if (par == node) {
          graphFocus = node;
          break;
        }
        par = par.parent;
      }
    }
    graphFocus.animating = true;
    node.fixedSize = true;
    node.animating = true;
    model.markPathInUse(node);
    // Matches the first frame: weight 0 (stored as 0.01) when expanding, 1 when collapsing.
    applyWeights((this.expanding) ? 0.0 : 1.0);
  }
}
