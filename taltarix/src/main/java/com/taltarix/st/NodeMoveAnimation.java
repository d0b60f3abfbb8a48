/*
 * Moves one node from its current position toward a target point, optionally changing the view
 * scale, as an Animator. The constructor records the start point and scale and sets
 * node.animating, which makes RenderContext.isRemovable refuse the node; applyProgress and paint
 * both interpolate through view.locateNode, and each clears the flag when progress reaches 1.
 * paint repeats the applyProgress step but draws it with a time-limited animate call.
 */
package com.taltarix.st;

import java.awt.Graphics;

class NodeMoveAnimation extends Animator {
    private LayoutNode node;
    private NodeRenderer view;
    private double toX, toY;
    private double fromX, fromY;
    private double startScale, scaleDelta;
    private boolean reverse;
    private static final double NEAR_ONE = 0.9999999999999999;

    void applyProgress(double progress) {
	double oldSize = view.layoutSize();
	if(scaleDelta != 0) this.view.setScale(startScale + scaleDelta*progress);
	Vector2 current = new Vector2();
	view.locateNode(fromX, fromY, toX, toY, progress, current);
	double newDistance = this.view.measureDistance(node, current.x, current.y);
	this.view.moveNode(node, current.x, current.y);
	// Once the node is within 0.2 and nearer than the layout size measured before the move,
	// progress jumps to the largest double below 1. The reached point also becomes the new
	// interpolation end.
	if(newDistance < oldSize && newDistance < 0.2) {
	    // close enough: let the animation finish from here
	    super.progress = NodeMoveAnimation.NEAR_ONE;
	    toX = current.x;
	    toY = current.y;
	}
	if(progress == 1) this.node.animating = false;
    }
    void paint(Painter painter, Graphics g, int timeLimit, double progress) {
	// At progress 1 the end scale and position are set exactly and the whole view is painted,
	// instead of the time-limited animate call used for earlier frames.
	if(progress == 1) {
	    this.node.animating = false;
	    if(scaleDelta != 0) this.view.setScale(startScale + scaleDelta);
	    Vector2 current = new Vector2();
	    view.locateNode(fromX, fromY, toX, toY, 1, current);
	    this.view.moveNode(node, current.x, current.y);
	    this.view.paint(painter, g, false, false);
	} else {
	    double oldSize = view.layoutSize();
	    if(scaleDelta != 0) this.view.setScale(startScale + scaleDelta*progress);
	    Vector2 current = new Vector2();
	    view.locateNode(fromX, fromY, toX, toY, progress, current);
	    double newDistance = this.view.measureDistance(node, current.x, current.y);
	    view.animate(node, current.x, current.y, painter, g, timeLimit);
	    if(newDistance < oldSize && newDistance < 0.2) {
		super.progress = NodeMoveAnimation.NEAR_ONE;
		toX = current.x;
		toY = current.y;
	    }
	}
    }
    NodeMoveAnimation(NodeRenderer view, LayoutNode node, boolean positionByValue, double x, double y, double toScale) {
	super(.125);
	double distance = view.visibleDistance(node, x,y);
	if(distance == distance) {  // don't divide by NaN
	    // Step size shrinks with distance: over 2.0 gives 0.05, under 0.1 finishes in one step of
	    // 1.0, and between them 0.1/distance, so a distance of 0.5 gives 0.2 and a distance of 1.0
	    // gives 0.1.
	    if(distance > 2.0) step = .05;
	    else if(distance < .1) step = 1.0;
	    else step = .1/distance;
	}
	this.view = view;
	this.node = node;
	this.toX = x;
	this.toY = y;
	Vector2 start = new Vector2();
	view.getNodePosition(node, start);
	this.fromX = start.x;
	this.fromY = start.y;
	this.reverse = positionByValue;
	this.startScale = view.getViewScale();
	// A toScale of 0 means keep the current scale, so scaleDelta stays 0 and setScale is never
	// called.
	this.scaleDelta = toScale == 0 ? 0 : toScale - this.startScale;
	this.node.animating  = true;
    }
}
