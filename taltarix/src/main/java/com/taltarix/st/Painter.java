package com.taltarix.st;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Tree painter interface.
 */
public interface Painter
{
	/**
	 * Sets the painting size.
	 */
	void setSize(int width, int height);

	/**
	 * Sets the height.
	 */
	void setHeight(final int height);

	/**
	 * Sets the width.
	 */
	void setWidth(final int width);

	/**
	 * Returns the height of the tree
	 */
	int getHeight();

	/**
	 * Returns the width of the tree
	 */
	int getWidth();

	/**
	 * The flags changed on a node.
	 */
	void nodeFlagsChanged(Link link, int nodeFlags);

	/**
	 * Called after a complete paint has been performed.
	 */
	void finishPaint();

	/**
	 * Called before a complete paint is performed.
	 */
	void startPaint(Graphics g, boolean drawImmediately, boolean fromCache);

	/**
	 * Returns the node text area.
	 */
	Rectangle getNodeTextArea(final Link link);

	/**
	 * Returns true if this node is cached, false otherwise.
	 */
	boolean isCached(final Link link);

	/**
	 * Returns true if the node is visible.
	 */
	boolean isVisible(final Link link);

	/**
	 * Hit test the node of the given link.
	 * The hit parts are reported in <code>hitResult</code>, indexed by the HIT_INDEX constants.
	 */
	Link hitTestNode(final Link link, int x, int y, boolean[] hitResult);

	/**
	 * returns the link that was hit (if any).
	 */
	Link hitTest(int x, int y);

	/**
	 * Paints a node from the cache.
	 */
	boolean doNodeCached(Link link);

	/**
	 * Do a single node.
	 * @param link the link of the node
	 * @param flags the NODE_ flags of the node
	 */
	void doNode(Link link, int x, int y, int xCenter, int yCenter,
		int xRadius, int yRadius, int flags);

	/**
	 * Draws the arc between two nodes.
	 */
	void doArc(int x, int y, int width, int height, int startAngle, int arcAngle,
		final Link link, int linkFlags);

	/**
	 * Returns true if the link between the two given end points should be drawn as an arc.
	 */
	boolean shouldDrawArc(int x1, int y1, int x2, int y2, final Link link, int flags);

	/**
	 * Goes to the back of the z-order.
	 */
	boolean sendToBack(final Link link);

	/**
	 * Goes to the front of the z-order.
	 */
	boolean bringToFront(final Link link);

	/**
	 * Draws a line.
	 */
	void doLine(int x1, int y1, int x2, int y2, final Link link, int linkFlags);

	//
	// Constants
	// 

	/**
	 * Link flag for a cross link.
	 */
	static final int LINK_CROSS_LINK = 0x0001;

	/**
	 * Flags for doNode
	 */

	static final int NODE_ROOT = 0x0001;
    /**
     * Each NODE_ flag is a separate bit. They are combined with OR into the flags given to doNode
     * and tested with AND.
     */
    static final int NODE_COLLAPSED = 0x0002;
    static final int NODE_LEAF = 0x0004;
    static final int NODE_HIGHLIGHTED = 0x0008;
    static final int NODE_SELECTED = 0x0010;
    static final int NODE_SPOTLIGHTED = 0x0020;
    static final int NODE_CLONE = 0x0040;
    static final int NODE_SPOTLIGHTED_CHILDREN = 0x0080;
    static final int NODE_HIGHLIGHTED_CLONE = 0x0100;
	static final int NODE_PAINTABLE = 0x0200;

	/**
	 * This is the size of the hitResult array passed to hitTestNode. Every HIT_INDEX constant must
	 * stay below it, so a new index needs a larger length.
	 */
	static final int HIT_FLAG_LENGTH = 4;
	static final int HIT_INDEX_NODE_SPACE = 0;
	static final int HIT_INDEX_LABEL = 1;
	static final int HIT_INDEX_PLUS_MINUS = 2;
	static final int HIT_INDEX_SURROGATE_CUE = 3;
}
