package com.taltarix.st;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

/**
 * Painter that extends MinPainter with node icons, status areas,
 * quantity data drawn as a thermometer or a wafer, background images
 * with several layout options, spotlight and plus/minus cues, and
 * rectangular or polygonal highlight and selection borders.
 */
public class StdPainter extends MinPainter {

	private static final int REPAINT_FLAGS_MASK = 953;
			
	private static final int LABEL_WIDTH_UNIT		= 440;
	private static final int DEFAULT_MAX_WIDTH          = 160;
	private static final int DEFAULT_MAX_HEIGHT         = 264;

	private static final int TEXT_PADDING 			= 4;
	private static final int LABEL_INDENT			= 12;

	private transient int verticalPadding, horizontalPadding;

	/*
	 * Per-vertex offset directions used to grow polygon outlines.
	 */
	private static final int[] nonagonAltDeltaY = { -1, -1, -1, -1, 1, 1, -1, -1, 0 };
	private static final int[] nonagonAltDeltaX = { 0, 1, 1, 1, 1, -1, -1, -2, -1 };
	private static final int[] nonagonDeltaY = { -1, -1, 1, 1, 1, 1, 1, 1, 0 };
	private static final int[] nonagonDeltaX = { 0, 1, 1, 1, 1, -1, -1, 0, -1 };
	private static final int[] octagonAltDeltaY = { -1, -1, -1, -1, 1, 1, -1, -1 };
	private static final int[] octagonAltDeltaX;
	private static final int[] octagonDeltaY = { -1, -1, 1, 1, 1, 1, 1, 1 };
	private static final int[] octagonDeltaX = { -1, 1, 1, 1, 1, -1, -1, -1 };
	private static final int[] hexagonDeltaY = { -1, -1, 1, 1, 0, 0 };
	private static final int[] hexagonDeltaX = { 0, 1, 1, -1, -1, -1 };
	private static final int[] pentagonDeltaY = { -1, -1, 1, 1, 0 };
	private static final int[] pentagonDeltaX = { 0, 1, 1, 0, -1 };
	private static final int[] spotlightX = { 0, 3, 0, -3 };
	private static final int[] spotlightY = { -3, 0, 3, 0 };
	private static final int[] selectedSpotlightX = { 0, 4, 0, -3 };
	private static final int[] selectedSpotlightY = { -4, 0, 3, 0 };

	static {
		octagonAltDeltaX = octagonDeltaX;
	}

	private static final int CAPTION_MARGIN = 16;
	private static final int MAX_WAFER_DIAMETER = 80;
	private static final int LABEL_TEXT_OFFSET = 5;
	private static final int MIN_BORDER_WIDTH = 1;
	private static final int MIN_OUTLINE_WIDTH = 1;
	private static final int MAX_SELECTION_BORDER_WIDTH = 10;

	private transient Vector spotlightedNodes;
	private transient Vector duplicatedNodes;

	private transient int backgroundOffsetY;
	private transient int backgroundOffsetX;
	private transient Image backgroundImage;
	private transient Image scaledBackgroundImage;

	private Color quantityOutlineColor;
	private String backgroundImageName;
	private int statusAndIconLocation;
	private int backgroundStyle;
	private int backgroundImageLocation;
	private int captionLocation;
	private int useForTinyNodeColor;
	private Color nodeStatusColor;
	private Color cueBackgroundColor;
	private Color cueColor;
	private Color cloneBorderColor;
	private int nodeStatusWidth;
	private int iconAlignment;
	private boolean showNodeArea;
	private int selectionBorderWidth = 2;
	private int horizontalNodeMargin;
	private int verticalNodeMargin;
	private int labelAlignment;
	private int quantityStyle;
	private Color cloneHighlightColor;
	private Color quantityColor;
	private Color selectionColor;
	private Color spotlightColor;

	public static final int RIGHT = 2;
	public static final int LEFT = 0;
	public static final int BACKGROUND_IMAGE_TILED = 5;
	public static final int BACKGROUND_IMAGE_PROPORTIONAL = 4;
	public static final int BACKGROUND_IMAGE_SCALED_TO_FIT = 3;
	public static final int BACKGROUND_IMAGE_FIXED_SIZE = 2;
	public static final int BACKGROUND_TRANSPARENT = 1;
	public static final int BACKGROUND_UNIFORM_COLOR = 0;
	public static final int TOP_LEFT_INDENTED = 9;
	public static final int BOTTOM_RIGHT = 8;
	public static final int BOTTOM_CENTER = 7;
	public static final int BOTTOM_LEFT = 6;
	public static final int CENTER_RIGHT = 5;
	public static final int CENTER = 4;
	public static final int CENTER_LEFT = 3;
	public static final int TOP_RIGHT = 2;
	public static final int TOP_CENTER = 1;
	public static final int TOP_LEFT = 0;
	public static final int USE_NODE_COLOR = 1;
	public static final int USE_STATUS_COLOR = 0;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_LEFT = 0;
	public static final int WAFER = 1;
	public static final int THERMOMETER = 0;
	public static final int STYLE_DEFAULT = 64917;
	public static final int STYLE_STATUS_AREA = 1 << 16;
	public static final int STYLE_ROLLOUT_LABELS = 1 << 14;
	public static final int STYLE_SELECTION = 1 << 12;
	public static final int STYLE_SURROGATE_CUE = 1 << 11;
	public static final int STYLE_TINY_NODES = 1 << 9;
	public static final int STYLE_DUPLICATION = 1 << 8;
	public static final int STYLE_SPOTLIGHTS = 1 << 7;
	public static final int STYLE_QUANTITY = 1 << 5;
	public static final int STYLE_PLUS_MINUS = 1 << 2;
	public static final int STYLE_ICONS = 1 << 1;

	public void setSize(int w, int h)
	{
		super.setSize(w, h);
		// Any size change drops the cached background, so the next paintBackground lays it out
		// again.
		scaledBackgroundImage = null;
	}

	public void setWidth(int width)
	{
		super.setWidth(width);
		scaledBackgroundImage = null;
	}

	public void setHeight(int height)
	{
		super.setHeight(height);
		scaledBackgroundImage = null;
	}

	private void computeBackgroundLayout()
	{
		/*
		 * Always reset existing values.
		 */
		scaledBackgroundImage = null;

		/*
		 * Can be done only if an image style is set and there is an image.
		 */
		if (backgroundStyle < BACKGROUND_IMAGE_FIXED_SIZE ||
				backgroundImage == null) { 
			return; 
		}

		/*
		 * The image may need to be converted before use.
		 */
		Image image = backgroundImage;
		// Conversion runs only when images are not scaled. A null result leaves no cached image,
		// and the layout is retried on the next paint.
		if (!imageDelays) {
			image = convertImage(image);
		}
		
		if (image != null) {

			int imageWidth = image.getWidth(client);
			int imageHeight = image.getHeight(client);
			if (imageWidth <= 0 || imageHeight <= 0) { return; }
	
			int dstWidth, dstHeight;
			int left = 0, top = 0;
	
			/*
			 * Now compute background offsets and available area.
			 */
			if (backgroundStyle == BACKGROUND_IMAGE_FIXED_SIZE) {
				/*
				 * Compute location based on the background image location parameter.
				 */
				if (backgroundImageLocation == TOP_LEFT_INDENTED) {
					top = 15;
					left = 15;
				}
				else {
					// A location value encodes the column as value % 3 and the row as value / 3,
					// with 0 meaning left or top, 1 centre and 2 right or bottom.
					// TOP_LEFT_INDENTED, 9, is handled before this.
					switch (backgroundImageLocation % 3) 
					{
					case 0: left = 0; break;
					case 1: left = (areaWidth - imageWidth)/2; break;
					case 2: left = areaWidth - imageWidth; break;
					}
	
					switch (backgroundImageLocation / 3) 
					{
					case 0: top = 0; break;
					case 1: top = (areaHeight - imageHeight)/2; break;
					case 2: top = areaHeight - imageHeight; break;
					}
				}
				scaledBackgroundImage = image;
			}
			else if (backgroundStyle == BACKGROUND_IMAGE_SCALED_TO_FIT) {
				// Stretches to the exact area size, so the aspect ratio is not kept and the
				// offsets stay 0.
				scaledBackgroundImage = image.getScaledInstance(areaWidth, areaHeight, Image.SCALE_DEFAULT);
			}
			else if (backgroundStyle == BACKGROUND_IMAGE_PROPORTIONAL) {
				/*
				 * Scale proportionately to fit either horizontally or vertically.
				 */
				double areaRatio = (double)areaWidth / imageWidth;
				double imageHeightAtWidth = areaRatio * imageHeight;
				if (imageHeightAtWidth > areaHeight) {
					/*
					 * The height is the limiting factor so scale the width to preserve ratio.
					 */
					dstWidth = imageWidth * areaHeight / imageHeight;
					dstHeight = areaHeight;
	
					scaledBackgroundImage = image.getScaledInstance(dstWidth, dstHeight, Image.SCALE_DEFAULT);
	
					/*
					 * Compute location based on the background image location parameter.
					 */
					if (backgroundImageLocation != TOP_LEFT_INDENTED) {
						switch (backgroundImageLocation % 3) 
						{
						case 0: left = 0; break;
						case 1: left = (areaWidth - dstWidth)/2; break;
						case 2: left = areaWidth - dstWidth; break;
						}
					}
				}
				else {
					/*
					 * The width is the limiting factor so scale the height to preserve ratio.
					 */
					dstWidth = areaWidth;
					dstHeight = imageHeight * areaWidth / imageWidth;
	
					scaledBackgroundImage = image.getScaledInstance(dstWidth, dstHeight, Image.SCALE_DEFAULT);
	
					/*
					 * Compute location based on the background image location parameter.
					 */
					if (backgroundImageLocation != TOP_LEFT_INDENTED) {
						switch (backgroundImageLocation / 3) 
						{
						case 0: top = 0; break;
						case 1: top = (areaHeight - dstHeight)/2; break;
						case 2: top = areaHeight - dstHeight; break;
						}
					}
				}
			}
			else if (backgroundStyle == BACKGROUND_IMAGE_TILED) {
				/*
				 * Nothing needs to be done except keep a pointer to the image.
				 */
				scaledBackgroundImage = image;
			}

			backgroundOffsetX = left;
			backgroundOffsetY = top;
		}
	}

