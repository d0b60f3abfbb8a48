/*
 * Abstract base for layout geometry: it holds a center, radius, weight, angle and visibility flag
 * for subclasses to read, and declares the per-node queries a concrete layout must answer, such as
 * hit tests, distances, scores and screen placement. The static helpers build hyperbolic functions
 * from Math.exp and Math.log.
 */
package com.taltarix.st;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * implements math augmentations for each layout style
 */

abstract class LayoutMath {
    double centerX;
    double centerY;
    double radius;
    double weight;
    double angle;
    boolean visible;

    LayoutMath(double cx, double cy, double r, boolean vis, double wt, double a) {
        centerX = cx;
        centerY = cy;
        radius = r;
        weight = wt;
        angle = a;
        visible = vis;
    }

    void setCenter(double cx, double cy) {
        centerX = cx;
        centerY = cy;
    }

    double getRadius() {
        return radius;
    }

    void setRadius(double r) {
        radius = r;
    }

    void setVisible(boolean vis) {
        visible = vis;
    }

    void setAngle(double a) {
        angle = a;
    }

    void setWeight(double w) {
        weight = w;
    }

    abstract void layoutChildren(TreeNode2 parent, TreeNode2[] children, boolean flag, boolean otherFlag);

    abstract boolean isParentOf(Object parent, Object child);

    abstract boolean hasLink(Object node1, Object node2);

    abstract boolean containsPoint(Object node, double x, double y);

    abstract Object transformValue(Object node, double amount);

    abstract boolean intersectsRect(Object node, double x, double y, double width, double height);

    abstract boolean intersectsBounds(Object node, Rectangle bounds);

    abstract boolean isRoot(Object node);

    abstract boolean isLeaf(Object node);

    abstract boolean isExpanded(Object node);

    abstract boolean isConnected(Object node1, Object node2);

    abstract boolean matchesFilter(Object node1, Object node2, ArcRouter filter);

    abstract PathSearch projectPoint(double x, double y, TreeNode2 node);

    abstract double getAngle(Object node);

    abstract double getDepth(Object node);

    abstract double distanceBetween(Object node1, Object node2);

    abstract double scoreNode(Object node, double x, double y);

    abstract double getMaxRadius();

    abstract double scoreLink(Object node, double x, double y);

    abstract void placeNode(Object node, double x1, double y1, double x2, double y2, Location location);

    abstract void placePoint(double value, double x1, double y1, double x2, double y2, Location location);

    abstract void rotateNode(Object node, double x, double y, double amount, Location location);

    abstract void moveNode(Object node, double x, double y, Location location);

    abstract double getNodeRadius(Object node);

    abstract void setPosition(Object node, Location location);

    abstract void setScreenPosition(Object node, Point point);

    /**
     * Computes (e^2x - 1)/(e^2x + 1), so tanh(0) is 0. For x above roughly 355, e^2x overflows to
     * infinity and the result is NaN.
     */
    static double tanh(double x) {
        double t = Math.exp(2.0 * x);
        return (t - 1.0) / (t + 1.0);
    }

    /**
     * Computes (e^x - e^-x)/2, so sinh(0) is 0.
     */
    static double sinh(double x) {
        double t = Math.exp(x);
        return 0.5 * (t - 1.0 / t);
    }

    static double cosh(double x) {
        double t = Math.exp(x);
        return 0.5 * (t + 1.0 / t);
    }

    /**
     * Defined for -1 < x < 1; atanh(0.5) is 0.5 * ln(3), about 0.549, and x = 1 divides by zero,
     * giving infinity.
     */
    static double atanh(double x) {
        return 0.5 * Math.log((1.0 + x) / (1.0 - x));
    }

    /**
     * Computes ln(x + sqrt(x^2 + 1)), which is defined for every real x; asinh(0) is 0.
     */
    static double asinh(double x) {
        return Math.log(x + Math.sqrt(x * x + 1.0));
    }

    /**
     * Needs x >= 1: acosh(1) is ln(1) = 0, and any x below 1 gives NaN.
     */
    static double acosh(double x) {
        return Math.log(x + Math.sqrt(x * x - 1.0));
    }
}
