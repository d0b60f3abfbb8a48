/*
 * Walks the layout toward the target point origin as a NodePathIterator. From the current node's
 * position, chooseCandidates finds the signed angle between each neighbor's direction and origin's
 * direction, and keeps on each side the neighbor closest in angle. isBetter ranks nodes by squared
 * distance to origin. Both go through MobiusTransform.solveInverse. The walk ends when the current
 * position exactly equals origin.
 */
package com.taltarix.st;

class AngularNodeSearch extends NodePathIterator {
  /**
   * Reused buffers for solveInverse output. angleSpan fills both and distanceSquared overwrites
   * delta, so no result survives another call.
   */
  private DiscVector scratch = new DiscVector();
  private DiscVector delta = new DiscVector();
  private DiscVector origin;

  private double angleSpan(DiscVector p0, DiscVector p1, DiscVector p2) {
    MobiusTransform.solveInverse(p0.x,
                                 p0.y,
                                 p1.x,
                                 p1.y,
                                 delta);
    MobiusTransform.solveInverse(p0.x,
                                 p0.y,
                                 p2.x,
                                 p2.y,
                                 scratch);
    return delta.angleBetween(scratch);
  }

  private double distanceSquared(DiscVector pt, DiscVector ctr) {
    MobiusTransform.solveInverse(pt.x,
                                 pt.y,
                                 ctr.x,
                                 ctr.y,
                                 delta);
    return delta.lengthSquared();
  }

  void chooseCandidates(LayoutNode[] nodes) {
    DiscVector curPos = ((VertexState) current.layoutState).position;
    int count = nodes.length;
    // first tracks the smallest positive angle and second the largest angle at or below zero, so a
    // diff of exactly 0 counts on the second side.
    double first = Math.PI;
    double second = -Math.PI;
    for (int i = 0; i < count; ++i) {
      LayoutNode node = nodes[i];
      if (node == null) continue;
      VertexState state = (VertexState) node.layoutState;
      double diff = angleSpan(curPos, state.position, origin);
      if (diff > 0.0) {
        if (diff < first) {
          first = diff;
          firstIndex = i;
        }
      } else {
        if (diff > second) {
          second = diff;
          secondIndex = i;
        }
      }
    }
    double span = first - second;
    // Candidates more than a half turn apart are not both kept; the one at the larger angle is
    // dropped. For example, first 2.0 and second -1.5 give span 3.5, so firstIndex becomes -1.
    if (span > Math.PI) {
      if (first > -second) {
        firstIndex = -1;
      } else {
        secondIndex = -1;
      }
    }
  }

  boolean isValid(Object node) {
    return isBetter(node, current.layoutState);
  }

  boolean isBetter(Object test, Object selection) {
    DiscVector testPos = ((VertexState) test).position;
    DiscVector selPos = ((VertexState) selection).position;
    double testDist = distanceSquared(testPos, origin);
    double selDist = distanceSquared(selPos, origin);
    return (testDist < selDist);
  }

  boolean isAtGoal() {
    return ((VertexState) current.layoutState).position.equalsVector(origin);
  }

  AngularNodeSearch(DiscVector origin, LayoutNode start) {
    super(start);
    this.origin = origin;
  }
}