	/**
	 * Set color for the outline around the quantity wafer.
	 * null restores the default color black.
	 * @param color the Color to use for the wafer outline.
	 */
	public void setQuantityOutlineColor(final Color color)
	{
		quantityOutlineColor = (color == null) ? Color.black : color;
	}

	/**
	 * Get color for the outline around the quantity wafer.
	 * @return the Color used for the wafer outline.
	 */
	public Color getQuantityOutlineColor()
	{
		return quantityOutlineColor;
	}

	/**
	 * Set name of the background image.
	 * @param imageName a String naming the background image.
	 */
	public void setBackgroundImageName(final String imageName)
	{
		backgroundImageName = imageName;
	}

	/**
	 * Get name of the background image.
	 * @return a String naming the background image.
	 */
	public String getBackgroundImageName()
	{
		return backgroundImageName;
	}

	/**
	 * Specifies the position of status and icon area relative to
	 * the node label.  Default is LEFT.
	 * @param value should be LEFT or RIGHT.
	 */
	public void setStatusAndIconLocation(int value)
	{
		statusAndIconLocation = value;
	}

	public int getStatusAndIconLocation()
	{
		return statusAndIconLocation;
	}

	public void setBackgroundStyle(int value)
	{
		backgroundStyle = value;
		/*
		 * Changes in the background style or image location require
		 * that image data be recomputed.
		 */
		scaledBackgroundImage = null;
	}

	public int getBackgroundStyle()
	{
		return backgroundStyle;
	}

	public void setBackgroundImageLocation(int pos)
	{
		backgroundImageLocation = pos;
		/*
		 * Changes in the background style or image location require
		 * that image data be recomputed.
		 */
		scaledBackgroundImage = null;
	}

	public int getBackgroundImageLocation()
	{
		return backgroundImageLocation;
	}

	public void setCaptionLocation(int pos)
	{
		captionLocation = pos;
	}

	public int getCaptionLocation()
	{
		return captionLocation;
	}

	/**
	 * Set policy on what color to use when a node is drawn as a tiny dot.
	 * @param policy is one of:<p>
	 * StdPainter.USE_NODE_COLOR - use node color at getNodeColor()<br>
	 * StdPainter.USE_STATUS_COLOR - use color from getStatusColor()<br>
	 */
	public void setUseForTinyNodeColor(int policy)
	{
		useForTinyNodeColor = policy;
	}

	/**
	 * Get policy on what color to use when a node is drawn as a tiny dot.
	 * @return is one of:<p>
	 * StdPainter.USE_NODE_COLOR - use color from getNodeColor()<br>
	 * StdPainter.USE_STATUS_COLOR - use color from getStatusColor()<br>
	 */
	public int getUseForTinyNodeColor()
	{
		return useForTinyNodeColor;
	}

	/**
	 * Sets the Color for drawing status area of icon.
	 * Only applies when STYLE_STATUS_AREA style is present.
	 * If no color is set using this method, the node color
	 * is used.
	 * @param color Color value to use for node status.
	 */
	public void setNodeStatusColor(final Color color)
	{
		nodeStatusColor = color;
	}

	/**
	 * Gets the Color for drawing status area of icon.
	 * Only applies when STYLE_STATUS_AREA style is present.
	 * If no color is set using setNodeStatusColor, the node color
	 * is used.
	 * @return Color value to use for node status.
	 */
	public Color getNodeStatusColor()
	{
		return nodeStatusColor;
	}

	/**
	 * Sets the Color for drawing the cue fill area.
	 * If null is passed in, the base color is used.
	 * @param color Color value to use to fill the cue.
	 */
	public void setCueBackgroundColor(final Color color)
	{
		cueBackgroundColor = color;
	}

	/**
	 * Gets the Color for drawing the cue fill area.
	 * If no color is set, the base color is used.
	 * @return Color value to use to fill cue area.
	 */
	public Color getCueBackgroundColor()
	{
		return cueBackgroundColor;
	}

	/**
	 * Sets the Color for drawing the cue mark.
	 * If no color is set, the node color is used.
	 * @param color Color value to use for the cue mark.
	 */
	public void setCueColor(final Color color)
	{
		cueColor = color;
	}

	/**
	 * Gets the Color for drawing the cue mark.
	 * If no color is set, the node color is used.
	 * @return Color value to use for the cue mark.
	 */
	public Color getCueColor()
	{
		return cueColor;
	}

	/**
	 * Sets the Color for drawing the clone box border.
	 * Only applies when STYLE_DUPLICATION style is present.
	 * The default is gray.
	 * @param color Color value to use for clone border.
	 */
	public void setCloneBorderColor(final Color color)
	{
		cloneBorderColor = (color == null) ? Color.gray : color;
	}

	/**
	 * Gets the Color for drawing the clone box border.
	 * Only applies when STYLE_DUPLICATION style is present.
	 * @return Color value to use for clone border.
	 */
	public Color getCloneBorderColor()
	{
		return cloneBorderColor;
	}

	/**
	 * Specifies the position within the status and icon area where
	 * the icon should be placed.
	 * @param pos should be StdPainter.ALIGN_LEFT, StdPainter.ALIGN_CENTER, or StdPainter.ALIGN_RIGHT.
	 */
	public void setIconAlignment(int pos)
	{
		iconAlignment = pos;
	}

	public int getIconAlignment()
	{
		return iconAlignment;
	}

	/**
	 * Specifies the width for node status band in pixels.  Default is 24.
	 * @param widthInPixels an int giving the width of status area.
	 */
	public void setNodeStatusWidth(int widthInPixels)
	{
		nodeStatusWidth = widthInPixels;
	}

	public int getNodeStatusWidth()
	{
		return nodeStatusWidth;
	}

	/**
	 * set flag to indicate whether outline of
	 * node's area is drawn as part of normal
	 * rendering process.
	 * Default is false.
	 * @param draw boolean flag to indicate whether drawn.
	 */
	public void setShowNodeArea(boolean draw)
	{
		showNodeArea = draw;
	}

	/**
	 * check flag to indicate whether outline of
	 * node's area is drawn as part of normal
	 * rendering process.
	 * Default is false.
	 * @return boolean flag to indicate whether drawn.
	 */
	public boolean isShowNodeArea()
	{
		return showNodeArea;
	}

	/**
	 * Specifies the horizontal padding in pixels used in node labels.
	 * @param distance an int specifying number of pixels.
	 */
	public void setHorizontalNodeMargin(int distance)
	{
		horizontalNodeMargin = distance;
	}

	public int getHorizontalNodeMargin()
	{
		return horizontalNodeMargin;
	}

	/**
	 * Specifies the vertical padding in pixels used in node labels.
	 * @param distance an int specifying number of pixels.
	 */
	public void setVerticalNodeMargin(int distance)
	{
		verticalNodeMargin = distance;
	}

	public int getVerticalNodeMargin()
	{
		return verticalNodeMargin;
	}

	public void setBackgroundImage(Image newImage)
	{
		backgroundImage = newImage;
		/*
		 * Changes in the background style or image location require
		 * that image data be recomputed.
		 */
		scaledBackgroundImage = null;
	}

	public Image getBackgroundImage()
	{
		return backgroundImage;
	}

	private void readObject(ObjectInputStream stream)
	throws ClassNotFoundException, IOException
	{
		stream.defaultReadObject();
		// The node pools are transient, so they must be rebuilt after deserialization before the
		// next paint.
		initNodeLists();
	}


	/**
	 * This method sets the label alignment with respect to
	 * the node under various combinations of settings.
	 * @param alignment StdPainter.ALIGN_CENTER, StdPainter.ALIGN_LEFT,
	 * or StdPainter.ALIGN_RIGHT.
	 */
	public void setLabelAlignment(int alignment)
	{
		labelAlignment = alignment;
	}

