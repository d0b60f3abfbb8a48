package com.taltarix.st;

/**
 * Plain holder passed to arcBetween. All fields default to zero.
 */
class ArcGeometry {
  double y;
  double x;
  double height;
  double width;
  int startAngle;
  int arcAngle;
}
