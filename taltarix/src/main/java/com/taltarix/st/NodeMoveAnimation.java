package com.taltarix.st;

import java.awt.Graphics;

/**
 * Moves one node from its current position toward the requested point. It can also ease the view
 * scale toward toScale along the way.
 */
class NodeMoveAnimation extends Animator {
    private LayoutNode node;
    private NodeRenderer layoutEngine;
    private double currentX, currentY;
    private double targetX, targetY;
    private double startValue, delta;
    private boolean reverse;
    private static final double NEAR_ONE = 0.9999999999999999;

    void applyProgress(double progress) {
	double oldSize = layoutEngine.layoutSize();
	if(delta != 0) this.layoutEngine.setScale(startValue + delta*progress);
	Vector2 current = new Vector2();
	layoutEngine.locateNode(targetX, targetY, currentX, currentY, progress, current);
	double newDistance = this.layoutEngine.measureDistance(node, current.x, current.y);
	this.layoutEngine.moveNode(node, current.x, current.y);
	// Once the node is within 0.2 and nearer than the layout size measured before the move,
	// progress jumps to the largest double below 1. The reached point also becomes the new
	// interpolation start.
	if(newDistance < oldSize && newDistance < 0.2) {
	    // close enough: let the animation finish from here
	    super.progress = NodeMoveAnimation.NEAR_ONE;
	    currentX = current.x;
	    currentY = current.y;
	}
	if(progress == 1) this.node.animating = false;
    }
    void paint(Painter painter, Graphics g, int indexData, double scale) {
	// The last frame places the node exactly and does a full paint instead of an animate.
	if(scale == 1) {
	    this.node.animating = false;
	    if(delta != 0) this.layoutEngine.setScale(startValue + delta);
	    Vector2 current = new Vector2();
	    layoutEngine.locateNode(targetX, targetY, currentX, currentY, 1, current);
	    this.layoutEngine.moveNode(node, current.x, current.y);
	    this.layoutEngine.paint(painter, g, false, false);
	} else {
	    double oldSize = layoutEngine.layoutSize();
	    if(delta != 0) this.layoutEngine.setScale(startValue + delta*scale);
	    Vector2 current = new Vector2();
	    layoutEngine.locateNode(targetX, targetY, currentX, currentY, scale, current);
	    double newDistance = this.layoutEngine.measureDistance(node, current.x, current.y);
	    layoutEngine.animate(node, current.x, current.y, painter, g, indexData);
	    if(newDistance < oldSize && newDistance < 0.2) {
		super.progress = NodeMoveAnimation.NEAR_ONE;
		currentX = current.x;
		currentY = current.y;
	    }
	}
    }
    /**
     * Step size comes from the visible distance. Above 2 it is 0.05 (20 steps), below 0.1 it is
     * one step, and between them it is 0.1/distance, so 0.5 gives 0.2, or five steps. NaN leaves
     * the step set by the Animator constructor.
     */
    NodeMoveAnimation(NodeRenderer layoutEngine, LayoutNode node, boolean positionByValue, double x, double y, double toScale) {
	super(.125);
	double distance = layoutEngine.visibleDistance(node, x,y);
	if(distance == distance) {  // don't divide by NaN
	    if(distance > 2.0) step = .05;
	    else if(distance < .1) step = 1.0;
	    else step = .1/distance;
	}
	this.layoutEngine = layoutEngine;
	this.node = node;
	this.currentX = x;
	this.currentY = y;
	Vector2 target = new Vector2();
	layoutEngine.getNodePosition(node, target);
	this.targetX = target.x;
	this.targetY = target.y;
	this.reverse = positionByValue;
	this.startValue = layoutEngine.getViewScale();
	// A toScale of 0 keeps the current scale.
	this.delta = toScale == 0 ? 0 : toScale - this.startValue;
	// Stays true until progress reaches 1 or the final frame is painted, which keeps the node from
	// being removed mid-move.
	this.node.animating  = true;
    }
}