	public int getLabelAlignment()
	{
		return labelAlignment;
	}

	/**
	 * Sets the spotlight color; null restores the default red.
	 */
	public void setSpotlightColor(final Color newColor)
	{
		spotlightColor = (newColor == null) ? Color.red : newColor;
	}

	public Color getSpotlightColor()
	{
		return spotlightColor;
	}

	/**
	 * Sets the clone highlight color; null restores the default black.
	 */
	public void setCloneHighlightColor(final Color newColor)
	{
		cloneHighlightColor = (newColor == null) ? Color.black : newColor;
	}

	public Color getCloneHighlightColor()
	{
		return cloneHighlightColor;
	}

	/**
	 * Overrides the color of the quantity data.  Null value means default
	 * dark green is used.
	 * @param color Color to use for area of quantity data.
	 */
	public void setQuantityColor(final Color color)
	{
		quantityColor = (color == null) ? new Color(0, 140, 0) : (color);
	}

	/**
	 * Retrieves the color of the quantity data.
	 * @return Color to use for area of quantity data.
	 */
	public Color getQuantityColor()
	{
		return quantityColor;
	}

	/**
	 * Sets style for drawing node quantity data as a thermometer
	 * or a wafer.
	 * @param style an int set to either THERMOMETER or WAFER
	 */
	public void setQuantityStyle(int style)
	{
		quantityStyle = style;
	}

	public int getQuantityStyle()
	{
		return quantityStyle;
	}

	/**
	 * Sets width of multi-pixel selection border in pixels
	 * @param width line width in pixels
	 */
	public void setSelectionBorderWidth(int width)
	{
		// Only widths from 1 to 10 are accepted. Values outside that range throw, and the current
		// width is kept.
		if ((width < MIN_BORDER_WIDTH) || (width > MAX_SELECTION_BORDER_WIDTH)) {
			throw new IllegalArgumentException(
					"Selection border width must be 1 to " +
							MAX_SELECTION_BORDER_WIDTH);
		}
		selectionBorderWidth = width;
	}

	public int getSelectionBorderWidth()
	{
		return selectionBorderWidth;
	}

	/**
	 * Sets the color for the selection border.
	 * Null restores the default red.
	 * @param color Color value to use for the selection border.
	 */
	public void setSelectionColor(final Color color)
	{
		selectionColor = (color == null) ? Color.red : color;
	}

	/**
	 * Returns the Color used for drawing selection border.
	 * @return Color value used for the selection border.
	 */
	public Color getSelectionColor()
	{
		return selectionColor;
	}

	/**
	 * Hit tests a node and reports whether its cue box was hit.
	 * @param lk Link for the node.
	 * @param screenX the selected point horizontal coordinate, from left to right.
	 * @param screenY the selected point vertical coordinate, from top to bottom.
	 * @param hitResult receives hit results; element 2 is set when
	 * the plus/minus cue is hit and element 3 when the surrogate cue is hit.
	 * @return the Link of the hit node, or null.
	 */
	public Link hitTestNode(
			Link lk,
			int screenX,
			int screenY,
			boolean[] hitResult)
	{
		/*
		 * Limit the hit count in case there are more.
		 */
		int hitCount = Math.min(hitResult.length, HIT_FLAG_LENGTH);

		/*
		 * Get the associated painter data.
		 */
		Link link = super.hitTestNode(lk, screenX, screenY, hitResult);
		// Cue hit results are written only when the node is hit, and only for labelled nodes, flag
		// 0x200. Entries beyond index 3 are never touched.
		if (link == null) return null;
		PainterData pd = getPainterData(link);

		int flags = pd.flags;
		if ((flags & NODE_PAINTABLE) != 0) {
			/*
			 * Check whether the cue region is hit.
			 */
			Rectangle rect = pd.cueRect;
			// Index 3 is reported for the surrogate cue, and index 2 for plus/minus on nodes
			// without flag 4. Both tests use the same cue rectangle.
			if (hitCount > HIT_INDEX_SURROGATE_CUE &&
					(styleFlags & STYLE_SURROGATE_CUE) != 0 && pd.surrogateCue) {
				hitResult[HIT_INDEX_SURROGATE_CUE] = rect.contains(screenX, screenY);
			}
			if (hitCount > HIT_INDEX_PLUS_MINUS &&
					(styleFlags & STYLE_PLUS_MINUS) != 0
					&& (flags & NODE_LEAF) == 0) {
				hitResult[HIT_INDEX_PLUS_MINUS] = rect.contains(screenX, screenY);
			}
		}
		return pd.link;
	}

	public void finishPaint()
	{

		// Deferred nodes are repainted after all other nodes so that they end up on top.
		// Spotlighted nodes go first and clones last, so clones cover spotlights.
		if (!fromCache) {

			/*
			 * Redraw held back nodes on top of the others.
			 */
			int cloneCount = duplicatedNodes.size();
			int spotlightedNodeCount = spotlightedNodes.size();

			/*
			 * Draw spotlighted nodes first.
			 */
			for (int i = 0; i < spotlightedNodeCount; i++) {
				PainterData pd = (PainterData)spotlightedNodes.elementAt(i);
				bringToFront(pd.link);
				if (drawImmediately) {
					loadNodeData(pd);
					paintNode(pd);
				}
			}

			/*
			 * Then draw clone nodes on top.
			 */
			for (int i = 0; i < cloneCount; i++) {
				PainterData pd = (PainterData)duplicatedNodes.elementAt(i);
				bringToFront(pd.link);
				if (drawImmediately) {
					loadNodeData(pd);
					paintNode(pd);
				}
			}
		}

		super.finishPaint();
	}
	
	void paintBackground()
	{
		/*
		 * Clear the background unless it is transparent.
		 */
		if (backgroundStyle != BACKGROUND_TRANSPARENT) {
			fillBackground();
		}
	
		/*
		 * Draw background image if applicable.
		 */
		if (backgroundStyle >= BACKGROUND_IMAGE_FIXED_SIZE && backgroundImage != null) {
	
			/*
			 * Recompute the layout if the image or style has been modified.
			 */
			if (scaledBackgroundImage == null) {
				computeBackgroundLayout();
			}
	
			Image image = scaledBackgroundImage;
	
			/*
			 * The image may need to be converted before use.
			 */
			if (!imageDelays) {
				image = convertImage(image);
			}
			
			if (image != null) {
				int imageWidth = image.getWidth(client);
				int imageHeight = image.getHeight(client);
				if (imageWidth > 0 && imageHeight > 0) {
		
					if (backgroundStyle == BACKGROUND_IMAGE_TILED) {
						/*
						 * Paint the background using repeating tiles.
						 */
						for(int x = 0; x < areaWidth; x += imageWidth) {
							for(int y = 0; y < areaHeight; y += imageHeight) {
								graphics.drawImage(image, x, y, client);
							}
						}
					}
					else {
						/*
						 * Paint the background using layout information.
						 * The image to paint and the offsets have already been determined.
						 */
						graphics.drawImage(image, backgroundOffsetX, backgroundOffsetY, client);
					}
				}
			}
		}

		// Runs even for transparent or image-free backgrounds.
		client.addBackground(graphics);
	}

	/**
	 * Resets node pools and computes label padding for a new paint pass.
	 */
	public void startPaint(
			Graphics graphics,
			boolean immediately,
			boolean reuseCache)
	{
		super.startPaint(graphics, immediately, reuseCache);

		/*
		 * Reset node layer pools.
		 */
		if (!fromCache) {
			duplicatedNodes.removeAllElements();
			spotlightedNodes.removeAllElements();
		}

		/*
		 * Compute padding from the node margins, or use fixed values
		 * when no margins are set.
		 */
		if (verticalNodeMargin == 0 && horizontalNodeMargin == 0) {
			horizontalPadding = TEXT_PADDING;
			verticalPadding = 0;
		}
		else {
			verticalPadding = verticalNodeMargin;
			horizontalPadding = horizontalNodeMargin;
		}
	}

	/**
	 * Advises painter of flagged node state changes so affected nodes
	 * are brought to the front.
	 */
	public void nodeFlagsChanged(Link lk, int flags)
	{
		super.nodeFlagsChanged(lk, flags);

		// Nodes whose flags change in any of the bits in 0x1b8 are raised to the front.
		if ((flags & 0x1b8) != 0) {
			bringToFront(lk);
		}
	}
	void restoreOutline() { }
	void prepareOutline() { }
	void setHighlightState(boolean showHighlight) { }

