/*
 * Paints a graph of nodes and links onto an AWT Graphics and keeps each node's layout for later
 * repainting and hit testing. A pass starts with startPaint, which stores the Graphics and paints
 * the background. Unless the pass repaints from the cache, startPaint also clears the cache and
 * measures the font. doNode, doLine and doArc are then called for each element, and finishPaint
 * ends the pass. doNode gets node data from the client, lays out a label box and an optional
 * thumbnail in a pooled PainterData, and stores it in nodeCache under its Link. Nodes are painted
 * as they are laid out, or all at once from the cache in finishPaint, where the most recent
 * highlighted node is also brought to the front.
 */
package com.taltarix.st;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * Only styling and size fields are serialized; the cache, pool and media tracker are rebuilt by
 * initialize, and the Graphics and font metrics by the next startPaint.
 */
public class MinPainter implements Serializable, Painter {

    /**
     * Supplies node data, link data and background painting, and is the ImageObserver for
     * thumbnails; the no-argument constructor leaves it null, so setClient must be called before
     * any painting.
     */
    SPClient client;
    /**
     * Holds the Graphics from the latest startPaint; all drawing and loadNodeData use it.
     */
    protected transient Graphics graphics;
    /**
     * When true, doNode paints each node as it lays it out; when false, nodes are only cached and
     * finishPaint paints them.
     */
    transient boolean drawImmediately;
    /**
     * True when the pass reuses nodeCache from an earlier pass instead of rebuilding it;
     * startPaint forces it false whenever drawImmediately is true.
     */
    transient boolean fromCache;
    /**
     * PainterData per Link for the nodes laid out in the latest rebuilding pass; it backs
     * repainting and all queries.
     */
    private transient ObjectCache nodeCache;
    private transient BoundedList painterPool;
    /**
     * The most recent highlighted node of the pass, held back by addNodeToLayer and handled in
     * finishPaint; a later highlighted node replaces an earlier one.
     */
    private transient PainterData pendingNode;

    private transient Component component;
    /**
     * Used by convertImage to wait for thumbnails to load; every image goes under tracker ID 0.
     */
    private transient MediaTracker mediaTracker;
    /**
     * When true, thumbnails are used without waiting for them to load, so an image whose size is
     * not yet known is skipped for that layout.
     */
    boolean imageDelays;

    /**
     * Measured from font in startPaint; layoutText and calculatePainterData rely on these values,
     * so a rebuilding startPaint must precede the first doNode.
     */
    transient FontMetrics fontMetrics;
    transient int lineHeight;
    transient int ascent;
    transient int descent;
    transient int nCharWidth;
    transient int maxCharAdvance;

    Color baseColor;
    Color linkColor;
    Color nodeColor;
    Color textColor;
    Color rootNodeColor;
    Color highlightColor;
    Color captionColor;

    Font font;
    Font captionFont;
    private Font defaultFont;

    String caption;
    int areaHeight = 25;
    int areaWidth = 25;
    /**
     * Bit set of STYLE_ constants; each painting step tests its own bit, for example doLine draws
     * nothing without STYLE_LINKS.
     */
    int styleFlags;

    int maxChars; // used if textSizeMode == MinPainter.UP_TO_MAX_CHARS
    int nChars;   // used if textSizeMode == MinPainter.EXACTLY_N_CHARS
    int textSizeMode; // one of UP_TO_MAX_CHARS EXACTLY_N_CHARS FIT_TO_NODE_AREA FIT_TO_THUMBNAIL
    int textToDisplay; // either DISPLAY_TEXT or DISPLAY_TEXT2
    int nodeArrangement; // either HORIZ_TOP or HORIZ_BOTTOM
    /**
     * Compared with the LINK_SHAPE_ constants, whose values 1 and 2 equal ALWAYS_LINES and
     * LINES_IN_MOTION; any other value, such as ALWAYS_CURVES, allows arcs.
     */
    private int linkShape;
    static final int LINK_SHAPE_LINES = 1; // always draw lines
    // use lines while drawing immediately, otherwise use curves
    static final int LINK_SHAPE_IN_MOTION = 1 << 1;

    /**
     * Covers bits 0x1 and 0x8, the flags tested on their own in paintNode and addNodeToLayer. A node
     * with either bit set is painted and brought to the front.
     */
    private static final int ACTIVE_FLAGS_MASK = 9;
    static final int TEXT_FLAGS_MASK = 10;
    static final int SHAPE_FLAG_BIT = (1 << 2);

    public static final int DISPLAY_TEXT2 = 1;
    public static final int DISPLAY_TEXT = 0;
    public static final int FIT_TO_THUMBNAIL = 3;
    public static final int EXACTLY_N_CHARS = 1;
    public static final int UP_TO_MAX_CHARS = 0;
    public static final int FIT_TO_NODE_AREA = 2;
    public static final int HORIZ_BOTTOM = 1;
    public static final int HORIZ_TOP = 0;
    public static final int LINES_IN_MOTION = 2;
    public static final int ALWAYS_LINES = 1;
    public static final int ALWAYS_CURVES = 0;

