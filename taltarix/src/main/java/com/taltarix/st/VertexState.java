/*
 * Layout record for one node. angle, span and halfWedge come from the constructor and the four
 * extents start at 0. position, direction, their layout counterparts and the screen position are
 * each separate objects, so writing one never changes another. AngularNodeSearch reads position.
 */
package com.taltarix.st;

final class VertexState {
  double outerExtent;
  double innerExtent;
  double nextSideExtent;
  double angle;
  double span;
  double halfWedge;
  double prevSideExtent;
  double halfSpan;

  DiscVector layoutPosition;
  DiscVector position;
  DiscVector direction;
  DiscVector layoutDirection;

  Vector2 screenPosition;

  VertexState() {
    this(0.0, 0.0, 0.0);
  }

  VertexState(double angle, double span, double halfWedge) {
    this.angle = angle;
    this.span = span;
    this.halfWedge = halfWedge;
    outerExtent = 0.0;
    innerExtent = 0.0;
    nextSideExtent = 0.0;
    prevSideExtent = 0.0;

    // DiscVector(double) sets only x. layoutPosition and position start at the origin,
    // layoutDirection and direction at (1, 0).
    layoutPosition = new DiscVector(0.0);
    position = new DiscVector(0.0);
    layoutDirection = new DiscVector(1.0);
    direction = new DiscVector(1.0);
    screenPosition = new Vector2();
  }
}