	/**
	 * Draw spotlight cue for a node.
	 * @param pd Node painter data for node.
	 * @param selected boolean true if the filled cue is drawn.
	 */
	protected void paintSpotlight(PainterData pd, boolean selected)
	{
		int flags = pd.flags;
		boolean justified = ((flags & NODE_PAINTABLE) != 0 ||
				(flags & NODE_ROOT) != 0);

		graphics.setColor(spotlightColor);
		if (justified) {
			/*
			 * Draw direction cue pointing to the left.
			 */
			int nameBoxLeft = pd.rect.x - 1;
			int nameBoxTop = pd.hitArea.y - 1;
			int nameBoxHeight = pd.hitArea.height + 1;
			int leftTip = nameBoxLeft - nameBoxHeight/2;
			int[] dotTriX = { leftTip, nameBoxLeft, nameBoxLeft };
			int[] dotTriY = { nameBoxTop + nameBoxHeight/2 , nameBoxTop, nameBoxTop + nameBoxHeight };
			graphics.fillPolygon(dotTriX, dotTriY, 3);

			if (!selected) {
				graphics.setColor(baseColor);
				dotTriX[1]--;
				dotTriY[1] += 3;
				dotTriX[0]+= 3;
				dotTriX[2]--;
				dotTriY[2] -= 3;
				graphics.fillPolygon(dotTriX, dotTriY, 3);
			}

			/*
			 * Redraw cue boundary.
			 */
			graphics.setColor(baseColor);
			graphics.drawLine(nameBoxLeft - nameBoxHeight/2, nameBoxTop + nameBoxHeight/2, nameBoxLeft, nameBoxTop);
			graphics.drawLine(nameBoxLeft - nameBoxHeight/2, nameBoxTop + nameBoxHeight/2, nameBoxLeft, nameBoxTop + nameBoxHeight);
		}
		else {
			/*
			 * Spotlight the node's dot.
			 */
			int dx = pd.x;
			int dy = pd.y;
			if (selected) {
				Polygon dot = new Polygon(selectedSpotlightX, selectedSpotlightY, 4);
				dot.translate(dx, dy);
				graphics.fillPolygon(dot);
				graphics.drawLine(dx, dy + 3, dx, dy + 3);
			}
			else {
				Polygon dot = new Polygon(spotlightX, spotlightY, 4);
				dot.translate(dx, dy);
				graphics.drawPolygon(dot);
			}
		}
	}

	/**
	 * Draw a highlight outline around the node.
	 * @param pd the node's painter data.
	 */
	protected void paintHighlight(PainterData pd)
	{
		int flags = pd.flags;
		boolean hlted = (flags & NODE_HIGHLIGHTED) != 0;
		setHighlightState(!hlted);

		graphics.setColor(hlted ? highlightColor : cloneHighlightColor);
		if (pd.shape == null) {
			Rectangle r = pd.rect;
			graphics.drawRect(r.x - 2, r.y - 2,
					r.width + 3, r.height + 3);
		}
		else if (pd.shape instanceof Polygon) {
			// Nodes no wider than their alternate icon use the alternate offset tables.
			boolean thin = (pd.rect.width <= pd.altIconWidth);
			drawPolygonBorder((Polygon)pd.shape, 2, thin);
		}
		else {
			drawShape(pd.shape);
		}
		restoreOutline();
	}

	void drawPolygonOutline(Polygon poly, int xSize, int ySize, boolean thin)
	{
		// Nine entries cover the largest shape built by buildNodeShape.
		int[] x2ndary = new int[9];
		int[] y2ndary = new int[9];

		int n = poly.npoints;
		computeShapeOffsets(poly.xpoints, poly.ypoints, n,
				x2ndary, y2ndary, xSize, ySize, thin);

		graphics.drawPolygon(x2ndary, y2ndary, n);
	}

	void drawPolygonBorder(Polygon poly, int border, boolean thin)
	{
		drawPolygonOutline(poly, border, border, thin);
	}

	/**
	 * Draw a box around the label area of labelled and root nodes.
	 * @param pd Node painter data for node.
	 */
	protected void paintBackdrop(PainterData pd)
	{
		int flags = pd.flags;
		if ((flags & 0x201) == 0) {
			return;
		}

		// When the alternate icon is inside the node outline, the backdrop surrounds the whole
		// node. Otherwise it surrounds only the label band.
		boolean altHighlight = (pd.altIcon != null &&
				(styleFlags & STYLE_BACKGROUND) != 0);
		graphics.setColor(baseColor);

		Rectangle hl = pd.rect;
		Rectangle bl = pd.hitArea;
		if (altHighlight) {
			graphics.drawRect(hl.x - 1, hl.y - 1, hl.width + 1, hl.height + 1);
		}
		else {
			graphics.drawRect(hl.x - 1, bl.y - 1, hl.width + 1,	bl.height + 1);
		}
	}

	/**
	 * Paint selection border with width of selectionBorderWidth pixels.
	 */
	protected void paintSelectionBorder(PainterData pd)
	{
		/*
		 * Set selection border color.
		 */
		graphics.setColor(selectionColor);	

		/*
		 * Draw with selection border width using rectangles.
		 */
		int flags = pd.flags;
		if (pd.shape == null) {
			Rectangle hl = pd.rect;
			int leftX = hl.x - 1;
			int topY = hl.y - 1;
			int width = hl.width + 1;
			int height = hl.height + 1;
			// Each pass draws a rectangle one pixel further out, so a width of 2 produces two
			// nested outlines just outside the node rect.
			for(int i = 0; i < selectionBorderWidth; i++) {
				graphics.drawRect(leftX - i, topY - i, width + 2*i, height + 2*i);
			}
		}
		else {
			/*
			 * With polygon shapes, it is not possible to use rectangles.
			 */
			Polygon poly = (Polygon)pd.shape;
			boolean thin = (pd.rect.width <= pd.altIconWidth);

			// Polygon borders start at an offset of 1, because offset 0 would lie on the node
			// outline itself.
			for(int i = 1; i <= selectionBorderWidth; i++) {
				drawPolygonBorder(poly, i, thin);
			}
		}
	}

	private Color resolveStatusColor(PainterData pd)
	{
		Color color = pd.nodeData.getStatusColor();
		if (color == null) {
			// Fallback order: the node's own status color, then the painter's status color, then
			// the node color.
			color = (nodeStatusColor == null) ? resolveNodeColor(pd) : nodeStatusColor;
		}
		return color;
	}

	protected void paintTinyNode(PainterData pd)
	{
		/*
		 * Draw a single 3 x 3 pixel dot.
		 */
		Color color = pd.nodeData.getTinyNodeColor();
		if (color == null) {
			// Only the node color policy uses the node color. Any other value falls back to the
			// status color chain.
			color = (useForTinyNodeColor == USE_NODE_COLOR) ?
					resolveNodeColor(pd) : resolveStatusColor(pd);
		}

		graphics.setColor(color);
		graphics.fillRect(pd.x - 1, pd.y - 1, 3, 3);
	}

	protected void paintSurrogateCue(PainterData pd)
	{
		Rectangle rect = pd.cueRect;
		int flags = pd.flags;

		Color color = resolveCueColor(pd);
		Color bkgColor = resolveCueBackgroundColor(pd);

		/*
		 * Draw an arrow pointing to the right.
		 */
		int cueX = rect.x, cueY = rect.y;
		int squareSize = rect.width, squareHeight = rect.height;
		int mx = cueX + squareSize/2, my = cueY + squareHeight/2;

		// With zero margins the cue has no filled box, and the mark itself takes the background
		// color.
		if (horizontalNodeMargin == 0 && verticalNodeMargin == 0) {
			/*
			 * No margins: draw the arrow in the cue background color.
			 */
			graphics.setColor(bkgColor);
		}
		else {
			/*
			 * Fill with background color so arrow is visible over the node/label outline.
			 */
			graphics.setColor(bkgColor);
			graphics.fillRect(cueX, cueY, squareSize, squareHeight);

			/*
			 * Set arrow color.
			 */
			graphics.setColor(color);
		}
		int arrowTipX = cueX + squareSize - 2;
		int arrowTailX = cueX + 1;
		graphics.drawLine(arrowTailX, my, arrowTipX, my);
		graphics.drawLine(arrowTipX, my, arrowTipX - 2, my - 2);
		graphics.drawLine(arrowTipX, my, arrowTipX - 2, my + 2);
	}

	protected void paintPlusMinus(PainterData pd)
	{
		Rectangle rect = pd.cueRect;
		int flags = pd.flags;

		Color color = resolveCueColor(pd);
		Color bkgColor = resolveCueBackgroundColor(pd);

		/*
		 * Draw a minus sign, adding the vertical bar for a plus.
		 */
		int cueX = rect.x, cueY = rect.y;
		int squareSize = rect.width, squareHeight = rect.height;
		int mx = cueX + squareSize/2, my = cueY + squareHeight/2;

		if (horizontalNodeMargin == 0 && verticalNodeMargin == 0) {
			/*
			 * No margins: draw the sign in the cue background color.
			 */
			graphics.setColor(bkgColor);
		}
		else {
			/*
			 * Fill with background color so the sign is visible over the node/label outline.
			 */
			graphics.setColor(bkgColor);
			graphics.fillRect(cueX, cueY, squareSize, squareHeight);

			/*
			 * Set sign color.
			 */
			graphics.setColor(color);
		}
		graphics.drawLine(cueX + 1, my,
				cueX + squareSize - 2, my);
		// Flag 2 adds the vertical bar, turning the minus sign into a plus.
		if ((flags & NODE_COLLAPSED) != 0) {
			graphics.drawLine(mx, cueY + 1, mx,
					cueY + squareHeight - 2);
		}
	}

