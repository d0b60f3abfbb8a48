/*
 * Mutable 2D vector of doubles. The static helpers and rotateInto write their results into vectors
 * the caller supplies, so one buffer can be reused across calls.
 */
package com.taltarix.st;

final class DiscVector {
  double x;
  double y;

  /**
   * Gives the signed angle from (x1, y1) to (x2, y2) in (-PI, PI], as atan2 of the cross and dot
   * products; (1, 0) to (0, 1) gives atan2(1, 0) = PI/2.
   */
  static double signedAngle(double x1, double y1, double x2, double y2) {
    double dot = x1 * x2 + y1 * y2;
    double det = x1 * y2 - y1 * x2;
    return Math.atan2(det, dot);
  }
     
  double distanceTo(double px, double py) {
    double dx = x - px;
    double dy = y - py;
    return Math.sqrt(dx * dx + dy * dy);
  }

  static double distance(DiscVector v1, DiscVector v2) {
    double dx = v1.x - v2.x;
    double dy = v1.y - v2.y;
    return Math.sqrt(dx * dx + dy * dy);
  }

  public String toString() {
    return "(" + x + ", " + y + ")"; 
  }

  /**
   * A zero-length input divides 0 by 0, so both components become NaN.
   */
  static void normalizeInto(double xdiff, double ydiff, DiscVector unitV) {
    double len = Math.sqrt(xdiff * xdiff + ydiff * ydiff);
    unitV.x = xdiff / len;
    unitV.y = ydiff / len;
  }

  static void normalize(DiscVector v) {
    double xdiff = v.x;
    double ydiff = v.y;
    double len = Math.sqrt(xdiff * xdiff + ydiff * ydiff);
    v.x = xdiff / len;
    v.y = ydiff / len;
  }
     
  double angleBetween(DiscVector v) {
    double dot = x * v.x + y * v.y;
    double det = x * v.y - y * v.x;
    return Math.atan2(det, dot);
  }

  double angle() {
    return Math.atan2(y, x);
  }

  /**
   * x and y are read before v is written, so v may be this vector.
   */
  void rotateInto(double theta, DiscVector v) {
    double oldX = x;
    double oldY = y;
    double srt = Math.sin(theta);
    double crt = Math.cos(theta);
    v.x = oldX * crt - oldY * srt;
    v.y = oldY * crt + oldX * srt;
  }

  double lengthSquared() {
    return x * x + y * y;
  }

  double length() {
    return Math.sqrt(x * x + y * y);
  }

  /**
   * Exact comparison with no tolerance.
   */
  boolean equalsVector(DiscVector v) {
    return v.x == x && v.y == y;
  }
  DiscVector(double x, double y) {
    this.x = x;
    this.y = y;
  }

  DiscVector(double x) {
    this.x = x;
    y = 0.0;
  }

  DiscVector(DiscVector v) {
    this.x = v.x;
    this.y = v.y;
  }

  DiscVector() {
    x = y = 0.0;
  }
}
