package com.taltarix.st;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 *   This class holds data that's necessary for paint routines.
 *   Not all fields are set in all cases.
 */
public class PainterData
{
	/**
	 * These fields are public so that painters can fill them in directly. Which ones are set
	 * depends on the caller.
	 */
	public Link link;
	public NodeData nodeData;

	public int x;
	public int y;
	public int mid_x;
	public int mid_y;
	public int xradius;
	public int yradius;
	public Shape shape;
	public Rectangle rect;
	public int flags;

    int altIconHeight;
    int altIconWidth;
	int altIconY;
	
	int altIconX;

	//
	// Text and attributes.
	//
    Object clientData;

    String labelText;       //the text of the node
    Rectangle cueRect;     //boundaries of the text area

    //
    // Icons and attributes.
    //
    Image icon;
    Image altIcon;
    int iconX;
    int iconY;
    int statusX;
    int statusWidth;
    int iconWidth;
    int iconHeight;
    int quantityHeight;

    boolean surrogateCue;
    Rectangle hitArea;

    // Position of the label text
    int textY;
    int textX;

	/**
	 * Clears the label, icons and shape and sets the link, node data and flags.
	 */
	void reset(Link link, NodeData nodeData, int flags)
	{
		// Only the label, icons and shape are cleared. Rectangles, padding, sizes and cache fields
		// keep their values from the previous node and must be overwritten before use.
		labelText = null;
		altIcon = null;
        icon = null;
		shape = null;

		this.link = link;
		this.nodeData = nodeData;
		this.flags = flags;
	}

    /**
     * Creates painter data for the given link.
     */
    public PainterData(Link link, NodeData nodeData, int flags)
    {
        this.link = link;
        this.nodeData = nodeData;
        this.flags = flags;

        // The rectangles are created once and are kept by reset, so one instance can be reused
        // across nodes.
        rect = new Rectangle();
        cueRect = new Rectangle();
        hitArea = new Rectangle();
    }
}