	/**
	 * Draw title or status message.
	 */
	protected void paintCaption()
	{
		graphics.setFont(font);
		FontMetrics titleMetrics = graphics.getFontMetrics();
		int titleAscent = titleMetrics.getAscent();
		int titleDescent = titleMetrics.getDescent();
		int horizontal = 0;
		int vertical = 0;

		/*
		 * Compute title position based on the caption location parameter.
		 */
		switch(captionLocation / 3)
		{
		case 0: vertical = CAPTION_MARGIN + titleAscent; break;
		case 1: vertical = (areaHeight + titleAscent - titleDescent)/2; break;
		case 2: vertical = areaHeight - CAPTION_MARGIN - titleDescent; break;
		}

		switch(captionLocation % 3)
		{
		case 0: horizontal = CAPTION_MARGIN; break;
		case 1: horizontal = (areaWidth - titleMetrics.stringWidth(caption)) / 2; break;
		case 2: horizontal = areaWidth - CAPTION_MARGIN - titleMetrics.stringWidth(caption); break;
		}

		graphics.setColor(captionColor);
		graphics.drawString(caption, horizontal, vertical);
	}

	private Color resolveCueBackgroundColor(PainterData pd)
	{
		/*
		 * Resolve background color to use for cues.
		 */
		Color color = pd.nodeData.getCueBackgroundColor();
		if (color == null) {
			color = (cueBackgroundColor == null) ? baseColor : cueBackgroundColor;
		}

		return color;
	}

	private Color resolveCueColor(PainterData pd)
	{
		/*
		 * Resolve foreground color to use for cues.
		 */
		Color color = pd.nodeData.getCueColor();
		if (color == null) {
			color = (cueColor == null) ? resolveNodeColor(pd) : cueColor;
		}

		return color;
	}

	private Color resolveTextColor(PainterData pd)
	{
		Color color = pd.nodeData.getTextColor();
		if (color == null) {
			color = textColor;
		}

		return color;
	}

	private Color resolveNodeColor(PainterData pd)
	{
		Color color = pd.nodeData.getNodeColor();
		if (color == null) {
			color = (pd.flags & NODE_ROOT) != 0 ? rootNodeColor : nodeColor;
		}

		return color;
	}

	protected void paintWafer(PainterData pd)
	{
		/*
		 * Diameter scales with the quantity value.
		 */
		NodeData nd = pd.nodeData;
		Rectangle hl = pd.rect;
		// The quantity value scales the diameter up to 80 pixels, so 0.5 gives 40. Values of 0 or
		// below draw nothing.
		int diameter = (int)(MAX_WAFER_DIAMETER*nd.getQuantityValue());
		if (diameter > 0) {
			/*
			 * Fill a circle centered on the top edge of the node.
			 */
			int radius = diameter/2;
			int oval_center = hl.x + hl.width/2;
			int ovalLeft = oval_center - radius;
			// The circle's centre lies on the node's top edge, so half of it rises above the node.
			int ovalTop = hl.y - radius;

			Color color = nd.getQuantityColor();
			if (color == null) {
				color = quantityColor;
			}
			graphics.setColor(color);
			graphics.fillOval(ovalLeft, ovalTop, diameter, diameter);

			/*
			 * Outline the circle.
			 */
			graphics.setColor(quantityOutlineColor);
			prepareOutline();

			graphics.drawOval(ovalLeft, ovalTop, diameter, diameter);

			restoreOutline();
		}
	}

	protected void paintRootMarker(PainterData pd)
	{
		Rectangle hl = pd.rect;

		Color color = pd.nodeData.getNodeColor();
		if (color == null) {
			color = rootNodeColor;
		}

		graphics.setColor(color);
		graphics.fillRect(hl.x, hl.y, hl.width, hl.height);
	}

	/**
	 * Draw the label backdrop and text of a node.
	 */
	protected void paintNodeLabel(PainterData pd)
	{
		/*
		 * Draw a backdrop box in the node color.
		 */
		if ((styleFlags & STYLE_TEXT_RECT) != 0) {
			Rectangle bk = pd.hitArea;
			Color color = pd.nodeData.getNodeColor();
			if (color == null) {
				color = (pd.flags & NODE_ROOT) != 0 ? rootNodeColor : nodeColor;
			}
			graphics.setColor(color);
			int bx = bk.x, by = bk.y;
			int bwidth = bk.width, bheight = bk.height;
			graphics.fillRect(bx, by, bwidth, bheight);
			
			/*
			 * Check for clone node.
			 */
			boolean clone =
					(styleFlags & STYLE_DUPLICATION) != 0 &&
					(pd.flags & NODE_CLONE) != 0;

			if (clone) {
				/*
				 * Draw a double line border around the rectangle.
				 */
				graphics.setColor(cloneBorderColor);
				graphics.drawRect(bx, by, bwidth - 1, bheight - 1);
				graphics.drawRect(bx + 1, by + 1, bwidth - 3, bheight - 3);
			}
		}

		/*
		 * Set the text color and draw the text.
		 */
		String label = pd.labelText;
		if ((styleFlags & STYLE_TEXT) != 0 && label != null) {
			Color color = pd.nodeData.getTextColor();
			if (color == null) {
				color = textColor;
			}
			graphics.setColor(color);
			graphics.drawString(label, pd.textX, pd.textY);
		}
	}

	protected void paintThermometer(PainterData pd)
	{
		/*
		 * Draw a thermometer with thick line indicating a node's quantity
		 * value.
		 */
		Rectangle bk = pd.hitArea;
		Rectangle hl = pd.rect;
		NodeData nd = pd.nodeData;

		int left = hl.x;
		int y = bk.y + bk.height -  LABEL_TEXT_OFFSET;
		int width = hl.width - 4;

		/*
		 * Draw gauge box.
		 */
		graphics.setColor(resolveNodeColor(pd));
		graphics.drawRect(left, y - 2, hl.width - 1, 6);

		/*
		 * Draw empty thermometer.
		 */
		graphics.setColor(baseColor);
		graphics.fillRect(left + 1, y - 1, width + 2, 5);
	
		Color color = nd.getQuantityColor();
		if (color == null) {
			color = quantityColor;
		}

		graphics.setColor(color);
		// The fill length is the quantity value times the inner width. For example, 0.25 of 96
		// gives 24. A zero length draws nothing.
		int length = (int)(nd.getQuantityValue() * width);
		if (length > 0) {
			graphics.fillRect(left + 2, y, length, 3);
		}
	}

	protected void paintNodeArea(PainterData pd)
	{
		int x_radius = pd.xradius;
		int y_radius = pd.yradius;
		int left, top;
		int width, height;

		left = pd.mid_x - x_radius;
		top = pd.mid_y - y_radius;
		width = x_radius * 2;
		height = y_radius * 2;

		graphics.setColor(baseColor);
		graphics.fillOval(left, top, width, height);
		
		graphics.setColor(Color.black);
		graphics.drawOval(left, top, width, height);
	}