    public static final int STYLE_ALL = 0x7FFFFFFF;
    /**
     * Adds up to 0xA411: text, text rectangles, nodes, highlighting and links, with thumbnails and
     * the background rectangle left off.
     */
    public static final int STYLE_MIN_DEFAULT = MinPainter.STYLE_TEXT | MinPainter.STYLE_TEXT_RECT
        		| MinPainter.STYLE_NODES | MinPainter.STYLE_HIGHLIGHTING | MinPainter.STYLE_LINKS;

    public static final int STYLE_TEXT_RECT = 0x8000; // show label text rect
    public static final int STYLE_NODES = 0x2000; // paint nodes
    public static final int STYLE_HIGHLIGHTING = 0x400;
    public static final int STYLE_BACKGROUND = 0x40;
    public static final int STYLE_LINKS = 0x10;
    public static final int STYLE_THUMBNAILS = 0x8;
    public static final int STYLE_TEXT = 0x1;

    /**
     * Returns the polygon outline when computeShape built one, otherwise the cached node rectangle
     * itself rather than a copy; null for links with no cached entry.
     */
    public Shape getNodeShape(Link l) {
        PainterData pd = getPainterData(l);
        if (pd == null) {
            return null;
        }
        if (pd.shape != null) {
            return pd.shape;
        }
        return pd.rect;
    }

    void loadNodeData(PainterData pd) {
        // Fetches NodeData again from the client, so a repaint picks up current colors and text
        // while the stored layout stays as last computed.
        pd.nodeData = client.getNodeData(pd.link, graphics);
    }

    /**
     * Repaints one cached node with fresh node data, without laying it out again; false means the
     * link has no cached entry and nothing was drawn.
     */
    public boolean doNodeCached(Link l) {
        PainterData pd = getPainterData(l);
        if (pd == null) {
            return false;
        }
        loadNodeData(pd);
        paintNode(pd);
        return true;
    }

    public boolean isImageDelays() {
        return imageDelays;
    }

    public void setImageDelays(boolean b) {
        this.imageDelays = b;
    }

    /**
     * initialize runs after the default fields are read, because the cache, pool and media tracker
     * are transient and would otherwise be null; styles, colors and fonts come from the stream.
     */
    private void readObject(ObjectInputStream inputStream)
            throws ClassNotFoundException, IOException {
        inputStream.defaultReadObject();
        initialize();
    }

    /**
     * Gives no arc for LINK_SHAPE_LINES, nor for LINK_SHAPE_IN_MOTION while drawing immediately;
     * otherwise only endpoints more than sqrt(200) apart get one. Example: endpoints 10 apart on
     * each axis give 100 + 100 = 200, which is not greater, so the answer is false.
     */
    public boolean shouldDrawArc(int x1, int y1, int x2, int y2, Link l,
            int linkFlags) {
        // sqrt(200) = 14
        if (linkShape == LINK_SHAPE_LINES) {
            return false;
        }
        else if (linkShape == LINK_SHAPE_IN_MOTION) {
            if (drawImmediately) {
                return false;
            }
        }
        int dx = Math.abs(x1 - x2);
        int dy = Math.abs(y1 - y2);
        return dx*dx + dy*dy > 200;
    }

    public int paintedNodeCount() {
        // Counts every cached entry, including root and active nodes without NODE_PAINTABLE that
        // show no label.
        return nodeCache.size();
    }

