/*
 * Holds a mutable x and y coordinate pair, defaulting to the origin.
 */
package com.taltarix.st;

class Location {
   double x;
   double y;

   Location() {
      this(0.0D, 0.0D);
   }

   Location(double x, double y) {
      this.x = x;
      this.y = y;
   }
}