	protected void paintNode(PainterData pd)
	{
		NodeData nd = pd.nodeData;
		int flags = pd.flags;

		// When style bit 0x2000 is clear, no node content is drawn at all.
		if ((styleFlags & STYLE_NODES) == 0) {
			return;
		}

		boolean hasIcon = (pd.icon != null);
		boolean hasStatus = (styleFlags & STYLE_STATUS_AREA) != 0;
		boolean hasAltIcon = (pd.altIcon != null);
		boolean altIconBackground = (hasAltIcon &&
				(styleFlags & STYLE_BACKGROUND) != 0);
		boolean hasQuantity = (styleFlags & STYLE_QUANTITY) != 0;
		boolean highlighted = (flags & NODE_HIGHLIGHTED) != 0;
		boolean duplicated = (styleFlags & STYLE_DUPLICATION) != 0 &&
			((flags & NODE_HIGHLIGHTED_CLONE) != 0);
		boolean singleSized = (verticalNodeMargin == 0 && horizontalNodeMargin == 0);
		boolean root = (flags & NODE_ROOT) != 0;
		boolean withText = (flags & NODE_PAINTABLE) != 0;
		boolean surrogateCue = pd.surrogateCue;
		boolean plusMinus = ((styleFlags & STYLE_PLUS_MINUS) != 0 &&
				(flags & NODE_LEAF) == 0) ||
				((styleFlags & STYLE_SURROGATE_CUE) != 0 && surrogateCue);
		int x = pd.x;
		int y = pd.y;


		/*
		 * if requested, paint the bounds for each node.
		 */
		if (showNodeArea) {
			if (withText) {
				paintNodeArea(pd);
			}
		}

		/*
		 * Set up text and background rectangles.
		 */
		Rectangle hl = pd.rect;
		int left = hl.x, top = hl.y, width = hl.width, height = hl.height;
		Rectangle bk = pd.hitArea;
		int bkLeft = bk.x, bkTop = bk.y, bkWidth = bk.width, bkHeight = bk.height;

		/*
		 * Draw quantity
		 */
		if (withText && hasQuantity && quantityStyle == WAFER) {
			paintWafer(pd);
		}

		/*
		 * Node color used to fill the alternate icon area.
		 */
		Color color = resolveNodeColor(pd);

		boolean selected = (styleFlags & STYLE_SELECTION) != 0 &&
			(flags & NODE_SELECTED) != 0;

		if (!withText && (styleFlags & STYLE_TINY_NODES) != 0) {
			paintTinyNode(pd);
		}

		if (root && !withText) {
			/*
			 * Fill roots that are small dots with node color.
			 */
			paintRootMarker(pd);
		}

		// Order matters: the label fill goes first, then the status box, icon, thermometer,
		// alternate icon and cue, so later items paint over the label.
		if (withText) {
			paintNodeLabel(pd);

			if (hasIcon || hasStatus) {

				int statusX = pd.statusX, statusWidth = pd.statusWidth;
				int quantityHeight = pd.quantityHeight;

				/*
				 * Draw an edge marker around the status box.
				 */
				graphics.setColor(baseColor);
				graphics.drawRect(statusX - 1, bkTop - 1, statusWidth + 1, bkHeight + 1 - quantityHeight);

				/*
				 * Fill the status box.
				 */
				graphics.setColor(resolveStatusColor(pd));
				graphics.fillRect(statusX, bkTop, statusWidth, bkHeight - quantityHeight);
			}

			/*
			 * Draw icon.
			 */
			if (hasIcon) {
				graphics.drawImage(pd.icon, pd.iconX, pd.iconY, pd.iconWidth, pd.iconHeight, client);
			}

			/*
			 * Draw a thermometer if needed.
			 */
			if (hasQuantity && quantityStyle == THERMOMETER) {
				paintThermometer(pd);
			}

			if (hasAltIcon) {
				/*
				 * Draw a fill box behind the alternate icon using node color.
				 */
				int altIconX = pd.altIconX, altIconY = pd.altIconY;
				if (altIconBackground) {
					int altIconHeight = pd.altIconHeight;
					graphics.setColor(baseColor);
					graphics.drawLine(left, altIconY - 1, left + width, altIconY - 1);
					graphics.setColor(color);
					graphics.fillRect(left, altIconY, width, altIconHeight);
				}

				graphics.drawImage(pd.altIcon, altIconX, altIconY,
						pd.altIconWidth, pd.altIconHeight, client);
			}

			Color textColor = resolveTextColor(pd);

			/*
			 * Draw the surrogate or plus/minus cue.
			 */
			if (plusMinus) {
				if (surrogateCue) {
					paintSurrogateCue(pd);
				} else {
					paintPlusMinus(pd);
				}
			}
		}

		if ((styleFlags & STYLE_SPOTLIGHTS) != 0) {
			/*
			 * draw the spotlight around the dot or box.
			 */
			boolean spotlighted = (flags & NODE_SPOTLIGHTED) != 0;
			if (spotlighted || (flags & NODE_SPOTLIGHTED_CHILDREN) != 0) {
				paintSpotlight(pd, spotlighted);
			}
		}
		// A selection border replaces the backdrop box, so both are never drawn together.
		if (selected) {
			paintSelectionBorder(pd);
		} else if ((styleFlags & STYLE_TEXT_RECT) != 0) {
			paintBackdrop(pd);
		}

		/*
		 * Draw a highlight outline around the node.
		 */
		if ((styleFlags & STYLE_HIGHLIGHTING) != 0 &&
				(highlighted || duplicated)) {
			paintHighlight(pd);
		}
	}

	/**
	 * Holds duplicated and spotlighted nodes out of their natural layers
	 * so they are painted last.
	 */
	void addNodeToLayer(PainterData pd)
	{
		int flags = pd.flags;

		// Highlighted nodes, flag 8, always stay in their normal layer even if they are also
		// duplicated or spotlighted.
		if ((flags & NODE_HIGHLIGHTED) != 0) {
			super.addNodeToLayer(pd);
		}
		else if ((flags & NODE_HIGHLIGHTED_CLONE) != 0){
			cacheNode(pd);
			duplicatedNodes.addElement(pd);
		}
		else if ((flags & 0xa0) != 0) {
			cacheNode(pd);
			spotlightedNodes.addElement(pd);
		}
		else {
			super.addNodeToLayer(pd);
		}
	}

	void loadNodeIcon(PainterData pd, int maxIconSize)
	{
		/*
		 * Set iconWidth and iconHeight to 0 in case there is no icon.
		 */
		int flags = pd.flags;
		Image imageToDraw = selectNodeIcon(pd.nodeData,
			(flags & NODE_SELECTED) != 0, (flags & NODE_COLLAPSED) == 0);
		int iconWidth = 0;
		int iconHeight = 0;

		if (!imageDelays) {
			imageToDraw = convertImage(imageToDraw);
		}

		/*
		 * If there is an image, use the real image size,
		 * but clip it to fit in the assigned icon box.
		 */
		if (imageToDraw != null) {
			iconWidth = imageToDraw.getWidth(client);
			iconHeight = imageToDraw.getHeight(client);

			/*
			 * Don't let icon be larger than the box size less 2.
			 */
			if (iconWidth > maxIconSize - 2 ||
			iconHeight > maxIconSize - 2) {
				iconWidth = iconHeight = maxIconSize - 2;
			}
		}

		pd.icon = imageToDraw;
		pd.iconWidth = iconWidth;
		pd.iconHeight = iconHeight;
	}

	/**
	 * Builds a polygon outline only for spotlighted nodes, or for nodes whose alternate icon
	 * sticks out without the 0x40 style. Otherwise pd.shape is left unchanged, and rectangle
	 * drawing applies when it is null.
	 */
	void buildNodeShape(PainterData pd)
	{
		int flags = pd.flags;
		boolean spotlighted = (flags & 0xa0) != 0 &&
			(styleFlags & STYLE_SPOTLIGHTS) != 0;
		boolean hasAltIcon = pd.altIcon != null;
		boolean altIconBackground =
				hasAltIcon && (styleFlags & STYLE_BACKGROUND) != 0;
		if (!spotlighted && (!hasAltIcon || altIconBackground)) {
			return;
		}

		/*
		 * Need to set the node outline vertical boundaries.
		 */
		int altIconX = pd.altIconX;
		int altIconWidth = pd.altIconWidth;

		Rectangle nr = pd.rect;
		Rectangle tr = pd.hitArea;
		int leftx = nr.x;
		int boxTop = nr.y;
		int boxWidth = nr.width;
		int boxHeight = nr.height;
		int labelTop = tr.y;
		int textHeight = tr.height;
		int boxLeft = nr.x;
		int boxRight = leftx + boxWidth - 1;
		int altIconLeft = altIconX;
		int altIconRight = altIconX + altIconWidth - 1;
		// When the box is no wider than the alternate icon, the step between the label and the
		// icon turns the other way. The thin flag used by the border painters tests the same
		// condition.
		boolean thin = boxWidth <= altIconWidth;
		int direction = thin ? 1 : -1;
		int orientationSign = (nodeArrangement == HORIZ_TOP) ? 1 : -1;

		int[] tx = null, ty = null;

		int lowerBound, upperBound, extraBound;
		if (hasAltIcon && nodeArrangement != HORIZ_TOP) {
			lowerBound = labelTop + textHeight - 1;
			upperBound = labelTop - 1;
			extraBound = boxTop;
		}
		else {
			lowerBound = labelTop;
			upperBound = labelTop + textHeight;
			extraBound = boxTop + boxHeight - 1;
		}

		if (spotlighted) {
			/*
			 * Outline with a cue pointing to the left.
			 */
			int halfHeight = (textHeight + 1)/2 - 1;
			int tipY = labelTop + halfHeight;
			int leftTip = leftx - halfHeight - 1;

			if (altIconBackground) {
				tx = new int[] { boxLeft - 1, boxRight, boxRight, boxLeft, boxLeft, leftTip };
				ty = new int[] { lowerBound, lowerBound, extraBound, extraBound, upperBound, tipY };
			}
			else if (hasAltIcon) {
				int pos = upperBound + direction*orientationSign;
				tx = new int[] { boxLeft - 1, boxRight, boxRight,
					altIconRight, altIconRight,
						altIconLeft, altIconLeft,
							boxLeft + direction, leftTip };
				ty = new int[] { lowerBound, lowerBound, pos, pos,
					extraBound, extraBound, pos, pos,
						tipY };
			}
			else {
				tx = new int[] { boxLeft - 1, boxRight, boxRight, boxLeft - 1, leftTip };
				ty = new int[] { lowerBound, lowerBound, extraBound, extraBound, tipY };
			}
		}
		else if (hasAltIcon) {
			/*
			 * Outline the node together with its alternate icon area.
			 */
			int pos = upperBound + direction*orientationSign;
			tx = new int[] { boxLeft, boxRight, boxRight,
					altIconRight, altIconRight, altIconLeft, altIconLeft, boxLeft };
			ty = new int[] { lowerBound, lowerBound, pos, pos, extraBound, extraBound, pos, pos };
		}

		if (tx != null) {
			pd.shape = new Polygon(tx, ty, tx.length);
		}
	}

