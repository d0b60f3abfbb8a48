package com.taltarix.st;

/**
 * Plain holder passed to arcBetween. All fields default to zero.
 */
class ArcGeometry {
  double left;
  double top;
  double width;
  double centerY;
  int colIndex;
  int rowIndex;
}
