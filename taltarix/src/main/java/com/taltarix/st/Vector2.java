package com.taltarix.st;

/**
 * Internal representation of a 2D scalar vector. 
 */
class Vector2 {
    double x;
    double y;
    
    Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Default vector is the origin, both components zero.
     */
    Vector2() {
        this(0.0, 0.0);
    }
}