	/**
	 * Offsets each polygon vertex outward by a fixed direction table, which is chosen by vertex
	 * count: 5, 6, 8, and any other count uses the 9-entry table. The output arrays need at least
	 * pointPairs entries. Counts above 9 would overrun the tables.
	 */
	void computeShapeOffsets(
			int[] x1ary, int[] y1ary,
			int pointPairs,
			int[] x2ary, int[] y2ary,
			int negativeSize, int positiveSize,
			boolean thin)
	{
		int[] tx = null;
		int[] ty = null;
		if (pointPairs == 5) {
			tx = pentagonDeltaX;
			ty = pentagonDeltaY;
		}
		else if (pointPairs == 6) {
			tx = hexagonDeltaX;
			ty = hexagonDeltaY;
		}
		else if (pointPairs == 8) {
			if (thin) {
				tx = octagonAltDeltaX;
				ty = octagonAltDeltaY;
			}
			else {
				tx = octagonDeltaX;
				ty = octagonDeltaY;
			}
		}
		else {
			if (thin) {
				tx = nonagonAltDeltaX;
				ty = nonagonAltDeltaY;
			}
			else {
				tx = nonagonDeltaX;
				ty = nonagonDeltaY;
			}
		}

		boolean vertflip = false;
		// For 6 and 8 points with nodeArrangement 1, the shape is mirrored vertically, so the y
		// directions are negated.
		if (pointPairs > 5 && nodeArrangement == HORIZ_BOTTOM) {
			vertflip = true;
		}

		if (negativeSize == positiveSize) {
			/*
			 * Common case of a uniform offset.
			 */
			if (vertflip) {
				for (int i = 0; i < pointPairs; i++) {
					x2ary[i] = x1ary[i] + negativeSize*tx[i];
					y2ary[i] = y1ary[i] - negativeSize*ty[i];
				}
			}
			else {
				for (int i = 0; i < pointPairs; i++) {
					x2ary[i] = x1ary[i] + negativeSize*tx[i];
					y2ary[i] = y1ary[i] + negativeSize*ty[i];
				}
			}
		}
		else {
			/*
			 * Positive directions use positiveSize, the others negativeSize.
			 */
			for (int i = 0; i < pointPairs; i++) {
				int xd = tx[i], yd = ty[i];
				if (vertflip) {
					yd = -yd;
				}
				// With unequal sizes, positive directions scale by positiveSize and zero or
				// negative directions scale by negativeSize. A zero direction stays zero either
				// way.
				if (xd > 0) { xd *= positiveSize; }
				else { xd *= negativeSize; }
				if (yd > 0) { yd *= positiveSize; }
				else { yd *= negativeSize; }
				x2ary[i] = x1ary[i] + xd;
				y2ary[i] = y1ary[i] + yd;
			}
		}
	}