    /**
     * Null restores defaultFont; the new font is measured only at the next rebuilding startPaint,
     * so cached layouts keep the old metrics until then.
     */
    public void setFont(Font font) {
        if (font == null) {
            font = defaultFont;
        }
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    public void setLinkColor(Color linkColor) {
        if (linkColor == null) {
            linkColor = Color.gray;
        }
        this.linkColor = linkColor;
    }

    public Color getLinkColor() {
        return linkColor;
    }

    public void setTextColor(Color textColor) {
        if (textColor == null) {
            textColor = Color.yellow;
        }
        this.textColor = textColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setNodeColor(Color nodeColor) {
        if (nodeColor == null) {
            nodeColor = Color.black;
        }
        this.nodeColor = nodeColor;
    }

    public Color getNodeColor() {
        return nodeColor;
    }

    public void setHighlightColor(Color highlightColor) {
        if (highlightColor == null) {
            highlightColor = Color.red;
        }
        this.highlightColor = highlightColor;
    }

    public Color getHighlightColor() {
        return highlightColor;
    }

    public void setRootNodeColor(Color rootNodeColor) {
        if (rootNodeColor == null) {
            rootNodeColor = Color.red;
        }
        this.rootNodeColor = rootNodeColor;
    }

    public Color getRootNodeColor() {
        return rootNodeColor;
    }

    /**
     * Only used if textSizeMode == MinPainter.UP_TO_MAX_CHARS
     */
    public void setMaxChars(int n) {
        maxChars = n;
    }

    public int getMaxChars() {
        return maxChars;
    }

    /**
     * Only used if textSizeMode == MinPainter.EXACTLY_N_CHARS
     */
    public void setNChars(int n) {
        nChars = n;
    }

    public int getNChars() {
        return nChars;
    }

    public void setTextSizeMode(int i) {
        this.textSizeMode = i;
    }

    public int getTextSizeMode() {
        return textSizeMode;
    }

    public void setTextToDisplay(int i) {
        this.textToDisplay = i;
    }

    public int getTextToDisplay() {
        return textToDisplay;
    }

    public void setNodeArrangement(int i) {
        this.nodeArrangement = i;
    }

    public int getNodeArrangement() {
        return nodeArrangement;
    }

    public void setLinkShape(int i) {
        this.linkShape = i;
    }

    public int getLinkShape() {
        return linkShape;
    }

    /**
     * Stored as baseColor, which also frames label boxes in paintNode; null means white.
     */
    public void setBackgroundColor(Color backgroundColor) {
        if (backgroundColor == null) {
            backgroundColor = Color.white;
        }
        this.baseColor = backgroundColor;
    }

    public Color getBackgroundColor() {
        return baseColor;
    }

    public void setCaption(String s) {
        caption = s;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaptionColor(Color captionColor) {
        if (captionColor == null) {
            captionColor = Color.black;
        }
        this.captionColor = captionColor;
    }

    public Color getCaptionColor() {
        return captionColor;
    }

    public void setCaptionFont(Font font) {
        if (font == null) {
            font = defaultFont;
        }
        this.captionFont = font;
    }

    public Font getCaptionFont() {
        return captionFont;
    }

    public int getStyle() {
        return styleFlags;
    }

    /**
     * True if any bit of feature is set, so a mask with several bits, such as STYLE_ALL, checks
     * for at least one of them.
     */
    public boolean getStyle(int feature) {
        return (styleFlags & feature) != 0;
    }

    public void setStyle(int s) {
        this.styleFlags = s;
    }

    public void setStyle(int feature, boolean value) {
        if (value) {
            styleFlags |= feature;
        }
        else {
            styleFlags &= ~feature;
        }
    }

    public void setHeight(int height) {
        areaHeight = height;
    }

    public void setWidth(int width) {
        areaWidth = width;
    }

    public void setSize(int width, int height) {
        areaWidth = width;
        areaHeight = height;
    }

    public int getHeight() {
        return areaHeight;
    }

    public int getWidth() {
        return areaWidth;
    }

    public boolean sendToBack(Link l) {
        return nodeCache.sendToBack(l);
    }

    public boolean bringToFront(Link l) {
        return nodeCache.bringToFront(l);
    }

    /**
     * Return the rect that encloses the label text.
     */
    public Rectangle getNodeTextArea(Link l) {
        // Returns a copy, so callers cannot move the cached label box; null for uncached nodes and
        // for nodes without NODE_PAINTABLE, roots included.
        PainterData pd = (PainterData) nodeCache.get(l);
        if (pd == null || (pd.flags & NODE_PAINTABLE) == 0) {
            return null;
        }
        return new Rectangle(pd.hitArea);
    }

    /**
     * In a rebuilding pass the held-back highlighted node is moved to the front of the cache and,
     * in immediate mode, painted after all the others so it covers them. Without immediate drawing
     * the whole cache is painted here; a fromCache pass skips the pending-node step.
     */
    public void finishPaint() {
        if (!fromCache && pendingNode != null) {
            nodeCache.bringToFront(pendingNode.link);
            if (drawImmediately) {
                loadNodeData(pendingNode);
                paintNode(pendingNode);
            }
        }
        if (!drawImmediately) {
            paintCachedNodes();
        }
    }

    protected void paintCaption() {
        graphics.setFont(captionFont);
        graphics.setColor(captionColor);
        // Drawn at a fixed spot near the top left in captionFont; startPaint sets the node font
        // back afterwards.
        graphics.drawString(caption, 18, 28);
    }

    void paintBackground() {
        fillBackground();
        // The background color is filled first so the client's background drawing lies on top of
        // it.
        client.addBackground(graphics);
    }

    void fillBackground() {
        graphics.setColor(baseColor);
        // Only the clip area is filled, so a partial repaint leaves the rest untouched.
        Rectangle r = graphics.getClipBounds();
        graphics.fillRect(r.x, r.y, r.width, r.height);
    }

    /**
     * Begins a paint pass. Unless painting from the cache, the cache is
     * cleared and the font metrics are refreshed. Then the background and
     * the caption are painted.
     */
    public void startPaint(Graphics graphics, boolean drawImmediately,
            			   boolean fromCache) {
        this.graphics = graphics;
        this.drawImmediately = drawImmediately;
        // Immediate drawing always rebuilds the cache, because nodes are painted while they are
        // laid out.
        if (drawImmediately) {
            fromCache = false;
        }
        this.fromCache = fromCache;
        if (!fromCache) {
            pendingNode = null;
            // The cache and pool are emptied so that doNode can fill them again for this pass.
            clearCache();
            fontMetrics = this.graphics.getFontMetrics(font);
            lineHeight = fontMetrics.getHeight();
            ascent = fontMetrics.getAscent();
            descent = fontMetrics.getDescent();
            nCharWidth = fontMetrics.charWidth('N');
            maxCharAdvance = fontMetrics.getMaxAdvance();
        }
        paintBackground();
        if (caption != null && caption.length() > 0) {
            paintCaption();
        }
        // Restores the node font, which paintCaption may have replaced with captionFont.
        this.graphics.setFont(font);
    }

    /**
     * True only for cached nodes with NODE_PAINTABLE; a cached root without it counts as not
     * visible even though paintNode may draw its small box.
     */
    public boolean isVisible(Link l) {
        PainterData pd = (PainterData) nodeCache.get(l);
        if (pd == null) {
            return false;
        }
        return (pd.flags & NODE_PAINTABLE) != 0;
    }

    public boolean isCached(Link l) {
        return nodeCache.contains(l);
    }

    /**
     * Clears hits up to the shorter of the array and HIT_FLAG_LENGTH, then finds the node by link
     * or, for a null link, by point. A given link's node is returned even when the point misses
     * it, and hits then tells whether the point lies in the node shape and in the label box. Nodes
     * that are neither root nor NODE_PAINTABLE give null.
     */
    public Link hitTestNode(Link l, int x, int y, boolean[] hits) {
        int limit = Math.min(hits.length, HIT_FLAG_LENGTH);
        for (int i = 0; i < limit; i++) {
            hits[i] = false;
        }
        PainterData pd;
        if (l == null) {
            pd = findNodeAt(x, y);
        }
        else {
            pd = (PainterData) nodeCache.get(l);
        }
        if (pd == null) {
            return null;
        }
        int flags = pd.flags;
        if ((flags & NODE_ROOT) == 0 && (flags & NODE_PAINTABLE) == 0) {
            return null;
        }
        if (limit > 0) {
            hits[HIT_INDEX_NODE_SPACE] = containsPoint(pd, x, y);
        }
        if (limit > 1) {
            hits[HIT_INDEX_LABEL] = pd.hitArea.contains(x, y);
        }
        return pd.link;
    }

    public Link hitTest(int x, int y) {
        PainterData pd = findNodeAt(x, y);
        return pd == null ? null : pd.link;
    }

    /**
     * Returns the first node in elements() order whose area holds the point, so that order decides
     * between overlapping nodes.
     */
    private PainterData findNodeAt(int x, int y) {
        for (Enumeration e = nodeCache.elements(); e.hasMoreElements();) {
            PainterData pd = (PainterData) e.nextElement();
            if (containsPoint(pd, x, y)) {
                return pd;
            }
        }
        return null;
    }

    protected PainterData getPainterData(Link l) {
        return (PainterData) nodeCache.get(l);
    }

    /**
     * Assumes a Polygon, the only kind computeShape builds; an override that stores another kind
     * of Shape must also override this method and drawShape.
     */
    protected boolean contains(Shape s, int x, int y) {
        return ((Polygon) s).contains(x, y);
    }

    private boolean containsPoint(PainterData pd, int x, int y) {
        int flags = pd.flags;
        // A non-root node without NODE_PAINTABLE has only a 4-pixel marker and is never hit.
        if ((flags & NODE_ROOT) == 0 && (flags & NODE_PAINTABLE) == 0) {
            return false;
        }
        if (pd.shape != null) {
            return contains(pd.shape, x, y);
        }
        return pd.rect.contains(x, y);
    }

    /**
     * Updates the flags and layout of a cached node in place without painting it, so the caller
     * must repaint to show the change; uncached links are ignored.
     */
    public void nodeFlagsChanged(Link l, int flags) {
        PainterData pd = (PainterData) nodeCache.get(l);
        if (pd == null) {
            return;
        }
        boolean active = (flags & ACTIVE_FLAGS_MASK) != 0;
        pd.flags = flags;
        loadNodeData(pd);
        calculatePainterData(pd);
        if (active) {
            nodeCache.bringToFront(pd.link);
        }
    }

    protected void paintCachedNodes() {
        // Nodes are painted in orderedElements order, so each one can cover those painted before
        // it.
        for (Enumeration e = nodeCache.orderedElements(); e.hasMoreElements();) {
            PainterData pd = (PainterData) e.nextElement();
            loadNodeData(pd);
            paintNode(pd);
        }
    }

    void drawShape(Shape s) {
        graphics.drawPolygon((Polygon) s);
    }

    /**
     * A rectangle node gets an outline with one pixel of clearance: a rect at x 10 with width 20
     * covers pixels 10 to 29, and its outline spans 8 to 31. A node with a polygon gets the
     * polygon, which already lies outside its rect.
     */
    protected void paintHighlight(PainterData pd) {
        graphics.setColor(highlightColor);
        if (pd.shape == null) {
            Rectangle r = pd.rect;
            graphics.drawRect(r.x - 2, r.y - 2, r.width + 3, r.height + 3);
        }
        else {
            drawShape(pd.shape);
        }
    }

    /**
     * Paints from the stored layout: nothing without STYLE_NODES, otherwise an optional label box,
     * thumbnail and text, with the highlight last; colors from node data take precedence over the
     * painter's defaults.
     */
    protected void paintNode(PainterData pd) {
        NodeData nd = pd.nodeData;
        int flags = pd.flags;
        if ((styleFlags & STYLE_NODES) == 0) {
            return;
        }
        boolean highlighted = (flags & NODE_HIGHLIGHTED) != 0;
        boolean hasThumbnail = pd.altIcon != null;
        boolean shouldPaintBackground
            		= hasThumbnail && (styleFlags & STYLE_BACKGROUND) != 0;
        boolean root = (flags & NODE_ROOT) != 0;
        boolean paintable = (flags & NODE_PAINTABLE) != 0;
        Rectangle rect = pd.rect;
        int x = rect.x, y = rect.y, w = rect.width, h = rect.height;
        rect = pd.hitArea;
        int hx = rect.x, hy = rect.y, hw = rect.width, hh = rect.height;

        Color color = nd.getNodeColor();
        if (color == null) {
            // Root nodes fall back to rootNodeColor, all others to nodeColor.
            color = (flags & NODE_ROOT) == 0 ? nodeColor : rootNodeColor;
        }

        if ((paintable || root) && (styleFlags & STYLE_TEXT_RECT) != 0) {
            // A frame in the background color is drawn one pixel outside the area that is filled
            // next.
            graphics.setColor(baseColor);

            // Draw a rectangle behind text and thumbnail
            if (shouldPaintBackground) {
                graphics.drawRect(x - 1, y - 1, w + 1, h + 1);
                if (nodeArrangement == HORIZ_TOP) {
                    // The thumbnail lies below the label, so the separator runs through the
                    // 1-pixel gap just under the label box.
                    graphics.drawLine(x, hy + hh, x + w, hy + hh);
                }
                else {
                    // The thumbnail lies above the label, so the separator is the row just above
                    // the label box.
                    graphics.drawLine(x, hy - 1, x + w, hy - 1);
                }
            }
            else {
                // Draw a rectangle behind text
                graphics.drawRect(hx - 1, hy - 1, hw + 1, hh + 1);
            }
            graphics.setColor(color);
            // A root without NODE_PAINTABLE reaches this fill as well, which shows its 8-pixel
            // box.
            graphics.fillRect(hx, hy, hw, hh);
        }

        if (paintable) {
            if (hasThumbnail) {
                if (shouldPaintBackground) {
                    graphics.setColor(color);
                    // pd.altIconY is the thumbnail's top y, and h - hh - 1 equals the thumbnail
                    // height because pd.rect adds that height plus a 1-pixel gap to the label box.
                    graphics.fillRect(x, pd.altIconY, w, h - hh - 1);
                }
                // Passing the client as ImageObserver lets it be told when an image that is still
                // loading has more pixels.
                graphics.drawImage(pd.altIcon, pd.altIconX, pd.altIconY,
                        		   pd.altIconWidth, pd.altIconHeight, client);
            }
            String text = pd.labelText;
            if (text != null) {
                Color textColor = nd.getTextColor();
                if ((styleFlags & STYLE_TEXT) != 0) {
                    if (textColor == null) {
                        textColor = this.textColor;
                    }
                    graphics.setColor(textColor);
                    graphics.drawString(text, pd.textX, pd.textY);
                }
            }
        }
        if (highlighted && (styleFlags & STYLE_HIGHLIGHTING) != 0) {
            paintHighlight(pd);
        }
    }

    /**
     * Every node is cached; a highlighted one is kept as pendingNode instead of being painted now,
     * so finishPaint can paint it after the rest, and other nodes are painted here only in
     * immediate mode.
     */
    void addNodeToLayer(PainterData pd) {
        int flags = pd.flags;
        cacheNode(pd);
        if ((flags & NODE_HIGHLIGHTED) != 0) {
            pendingNode = pd;
        }
        else if (drawImmediately) {
            paintNode(pd);
        }
    }

    void cacheNode(PainterData pd) {
        nodeCache.put(pd.link, pd);
    }

    /**
     * Lays out one node centred on (x, y), with w and h kept as xradius and yradius and used as
     * half-sizes of the node area. centerX and centerY go into mid_x and mid_y, which this
     * painter's layout does not read. Filtered-out nodes are neither cached nor painted.
     */
    public void doNode(Link l, int x, int y, int centerX, int centerY,
            		   int w, int h, int flags) {
        if (!shouldPaintNode(l, flags)) {
            return;
        }
        NodeData nd = client.getNodeData(l, graphics);
        PainterData pd = obtainPainterData(l, nd, flags);
        pd.x = x;
        pd.y = y;
        pd.mid_x = centerX;
        pd.mid_y = centerY;
        pd.xradius = w;
        pd.yradius = h;
        calculatePainterData(pd);
        addNodeToLayer(pd);
    }

    /**
     * Nodes without NODE_PAINTABLE still pass when bit 0x1 or 0x8 is set, and are then laid out as
     * small markers.
     */
    protected boolean shouldPaintNode(Link l, int flags) {
        if ((flags & NODE_PAINTABLE) != 0) {
            return true;
        }
        return (flags & ACTIVE_FLAGS_MASK) != 0;
    }

    /**
     * Reuses an object from painterPool through reset when next() yields one; otherwise a new one
     * is created and added to the pool.
     */
    private PainterData obtainPainterData(Link l, NodeData nd, int flags) {
        PainterData pd = (PainterData) painterPool.next();
        if (pd == null) {
            pd = new PainterData(l, nd, flags);
            painterPool.add(pd);
        }
        else {
            pd.reset(l, nd, flags);
        }
        return pd;
    }

    /**
     * Blocks until the MediaTracker stops loading the image, polling in 25 ms waits and carrying
     * on after interrupts. It returns the image only if it loaded completely; an error or abort
     * gives null. The image is then removed from the tracker, so ID 0 holds only one image at a
     * time.
     */
    Image convertImage(Image image) {
        if (image == null) {
            return null;
        }
        // Synchronized because every call uses the same tracker ID 0.
        synchronized (mediaTracker) {
            mediaTracker.addImage(image, 0);
            long millis = 0;
            while (!mediaTracker.checkID(0)) {
                try {
                    long delay = 25;
                    mediaTracker.waitForID(0, delay);
                    millis += delay;
                }
                catch (InterruptedException e) {
                }
            }
            int statusID = mediaTracker.statusID(0, false);
            mediaTracker.removeImage(image, 0);
            if (statusID != MediaTracker.COMPLETE) {
                return null;
            }
        }
        return image;
    }

    /**
     * The shape is an eight-point polygon enclosing the label and the thumbnail.
     */
    void computeShape(PainterData pd) {
        int thumbnailWidth = pd.altIconWidth;
        Rectangle r1 = pd.rect;
        Rectangle r2 = pd.hitArea;
        int x = r1.x, y = r1.y, w = r1.width, h = r1.height, y2 = r2.y, h2 = r2.height;
        int x1 = x - 2;
        int x2 = x + w + 1;
        int x3 = pd.altIconX - 2;
        int x4 = x3 + thumbnailWidth + 3;
        // Moves the step row one pixel away from the label when the label is wider than the
        // thumbnail, and one pixel towards it otherwise.
        int overhang = w > thumbnailWidth ? 1 : -1;
        // Example with HORIZ_TOP: rect (10, 0, 40, 51), label box at y 0 with height 21 and a
        // 20-pixel thumbnail at x 20 give x1=8, x2=51, x3=18, x4=41, y1=-2, y5=22 and y6=52. The
        // outline runs round the wider label, steps in at y 22 and follows the thumbnail sides
        // down to y 52.
        int xArray[] = {x1, x2, x2, x4, x4, x3, x3, x1};
        int y1, y5, y6;
        if (nodeArrangement == HORIZ_TOP) {
            y1 = y2 - 2;
            y5 = y2 + h2 + overhang;
            y6 = y + h + 1;
        }
        else {
            // HORIZ_BOTTOM mirrors this: the outline starts below the label and ends at y - 2,
            // above the thumbnail at the top of rect.
            y1 = y2 + h2 + 1;
            y5 = y2 - 1 - overhang;
            y6 = y - 2;
        }
        int yArray[] = {y1, y1, y5, y5, y6, y6, y5, y5};
        pd.shape = new Polygon(xArray, yArray, 8);
    }

    /**
     * Sets altIcon and the scaled size; with no image, an image that did not load or one with a
     * non-positive size, altIcon is null and both dimensions are 0.
     */
    void loadThumbnail(PainterData pd, int labelHeight) {
        int thumbnailWidth = 0;
        int thumbnailHeight = 0;
        int w = pd.xradius;
        int h = pd.yradius;
        Image image = pd.nodeData.getThumbnail();
        // Without image delays the load is awaited, so getWidth and getHeight return real sizes.
        if (!imageDelays) {
            image = convertImage(image);
        }
        if (image != null) {
            int iw = image.getWidth(client);
            int ih = image.getHeight(client);
            thumbnailWidth = iw;
            thumbnailHeight = ih;
            if (thumbnailWidth <= 0 || thumbnailHeight <= 0) {
                image = null;
            }
            else {
                // Fit the thumbnail into 2*w by (2*h - labelHeight), keeping its aspect ratio and
                // scaling along the axis that overflows most. Example: w=20, h=30, labelHeight=17
                // and a 100x50 image give dx=-60 and dy=-7, so the width becomes 40 and the height
                // 40*50/100=20.
                int dx = w * 2 - thumbnailWidth;
                int dy = h * 2 - thumbnailHeight - labelHeight;
                // The width overflows more, so it is scaled to the area width; if neither axis
                // overflows, the image keeps its own size and is never enlarged.
                if (dx < 0 && dx < dy) {
                    thumbnailWidth
                    		= Math.max(w * 2, 6);
                    // Height follows from the width to keep the aspect ratio, rounded down by
                    // integer division; the width never goes below 6 pixels.
                    thumbnailHeight = thumbnailWidth * ih / iw;
                }
                else if (dy < 0) {
                    thumbnailHeight
                    		= Math.max(h * 2 - labelHeight, 6);
                    thumbnailWidth = thumbnailHeight * iw / ih;
                }
            }
            if (image == null) {
                thumbnailWidth = 0;
                thumbnailHeight = 0;
            }
        }
        pd.altIcon = image;
        pd.altIconWidth = thumbnailWidth;
        pd.altIconHeight = thumbnailHeight;
    }

    /**
     * Picks the label text and box width by textSizeMode, trims text that does not fit, and stores
     * the centred label box in hitArea with the text position. maxWidth is the node-area width,
     * and thumbnailWidth matters only for FIT_TO_THUMBNAIL.
     */
    void layoutText(PainterData pd, int maxWidth, int thumbnailWidth,
            		int labelHeight) {
        int hMargin = 4;
        NodeData nd = pd.nodeData;
        String text = textToDisplay == DISPLAY_TEXT ? nd.getText() : nd.getText2();
        int boundingWidth = maxWidth;
        if (textSizeMode == FIT_TO_NODE_AREA) {
            boundingWidth = maxWidth;
        }
        else {
            if (textSizeMode == UP_TO_MAX_CHARS) {
                if (text.length() > maxChars) {
                    text = text.substring(0, maxChars);
                }
                // The bound allows maxChars of the widest glyph plus 20 pixels, so the shortened
                // text normally fits without further trimming.
                boundingWidth = maxChars * maxCharAdvance + 20;
                hMargin = 10;
            }
            else if (textSizeMode == EXACTLY_N_CHARS) {
                boundingWidth = nChars * nCharWidth + 20;
                hMargin = 10;
            }
            else {
                // fit to the thumbnail width, or to the whole area without one
                if (thumbnailWidth == 0) {
                    boundingWidth = maxWidth;
                }
                else {
                    boundingWidth = thumbnailWidth;
                }
            }
        }
        int textWidth = fontMetrics.stringWidth(text);
        int boxWidth = textWidth + 2 * hMargin;
        if (boxWidth <= boundingWidth) {
            // A box that fits gets 10 pixels on each side, capped at the bound: with bound 50 in
            // FIT_TO_NODE_AREA, text 30 wide gives min(50, 50) = 50, and text 40 wide gives
            // min(60, 50) = 50, leaving only 5 pixels on each side.
            boxWidth = Math.min(textWidth + 10 + 10, boundingWidth);
        }
        else {
            char[] data = text.toCharArray();
            int maxx = data.length;
            int count = maxx;
            // Example: bound 50, hMargin 4 and text 60 wide give a box of 68; dropping three
            // 7-pixel characters gives 61, 54 and 47, so the text loses 3 characters and textWidth
            // becomes 39. The loop also stops once every character is gone.
            for (int i = 0; i < maxx && boxWidth > boundingWidth; i++) {
                // Drop trailing characters until the box fits.
                count--;
                boxWidth -= fontMetrics.charWidth(data[count]);
            }
            text = text.substring(0, count);
            textWidth = boxWidth - 2 * hMargin;
        }
        if (textSizeMode == EXACTLY_N_CHARS) {
            // all the same size
            boxWidth = boundingWidth;
        }
        if (boxWidth < 8) {
            // draw a minimal box
            boxWidth = 8;
        }
        // The label box is centred on (pd.x, pd.y). The baseline sits 2 pixels below its top,
        // matching the 4 pixels added to lineHeight, and the text is centred horizontally on pd.x.
        int labelHeightDiv2 = labelHeight / 2;
        int x = pd.x;
        int y = pd.y - labelHeightDiv2;
        int boxOffset = x - boxWidth / 2;
        int textY = y + ascent + 2;
        int textX = x - textWidth / 2;
        pd.hitArea.setBounds(boxOffset, y, boxWidth, labelHeight);
        pd.labelText = text;
        pd.textX = textX;
        pd.textY = textY;
    }

    /**
     * Computes rect and hitArea from the node's centre, half-sizes and flags. Nodes without
     * NODE_PAINTABLE get only a marker. Paintable ones get a label from layoutText, optionally a
     * thumbnail stacked with it, and, with a thumbnail but no background rectangle, a polygon
     * outline. Needs the font metrics set by startPaint.
     */
    protected void calculatePainterData(PainterData pd) {
        int flags = pd.flags;
        boolean visible = (flags & NODE_PAINTABLE) != 0;
        if (!visible) {
            int x = pd.x, y = pd.y;
            Rectangle r = pd.rect;
            // Roots get an 8x8 box used both for painting and for hit testing; other markers are
            // 4x4 and leave hitArea as it was.
            if ((flags & NODE_ROOT) != 0) {
                r.setBounds(x - 4, y - 4, 8, 8);
                pd.hitArea.setBounds(r);
            }
            else {
                r.setBounds(x - 2, y - 2, 4, 4);
            }
            return;
        }
        int w = pd.xradius, h = pd.yradius;
        // The four extra pixels leave 2 pixels above and below the text line.
        int labelHeight = lineHeight + 4;
        boolean hasThumbnail = false;

        int thumbnailWidth = 0;
        int thumbnailHeight = 0;
        int heightOffset = 0;
        if ((styleFlags & STYLE_THUMBNAILS) != 0) {
            loadThumbnail(pd, labelHeight);
            hasThumbnail = pd.altIcon != null;
            thumbnailWidth = pd.altIconWidth;
            thumbnailHeight = pd.altIconHeight;
            // Half the thumbnail height, so label and thumbnail together stay centred on pd.y: a
            // 20-pixel thumbnail with HORIZ_TOP lifts the label by 10 and hangs the thumbnail
            // below it.
            heightOffset = thumbnailHeight / 2;
            if (nodeArrangement == HORIZ_TOP) {
                heightOffset = -heightOffset;
            }
        }

        // Node-area width plus 5 pixels on each side; an xradius of 20 gives 50.
        int labelWidth = w * 2 + 5 + 5;
        layoutText(pd, labelWidth, thumbnailWidth, labelHeight);
        Rectangle hitArea = pd.hitArea;
        if (hasThumbnail) {
            hitArea.y += heightOffset;
            pd.textY += heightOffset;
        }
        int rectWidth = hitArea.width;
        int rectHeight = hitArea.height;
        int x = hitArea.x;
        int y = hitArea.y;
        int thumbnailY = 0;
        int thumbnailX = 0;
        if (hasThumbnail) {
            // pd.rect spans the label, a 1-pixel gap and the thumbnail. pd.altIconX centres the
            // thumbnail on the label box and pd.altIconY holds the thumbnail's top y.
            rectHeight += thumbnailHeight + 1;
            thumbnailX = x + rectWidth / 2 - thumbnailWidth / 2;
            if (nodeArrangement == HORIZ_BOTTOM) {
                // With the label at the bottom, rect starts at the thumbnail's top, one gap pixel
                // above the label.
                y -= thumbnailHeight + 1;
                thumbnailY = y;
            }
            else {
                thumbnailY = y + labelHeight + 1;
            }
        }
        pd.rect.setBounds(x, y, rectWidth, rectHeight);
        pd.altIconX = thumbnailX;
        pd.altIconY = thumbnailY;

        // Outline label and thumbnail when no background rectangle is drawn.
        if (hasThumbnail) {
            if ((styleFlags & STYLE_BACKGROUND) == 0) {
                computeShape(pd);
            }
        }
    }

    /**
     * Runs at every rebuilding startPaint; afterwards queries such as hitTest find nothing until
     * doNode caches nodes again.
     */
    public void clearCache() {
        painterPool.reset();
        nodeCache.clear();
    }

    /**
     * Drawn only with STYLE_LINKS; the angles go straight to Graphics.drawArc, so they are
     * degrees, with angle1 the start and angle2 the extent.
     */
    public void doArc(int arcLeft, int arcTop, int arcWidth, int arcHeight,
            			int angle1,
            			int angle2, Link l, int flags) {
        if ((styleFlags & STYLE_LINKS) == 0) {
            return;
        }
        applyLinkColor(l);
        graphics.drawArc(arcLeft, arcTop, arcWidth, arcHeight,
                angle1, angle2);
    }

    public void doLine(int x1, int y1, int x2, int y2, Link l, int flags) {
        if ((styleFlags & STYLE_LINKS) == 0) {
            return;
        }
        applyLinkColor(l);
        graphics.drawLine(x1, y1, x2, y2);
    }

    void applyLinkColor(Link l) {
        // Link data may be null or carry no color; in both cases linkColor is used.
        LinkData d = client.getLinkData(l, graphics);
        Color c = d == null ? null : d.getLinkColor();
        if (c == null) {
            c = linkColor;
        }
        graphics.setColor(c);
    }

    /**
     * Creates the transient helpers; it runs from the constructor and from readObject, so every
     * instance has a fresh cache, pool and media tracker.
     */
    private void initialize() {
        painterPool = new BoundedList(100);
        nodeCache = new ObjectCache(101);
        // Gives MediaTracker the Component its constructor requires.
        component = new PainterComponent(this);
        mediaTracker = new MediaTracker(component);
        defaultFont = new Font("SansSerif", Font.PLAIN, 11);
    }

    public void setClient(SPClient client) {
        this.client = client;
    }

    /**
     * Restores default style, colors, fonts, caption and text settings; size, client and
     * imageDelays stay as they are, and cached layouts are not recomputed until the next
     * rebuilding pass.
     */
    public void resetProperties() {
        styleFlags = STYLE_MIN_DEFAULT;

        // Nulls are transformed to default values.
        setNodeColor(null);
        setLinkColor(null);
        setBackgroundColor(null);
        setCaptionColor(null);
        setRootNodeColor(null);
        setHighlightColor(null);
        setTextColor(null);

        setFont(null);
        setCaptionFont(null);
        caption = "";

        // LINES_IN_MOTION equals LINK_SHAPE_IN_MOTION, so links are drawn as lines while drawing
        // immediately.
        linkShape = LINES_IN_MOTION;

        nodeArrangement = HORIZ_TOP;
        textToDisplay = DISPLAY_TEXT;
        textSizeMode = FIT_TO_NODE_AREA;
        nChars = 15;
        maxChars = 20;
    }

    public MinPainter(SPClient client) {
        this.client = client;
        // initialize must run first so that defaultFont exists when resetProperties sets the
        // fonts.
        initialize();
        resetProperties();
    }

    /**
     * Leaves the client null; setClient must be called before painting, since the background and
     * node steps call it.
     */
    public MinPainter() {
        this(null);
    }
}
