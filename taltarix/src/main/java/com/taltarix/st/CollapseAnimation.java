/*
 * Animates the expansion or collapse of all children of targetNode. Each step scales every child
 * by a weight that runs from 0 to 1 when expanding or from 1 to 0 when collapsing. The frame at
 * progress 1.0 relays out and repaints fully; earlier frames draw through animateFrom.
 */
package com.taltarix.st;

import java.awt.Graphics;

class CollapseAnimation extends Animator {
  private LayoutNode targetNode;
  private boolean expanding;
  private RenderContext model;
  private NodeRenderer view; 

  void paint(Painter painter, Graphics g, int timeLimit, double progress) {
    updateStep(progress);
    if (progress == 1.0) {
      view.relayoutNode(targetNode);
      view.paint(painter, g, false, false);
    } else {
      view.animateFrom(targetNode, painter, g, timeLimit);
    }    
  }

  void updateStep(double progress) {
    model.markPathInUse(targetNode);
    // The size stays fixed during the animation and is released at progress 1.0.
    targetNode.fixedSize = (progress < 1.0);
  
    if (progress == 1.0) {
      targetNode.animating = false;
    }
    double weight;
    if (expanding) {
      // If markExpanded still leaves the children hidden, the inherited progress jumps to 1.0 and
      // no child is scaled.
      if (!targetNode.childrenVisible) {
        model.markExpanded(targetNode);
        if (!targetNode.childrenVisible) {
          super.progress = 1.0;
          return;
        }
      }
      weight = progress;
    } else {
      weight = 1.0 - progress;
      // weight is 0.0 only at progress 1.0, so markCollapsed runs at the last step.
      if (weight == 0.0) {
        model.markCollapsed(targetNode);
      }
    }
    LayoutNode[] kids = targetNode.children;
    int childCount = kids.length;
    for (int i = 0; i < childCount; ++i) {
      LayoutNode childNode = kids[i];
      // A null slot means the child is not loaded. The slot is re-read from kids, so loadChildren
      // must fill this same array.
      if (childNode == null) {
        model.loadChildren(targetNode);
        childNode = kids[i];
      }
      childNode.scale = weight;
    }
    view.invalidateLayout();
  }
  
  void applyProgress(double progress) {
    updateStep(progress);
    view.relayoutNode(targetNode);
  }

  CollapseAnimation(RenderContext model,
                    NodeRenderer view,
                    LayoutNode targetNode,
                    boolean expanding) {

    super(0.05);
    this.targetNode = targetNode;
    this.expanding = expanding;
    this.model = model;
    this.view = view;
    targetNode.animating = true;
  }
}