	/**
	 * Computes the label, icon, status, cue and outline geometry of a node.
	 */
	protected void calculatePainterData(PainterData pd)
	{
		int flags = pd.flags;
		boolean withText = (flags & NODE_PAINTABLE) != 0;
		if (withText) {

			// The label box height is the base node size plus the vertical padding above and
			// below. For example, a base of 16 with padding 2 gives 20.
			int nodeBaseSize = super.lineHeight + verticalPadding*2;
			NodeData nd = pd.nodeData;

			int iconWidth = 0, iconHeight = 0;
			int iconArea = 0;

			boolean hasIcon = (styleFlags & STYLE_ICONS) != 0;
			if (hasIcon) {
				loadNodeIcon(pd, nodeBaseSize);
				hasIcon = pd.icon != null;
				if (hasIcon) {
					iconWidth = pd.iconWidth;
					iconHeight = pd.iconHeight;
					iconArea = nodeBaseSize;
				}
			}
			boolean hasStatus = (styleFlags & STYLE_STATUS_AREA) != 0;
			if (hasStatus) {
				/*
				 * All nodes with status have some area to reserve for rendering.
				 */
				iconArea = Math.max(iconArea, nodeStatusWidth);
			}
			pd.statusWidth = iconArea;

			int altIconWidth = 0;
			int altIconHeight = 0;
			int altIconShift = 0;
			boolean hasAltIcon = false;
			if ((styleFlags & STYLE_THUMBNAILS) != 0) {
				loadThumbnail(pd, nodeBaseSize);
				hasAltIcon = pd.altIcon != null;
				altIconWidth = pd.altIconWidth;
				altIconHeight = pd.altIconHeight;
				// The alternate icon shifts the label by half its height. For example, a height of
				// 16 moves the label 8 pixels down when nodeArrangement is 1, and 8 pixels up when
				// nodeArrangement is 0.
				altIconShift = altIconHeight/2;
				if (nodeArrangement == HORIZ_TOP) {
					altIconShift = -altIconShift;
				}
			}

			// The available width is twice the x radius, less the icon and status area, plus 10.
			// For example, xradius 50 with a 24-pixel status area gives 100 - 24 + 10 = 86. It is
			// clamped to 0 below.
			int availableWidth = (pd.xradius * 2) - iconArea + 10;
			/*
			 * Reduce the available space by the status and icon separator.
			 */
			if (hasIcon || hasStatus) { availableWidth -= 1; }

			if (availableWidth < 0) { availableWidth = 0; }

			String text = (textToDisplay == DISPLAY_TEXT) ? nd.getText() : nd.getText2();

			if (text == null) { text = ""; }

			int labelWidth;
			int boundsX, boundsY, justify;
			int textX, textY;

			int horizontalTextPad = TEXT_PADDING;

			boolean rolledOut = (styleFlags & STYLE_ROLLOUT_LABELS) != 0 &&
					(flags & NODE_HIGHLIGHTED) != 0;

			if (textSizeMode == FIT_TO_NODE_AREA) {
				labelWidth = availableWidth;
			}
			else if (textSizeMode == UP_TO_MAX_CHARS) {
				// In textSizeMode 0 the text is cut to maxChars unless the label is rolled out,
				// so a rolled-out label shows its full text.
				if (!rolledOut && text.length() > maxChars) {
					text = text.substring(0, maxChars);
				}
				labelWidth = maxChars*maxCharAdvance + horizontalPadding*2;
				horizontalTextPad = horizontalPadding;
			}
			else if (textSizeMode == EXACTLY_N_CHARS) {
				labelWidth = nChars*nCharWidth + horizontalPadding*2;
				horizontalTextPad = horizontalPadding;
			}
			else {
				labelWidth = hasAltIcon ? altIconWidth : availableWidth;
			}

			int containedTextWidth = fontMetrics.stringWidth(text);
			int reservedTextWidth = containedTextWidth + 2 * horizontalTextPad;

			boolean singleSized =
					(verticalNodeMargin == 0 && horizontalNodeMargin == 0);
			if (rolledOut) {
				if (labelAlignment == ALIGN_CENTER) {
					reservedTextWidth = containedTextWidth + 2*horizontalPadding;
				}
				else {
					reservedTextWidth = containedTextWidth + horizontalTextPad + horizontalPadding;
				}
			} else {
				if (reservedTextWidth <= labelWidth) {
					/*
					 * Text fits so limit label box size to text box size.
					 */
					if (labelAlignment == ALIGN_CENTER) {
						reservedTextWidth = Math.min(containedTextWidth + 2*horizontalPadding, labelWidth);
					}
					else {
						reservedTextWidth = Math.min(containedTextWidth + horizontalTextPad + horizontalPadding, labelWidth);
					}
				}
				else {
					/*
					 * Text is too long to fit into allocated space.
					 * Drop characters from the end until it fits.
					 */
					char[] chars = text.toCharArray();
					int length;
					// Drops characters from the end, subtracting each glyph width from the
					// reserved width, until the width fits labelWidth or no characters remain.
					// Kerning is ignored, so the result is an estimate built from per-character
					// widths.
					for (length = chars.length; length > 0 && reservedTextWidth > labelWidth;) {
						reservedTextWidth -= fontMetrics.charWidth(chars[--length]);
					}
					text = text.substring(0, length);
					// Derives the contained width back from the trimmed reserved width. For
					// example, reserved 120 with a pad of 4 on each side gives 112.
					containedTextWidth = reservedTextWidth - 2*horizontalTextPad;
				}
			}

			// In textSizeMode 1 the label keeps its fixed column width even when the text is shorter,
			// unless the label is rolled out.
			if (textSizeMode == EXACTLY_N_CHARS && !rolledOut) {
				reservedTextWidth = labelWidth;
			}

			/*
			 * Keep a minimum label width.
			 */
			if (reservedTextWidth < 8) {
				reservedTextWidth = 8;
			}

			int spotlightExtent = 0;

			/*
			 * Reserve room for the cue box.
			 */
			if (singleSized && (flags & NODE_LEAF) == 0) {
				reservedTextWidth += LABEL_INDENT;
			}
			int boxWidth = reservedTextWidth + spotlightExtent;

			/*
			 * Make sure the alternate icon fits.
			 */
			if ((styleFlags & STYLE_BACKGROUND) != 0 &&
					boxWidth < altIconWidth) {
				boxWidth = altIconWidth;
			}

			// Centres the label box of nodeBaseSize height on the node's y, offset by the
			// alternate icon shift.
			boundsY = pd.y - nodeBaseSize/2 + altIconShift;

			justify = pd.x;

			int indicatorSpace = 0;
			if (hasIcon || hasStatus) { indicatorSpace = iconArea + 1; }

			/*
			 * text offset vertically based on font and x
			 * based on alignment constraints.
			 */
			textY = boundsY + ascent + verticalPadding;
			if (labelAlignment == ALIGN_CENTER) {
				if (indicatorSpace > 0) {
					if (statusAndIconLocation == LEFT) {
						justify += indicatorSpace/2;
					}
					else {
						justify -= indicatorSpace/2;
					}
				}
				// With centre alignment the label is centred on x, shifted by half the indicator
				// space so that label plus status stays centred as a whole.
				boundsX = justify - boxWidth/2;
				textX = justify - containedTextWidth/2 + spotlightExtent/2;
			} else if (labelAlignment == ALIGN_LEFT) {
				justify -= LABEL_INDENT;
				int shift = 0;
				if (statusAndIconLocation == LEFT) { shift = indicatorSpace; }
				boundsX = justify + shift;
				textX = boundsX + horizontalTextPad + spotlightExtent;
			} else {
				int justifyOffset = LABEL_INDENT;
				int shift = 0;
				if (statusAndIconLocation == RIGHT) {
					shift = indicatorSpace;
				}
				// With right alignment the box ends LABEL_INDENT pixels to the right of x. The
				// indicator space is taken from the left when status sits on the right.
				boundsX = justify - boxWidth + justifyOffset - shift;
				textX = boundsX + boxWidth - containedTextWidth - horizontalTextPad;
			}

			pd.hitArea.setBounds(boundsX, boundsY, boxWidth, nodeBaseSize);
			pd.labelText = text;
			pd.textX = textX;
			pd.textY = textY;

			/*
			 * Cue box at the right end of the label.
			 */
			boolean surrogateCue =
					((flags & NODE_LEAF) != 0 && nd.isSurrogate());

			pd.surrogateCue = surrogateCue;

			if ((flags & NODE_LEAF) == 0 || surrogateCue) {
				if (singleSized) {
					// Cue box for margin-free nodes. It is 7 x 7, vertically centred, and its
					// right edge sits 2 pixels inside the label box.
					pd.cueRect.setBounds(boundsX + boxWidth - 9,
						boundsY + nodeBaseSize/2 - 3, 7, 7);
				}
				else {
					// With margins the cue box sits in the bottom-right corner, 1 pixel inside the
					// edges.
					pd.cueRect.setBounds(boundsX + boxWidth - 8, boundsY + nodeBaseSize - 8,
										7, 7);
				}
			}

			int quantityHeight = 0;
			if ((styleFlags & STYLE_QUANTITY) != 0 && quantityStyle == THERMOMETER) {
				quantityHeight = 6;
			}

			/*
			 * Initialize form rectangle and status area.
			 */
			int boxX = boundsX;
			int statusX = 0;

			if (hasIcon || hasStatus) {
				if (statusAndIconLocation == LEFT) {
					// With status on the left, the node rectangle starts indicatorSpace pixels
					// before the label. The status area starts at that same x.
					boxX -= indicatorSpace;
					statusX = boxX;
				}
				else { /* RIGHT */
					// With status on the right, the status area starts one pixel past the label
					// end, leaving room for the separator.
					statusX = boundsX + boxWidth + 1;
				}
				pd.statusX = statusX;
			}

			int boxTop = boundsY;
			int nodeBoxHeight = nodeBaseSize + quantityHeight;

			int formWidth = boxWidth + indicatorSpace;

			int iconX = 0;
			int iconY = 0;
			if (hasIcon) {
				if (iconAlignment == ALIGN_CENTER) {
					iconX = statusX + (iconArea - iconWidth)/2;
				}
				else if (iconAlignment == ALIGN_LEFT) {
					iconX = statusX + 1;
				}
				else {
					iconX = statusX + (iconArea - iconWidth) - 1;
				}
				iconY = boundsY + (nodeBaseSize - iconHeight)/2;
			}
			pd.iconX = iconX;
			pd.iconY = iconY;

			/*
			 * Extend the node by the alternate icon height.
			 */
			int alty = 0, altx = 0;
			if (hasAltIcon) {
				// The node grows by the alternate icon height plus a 1-pixel separator. The icon
				// goes above when nodeArrangement is 1, otherwise below the label and the quantity
				// bar.
				nodeBoxHeight += altIconHeight + 1;
				altx = boxX + formWidth/2 - altIconWidth/2;
				if (nodeArrangement == HORIZ_BOTTOM) {
					/* alternate icon above */
					boxTop -= altIconHeight + 1;
					alty = boxTop;
				}
				else {
					/* alternate icon below */
					alty = boxTop + nodeBaseSize + quantityHeight + 1;
				}
			}

			pd.rect.setBounds(boxX, boxTop, formWidth, nodeBoxHeight);

			/*
			 * Set height of background behind indicator
			 * to include quantity data area.
			 */
			pd.quantityHeight = quantityHeight;
			// The label background is extended over the thermometer so that the status box and
			// backdrop cover it. It must run after the cue and icon placement, which use the
			// unextended height.
			pd.hitArea.height += quantityHeight;

			pd.altIconX = altx;
			pd.altIconY = alty;

			// Must run last, because the shape is built from the final rect, labelRect and
			// alternate icon position.
			buildNodeShape(pd);
		}
		else {

			int x = pd.x;
			int y = pd.y;

			// Root dots get an 8 x 8 area, which also serves as the label rectangle. Other dots
			// get a 5 x 5 area centred on the point.
			if ((flags & NODE_ROOT) != 0) {
				/*
				 * Extra size for root markers.
				 */
				pd.rect.setBounds(x - 4, y - 4, 8, 8);
				pd.hitArea.setBounds(pd.rect);
			}
			else {
				/*
				 * All non-root nodes use 5 x 5 square areas.
				 */
				pd.rect.setBounds(x - 2, y - 2, 5, 5);
			}
		}
	}

	public boolean shouldPaintNode(Link link, int flags)
	{
		// When tiny nodes are on, every node is repainted. Otherwise only changes that hit the
		// repaint mask are repainted.
		return (styleFlags & STYLE_TINY_NODES) != 0 || (flags & REPAINT_FLAGS_MASK) != 0;
	}

	/**
	 * select icon based on expanded and selected state
	 * and availability of icon images
	 */
	private Image selectNodeIcon(
			NodeData nodeData,
			boolean selected,
			boolean expanded)
	{
		Image expandedIcon;
		// Order of precedence: the expanded icon when expanded, then the selected icon when
		// selected, then the plain icon, which may be null.
		if (expanded && (expandedIcon = nodeData.getExpandedIcon()) != null) {
			return expandedIcon;
		}
		Image selectedIcon;
		if (selected && (selectedIcon = nodeData.getSelectedIcon()) != null) {
			return selectedIcon;
		}
		return nodeData.getIcon();
	}


	private void initNodeLists()
	{
		duplicatedNodes = new Vector();
		spotlightedNodes = new Vector(100);
	}

	public void resetProperties()
	{
		super.resetProperties();

		styleFlags = STYLE_DEFAULT;
		quantityStyle = WAFER;
		setCloneHighlightColor(null);
		setSpotlightColor(null);
		setQuantityColor(null);
		setSelectionColor(null);
		setCloneBorderColor(null);
		setCueColor(null);
		setCueBackgroundColor(null);
		setNodeStatusColor(null);
		setQuantityOutlineColor(null);
		labelAlignment = ALIGN_CENTER;
		// These defaults differ from the constructor's padding values of 10 and 2, and startPaint
		// recomputes the padding from them.
		verticalNodeMargin = 2;
		horizontalNodeMargin = 10;
		iconAlignment = ALIGN_CENTER;
		nodeStatusWidth = 24;
		showNodeArea = false;
		selectionBorderWidth = 2;
		useForTinyNodeColor = USE_NODE_COLOR;
		captionLocation = TOP_LEFT;
		statusAndIconLocation = LEFT;
		backgroundImageLocation = TOP_LEFT_INDENTED;
		backgroundStyle = BACKGROUND_UNIFORM_COLOR;
		backgroundImage = null;
		backgroundImageName = "";
		scaledBackgroundImage = null;

	}

	public StdPainter(SPClient client)
	{
		super(client);
		showNodeArea = false;
		iconAlignment = ALIGN_CENTER;
		nodeStatusWidth = 24;
		backgroundOffsetX = 0;
		backgroundOffsetY = 0;
		horizontalPadding = 10;
		verticalPadding = 2;


		initNodeLists();
	}

	public StdPainter()
	{
		this(null);
	}
}
