/*
 * Supplies shared settings and hyperbolic math for layouts. The fields are set by the constructor
 * and setters and read by subclasses, which implement the abstract geometry. The setters only
 * store values; nothing in this class recomputes layout after a change.
 */
package com.taltarix.st;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base for layouts. It holds the panel size, scale, layout fraction, orientation and clockwise
 * flag, and subclasses supply geometry, hit tests and iterators.
 */
abstract class LayoutEngine {
  double width;
  double height;
  double scale;
  double fraction;
  double orientation;
  boolean clockwise;

  abstract double sizeOf(Object node);
  abstract void placeNode(Object node, double x, double y, double maxDistance, Vector2 result);
  abstract void locateNode(double x1, double y1, double x2, double y2, double t, Vector2 result);
  abstract void pickNodeAt(Object node, double fromX, double fromY, double toX, double toY, Vector2 result);
  abstract double measureDistance(Object coord, double x, double y);
  abstract double getLayoutSize();
  abstract double measureVisible(Object coord, double x, double y);
  abstract double distanceBetween(Object coord1, Object coord2);
  abstract Object createSentinelNode(Object node, double dist);
  abstract double radiusOf(Object node);
  abstract double distanceFromCenter(Object node);
  abstract boolean arcBetween(Object coord1, Object coord2, ArcGeometry geom);
  abstract boolean visitEdge(Object parent, Object child);
  /**
   * Returns a NodePathIterator seeded with start; AngularNodeSearch is one such iterator.
   */
  abstract NodePathIterator pathIterator(double x, double y, LayoutNode start);
  abstract void getNodePoint(Object node, Point scrn);
  abstract void positionOf(Object node, Vector2 result);
  abstract boolean boundsOf(Object node, Rectangle result);
  abstract boolean isExpanded(Object node);
  abstract boolean markForLayout(Object node);
  abstract boolean isBoxed(Object node);
  
  abstract boolean placeNodeAt(Object node, double fromX, double fromY, double toX, double toY);
  abstract boolean moveNode(Object node, double x, double y);
  abstract boolean isChildOf(Object parent, Object child);
  abstract boolean relayoutChild(Object node1, Object node2);
  abstract void arrangeChildren(LayoutNode parent, LayoutNode[] children, boolean fixedSize, boolean useLinkLength);

  /**
   * Defined for x >= 1: acosh(1) = log(1 + 0) = 0. An x below 1 takes the square root of a
   * negative number, giving NaN.
   */
  static double acosh(double x) {
    return Math.log(x + Math.sqrt(x * x - 1.0)); 
  }

  static double asinh(double x) {
    return Math.log(x + Math.sqrt(x * x + 1.0));
  }

  /**
   * Defined for -1 < x < 1: atanh(0.5) = 0.5 * log(3), about 0.549. At x = 1 the division by zero
   * gives infinity.
   */
  static double atanh(double x) {
    return 0.5 * Math.log((1.0 + x)/(1.0 - x));
  }

  /**
   * Calls exp once and uses its reciprocal; cosh(0) = 0.5 * (1 + 1) = 1.
   */
  static double cosh(double x) {
    double t = Math.exp(x);
    return 0.5 * (t + 1.0 / t);
  }

  static double sinh(double x) {
    double t = Math.exp(x);
    return 0.5 * (t - (1.0 / t));
  }

  /**
   * Computes exp(2x) once. For large x it overflows to infinity, and infinity / infinity gives
   * NaN.
   */
  static double tanh(double x) {
    double t = Math.exp(2.0 * x);
    return (t - 1.0) / (t + 1.0);
  }

  void setFraction(double fraction) {
    this.fraction = fraction;
  }

  void setOrientation(double angle) {
    orientation = angle;
  }

  void setClockwise(boolean clockwise) {
    this.clockwise = clockwise;
  }

  void setScale(double scale) {
    this.scale = scale;
  }

  double getScale() {
    return scale;
  }

  void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }

  LayoutEngine(double width,
               double height,
               double scale,
               boolean clockwise,
               double fraction,
               double orientation) {
    this.width = width;
    this.height = height;
    this.scale = scale;
    this.clockwise = clockwise;
    this.fraction = fraction;
    this.orientation = orientation;
  }
}
