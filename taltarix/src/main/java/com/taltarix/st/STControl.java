package com.taltarix.st;

import com.taltarix.st.io.STReader;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class manages tree event processing, including 
 * mouse interaction, tree animations, and echoing the tree library's
 * callback methods to a control client.
 * <P>
 * STControl may be subclassed to allow custom behavior.
 */
public class STControl implements Serializable, SPClient, STClient, MouseClickListener, 
	MouseMotionListener, MouseListener {

    /**
     * Upper bound, in seconds, for the adaptive delay between animation frames that paint
     * computes.
     */
    private static final double MAX_FRAME_DELAY = 0.25;
    /**
     * Lower bound, in seconds, for the adaptive frame delay: 0.0625 / 4 = 0.015625 s.
     */
    private static final double MIN_FRAME_DELAY = 0.0625 / 4.0;

    private int animationLength;
    private int frameDelay;
    private STReader stReader;
    private String dataset;
    private Component component;
    private STControlClient client;
    private transient double frameDelaySeconds;
    private transient long animationStartMillis;
    private transient int animationMillis;
    private transient boolean[] hitFlags;
    private transient Point pressPoint;
    private transient Point currentPoint;
    private transient ClickDetector clickDetector;
    private int doubleClickMillis;

    private boolean optimizeMotion;

    private transient boolean moving;
    private transient boolean stretching;
    private transient boolean needsRedraw;
    private transient boolean fullRepaint;

    private static final int PREFERRED_WIDTH = 100;
    private static final int PREFERRED_HEIGHT = 100;
    private static final int MIN_WIDTH = 25;
    private static final int MIN_HEIGHT = 25;

    private transient int maxStretchRadius;
    private transient int centerX;
    private transient int centerY;
    private transient int innerHeight;
    private transient int innerWidth;
    private transient StarTree starTree;

    private int height;
    private int width;
    private int rightMargin;
    private int leftMargin;
    private int bottomMargin;
    private int topMargin;

    private boolean animateCollapse;
    private boolean feedbackText2;
    private boolean disableTransitions;
    private boolean stretchAllowed;
    private Color stretchColor;
    private int uiMode;
    private double maxStretch = 10.0;
    private double minStretch = 0.1;
    private ControlUI ui;

    /** Indicates that control should be compatible with window default UI
     * behavior. In Windows mode:
     * <UL>
     * <LI>clicking selects, and dragging does not move the tree</LI>
     * <LI>pressing Shift and clicking centers, pressing Shift and dragging
     * moves the tree</LI>
     * </UL>
     * <P>VizControl mode is the default. In VizControl mode:
     * <UL>
     * <LI>clicking centers and dragging moves the tree</LI>
     * <LI>pressing Shift and clicking selects</LI>
     * </UL>
     */
    public static final int WINDOWS_MODE = 1;

    /** Vizcontrol mode - default. See WINDOWS_MODE. */
    public static final int VIZCONTROL_MODE = 0;

    /**
     * Returns the length of an animation transition in milliseconds.
     */
    public int getAnimationLength() {
        return animationLength;
    } 

    /**
     * Sets the length of an animation transition in milliseconds. Animation
     * transitions occur in response to such mouse operations as collapse/expand
     * node clicks or clicking on a node. The default animation length is
     * 1000 millis.
     * 
     * @param animationLength
     *            the length of an animation in millis
     * 
     * @see #getAnimationLength()
     */
    public void setAnimationLength(int animationLength) {
        this.animationLength = animationLength;
    } 

    /**
     * Sets whether optimization should be used during move mode. When
     * <i>optimizeMotion</i> is true, the tree image is cached while a mouse
     * drag operation to move
     * the tree is in progress. Redrawing is thus much faster, but is displayed
     * with approximately one frame of latency relative to mouse movement. If
     * <i>optimizeMotion</i> is false, the tree is repainted as fast as
     * possible, without latency, but will be redrawn a little slower.
     * 
     * @param optimizeMotion
     *            whether user interface optimization should be used
     * 
     * @see #isOptimizeMotion
     * @see #setFeedbackText2
     * @see #setStretchAllowed
     */
    public void setOptimizeMotion(boolean optimizeMotion) {
        this.optimizeMotion = optimizeMotion;
    } 

    /**
     * Indicates whether user interface optimizations are enabled. For more
     * information see <code>setOptimizeMotion</code>.
     */
    public boolean isOptimizeMotion() {
        return optimizeMotion;
    } 

    /**
     * Sets the nominal delay between animation frames. If the animation delay
     * is zero, then the tree will be displayed without delay between frames.
     * The default rate is one fifth of a second, yielding 5 frames per second.
     * Lower values may result in smoother animation, but at the risk of the
     * animation appearing to occur too rapidly.
     * 
     * @param frameDelay
     *            frame delay in milliseconds. The nominal delay between
     *            animation frames
     * 
     * @see #getFrameDelay
     * @see #setAnimationLength
     */
    public void setFrameDelay(int frameDelay) {
	this.frameDelay = frameDelay;
	if (frameDelay == 0) {
	    // A zero delay resets the adaptive delay to its starting value of 0.125 s. While
	    // frameDelay is zero, paint then holds it at 0.0.
	    frameDelaySeconds = 0.125;
	}
    } 

    /**
     * Returns the current frame delay.
     */
    public int getFrameDelay() {
	return frameDelay;
    } 

    /**
     * Reports that the set of selected objects has changed - faithfully echoes
     * a notification from StarTree.
     * 
     * @see StarTree#selectionChanged
     */
    public void selectionChanged(Object selected[], Object deselected[]) { 
	client.selectionChanged(selected, deselected);
    } 

    /**
     * Reports that the user is requesting that a proxy node be refreshed. The
     * information required for this is provided <i>Link</i>.
     */
    public void loadSurrogateNode(Link link) {
	client.loadSurrogateNode(link);
    } 

    /**
     * Sets whether nodes should be expanded and collapsed with
     * expand/collapse animations. The default is to
     * perform the collapse/expand with an animation.
     * 
     * @param animateCollapse
     *            whether to animate the expand/collapse operation for branches
     * 
     * @see #isAnimateCollapse
     */
    public void setAnimateCollapse(boolean animateCollapse) {
	this.animateCollapse = animateCollapse;
    } 

    /**
     * Indicates whether the collapse/expand operation for branches is animated.
     * For more information, see <code>setAnimateCollapse</code>.
     */
    public boolean isAnimateCollapse() {
	return animateCollapse;
    } 

    /**
     * Returns the minimum size of the component, which is (25, 25) pixels.
     */
    public Dimension getMinimumSize() {
	return new Dimension(MIN_WIDTH, MIN_HEIGHT);
    } 

    /**
     * Returns the preferred size of the component, which is (100, 100) pixels.
     */
    public Dimension getPreferredSize() {
	return new Dimension(PREFERRED_WIDTH, PREFERRED_HEIGHT);
    } 

    /**
     * Sets the number of milliseconds allowed between two consecutive double
     * clicks. Smaller numbers require the user to double click more quickly.
     */
    public void setDoubleClickMillis(int millis) {
	doubleClickMillis = millis;
	// Keeps a running click thread in step with the new value.
	if (clickDetector != null) { 
	    clickDetector.setDoubleClickDelay(millis);
	}
    } 

    /**
     * Gets the maximum number of milliseconds allowed between two consecutive
     * double clicks.
     */
    public int getDoubleClickMillis() {
	return doubleClickMillis;
    } 

    /**
     * Specifies the margins of the tree image on the component surface. Values
     * should be non-negative and not so large that there is no tree area
     * remaining.
     */
    public void setMargins(int left, int top, int right, int bottom) {
	leftMargin = left;
	rightMargin = right;
	topMargin = top;
	bottomMargin = bottom;
	// Margins only take effect through setSize, which recomputes the inner tree area and the
	// center.
	setSize(this.width, height);
    } 

    /**
     * Sets the length, in pixels, of the margin at the bottom of the component.
     * This can be used to reserve some space at the bottom of the
     * component. The default is zero.
     */
    public void setBottomMargin(int margin) {
	bottomMargin = margin;
	setSize(width, height);
    } 

    /**
     * Sets the length, in pixels, of the margin at the top of the component.
     * This can be used to reserve some space at the top of the
     * component. The default is zero.
     */
    public void setTopMargin(int margin) {
	topMargin = margin;
	setSize(width, height);
    } 

    /**
     * Sets the length, in pixels, of the margin at the right of the component.
     * This space can be used to reserve space at the right of the component.
     * The default is zero.
     */
    public void setRightMargin(int margin) {
	rightMargin = margin;
	setSize(width, height);
    } 

    /**
     * Sets the length, in pixels, of the margin at the left of the component.
     * This can be used to reserve some space at the left of the
     * component. The default is zero.
     */
    public void setLeftMargin(int margin) {
	leftMargin = margin;
	setSize(width, height);
    } 

    /**
     * Gets the length, in pixels, of the margin at the bottom of the component.
     */
    public int getBottomMargin() {
	return bottomMargin;
    } 

    /**
     * Gets the length, in pixels, of the margin at the top of the component.
     */
    public int getTopMargin() {
	return topMargin;
    } 

    /**
     * Gets the length, in pixels, of the margin at the right of the component.
     */
    public int getRightMargin() {
	return rightMargin;
    } 

    /** 
     * Gets the length, in pixels, of the margin at the left of the component.
     */
    public int getLeftMargin() {
	return leftMargin;
    } 

    /**
     * Returns null when the resource is absent or cannot be opened. Otherwise it returns five
     * entries, and entries past the end of the stream stay null. A read error leaves the lines
     * read so far and nulls after them.
     */
    private String[] readLicenseLines() { 
	// read license lines from a resource
	String[] lines = null;

	InputStream licenseStream = null;
	try { 
	    licenseStream = getClass().getResourceAsStream("/license.dat");
	} catch (SecurityException ex) { }

	if (licenseStream != null) {

	    try {
		BufferedReader reader = 
		    new BufferedReader(new InputStreamReader(licenseStream));
		lines = new String[5];
		for (int i = 0; i < lines.length; i++) {
		    lines[i] = reader.readLine();
		}
	    } catch (IOException ex) { 
	    }
	}

	return lines;
    } 

    /**
     * Every failure, including one from a missing reader, is caught and reported through
     * messageCallBack together with the dataset string. The client is asked to redraw whether or
     * not the load succeeded.
     */
    private void loadDataset() {
	TreeDataModel treeData;
	try {
	    URL url = new URL(dataset);
	    client.messageCallBack("Loading tree data set ...");
	    treeData = stReader.read(url, starTree, null);
	} catch (MalformedURLException ex) { 
	    client.messageCallBack(ex + ": " + dataset);
	    treeData = null;
	} catch (Exception ex) { 
	    client.messageCallBack(ex + ": " + dataset);
	    treeData = null;
	}

	if (treeData == null) {
	    client.messageCallBack("Could not start the Hyperbolic Tree.");
	} else {
	    client.messageCallBack("Installing tree data set ...");
	}

	client.drawMe();
    } 

    /**
     * Walks up the parent chain. Returns null when no enclosing Applet exists or comp is null.
     */
    private static Applet findApplet(Component comp) {
	while (comp != null && !(comp instanceof Applet)) {
	    comp = comp.getParent();
	}

	return (Applet) comp;
    } 

    /**
     * A license failure is reported to the client, not thrown. The dataset is loaded again
     * afterwards so it is read with the license in place. The click detector thread is started whether
     * or not licensing succeeded.
     */
    void verifyLicense(Component comp) {
	if (!starTree.isLicensed()) {
	    String lines[] = readLicenseLines();

	    // attempt to authorize the code
	    Applet applet = findApplet(comp);
	    try { 
		starTree.addLicense(lines, applet);
	    } catch (STLicenseException ex) { 
		client.messageCallBack(ex.toString());
	    }

	    // An empty or null dataset skips loading.
	    if (dataset != null && dataset.length() > 0) { 
		loadDataset();
	    }
	}

	start();
    } 

    /**
     * Sets the instance of STReader that STControl uses for tree data set
     * input.
     */
    public void setSTReader(STReader reader) {
	stReader = reader;
    } 

    /**
     * Gets the instance of STReader that STControl uses for tree data set
     * input.
     */
    public STReader getSTReader() {
	return stReader;
    } 

    /**
     * Sets the location of a tree data set. If an STReader has been set,
     * STControl loads the tree data set from this URL and reports progress
     * and errors through the client's <code>messageCallBack</code>.
     * 
     * @see STControl#setSTReader
     */
    public void setDataset(String dataset) {
	this.dataset = dataset;
	if (stReader != null) {
	    loadDataset();
	}
    } 

    /**
     * Gets the location of a tree data set.
     */
    public String getDataset() {
	return dataset;
    } 

    /**
     * Sets whether the feedback message for the node under the mouse uses
     * the node's secondary text instead of its primary text.
     * 
     * @see #isFeedbackText2
     */
    public void setFeedbackText2(boolean flag) {
	feedbackText2 = flag;
    } 

    /**
     * Indicates whether the feedback message uses the node's secondary text.
     * 
     * @see STControl#setFeedbackText2
     */
    public boolean isFeedbackText2() {
	return feedbackText2;
    } 

    /**
     * Sets whether the animated transitions started by clicking on a node
     * or on the background are disabled.
     * 
     * @see #setAnimationLength
     */
    public void setDisableTransitions(boolean flag) {
	disableTransitions = flag;
    } 

    /**
     * Indicates whether transitions are disabled. If true,
     * transitions are disabled.
     * 
     * @see #setDisableTransitions
     */
    public boolean isDisableTransitions() {
	return disableTransitions;
    } 

    /**
     * The tree is transient, so its painter, stretch factor and layout style are written after the
     * default fields. readObject must read them back in this same order.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
	Painter painter = starTree.getPainter();
	s.defaultWriteObject();
	s.writeObject(painter);
	s.writeDouble(starTree.getStretchFactor());
	s.writeInt(starTree.getLayoutStyle());
    } 

    private void readObject(ObjectInputStream s) throws ClassNotFoundException,
	IOException { 
	s.defaultReadObject();
	// read in the order written by writeObject
	Painter painter = (Painter) s.readObject();
	double stretchFactor = s.readDouble();
	int layoutStyle = s.readInt();

	// Rebuilds the transient state, including a fresh tree, before the saved tree settings are
	// applied to it.
	initializeState();
	starTree.setPainter(painter);
	starTree.setStretchFactor(stretchFactor);
	starTree.setLayoutStyle(layoutStyle);
    } 

    /**
     * Returns data on a link and its associated painting state. This method is
     * not intended to be called by application programs.
     * 
     * @param link
     *            A link of the tree data set
     * @param g
     *            <i>g</i> is unused.
     */
    public synchronized LinkData getLinkData(Link link, Graphics g) {
	return link.getLinkData();
    } 

    /**
     * Returns data on a node and its associated painting state. This method is
     * not intended to be called by application
     * programs.
     * 
     * @param link
     *            A link of the tree data set
     * @param g
     *            <i>g</i> is unused.
     */
    public synchronized NodeData getNodeData(Link link, Graphics g) {
	return starTree.getTree().getNodeData(link.getLinkChild());
    } 

    public synchronized void addBackground(Graphics g) { }
    public synchronized void loadingNode(Link link) { 
	client.loadingNode(link);
	Object node = link.getLinkChild();
	NodeData nodeData = starTree.getTree().getNodeData(node);
	// The client is notified first. Nodes flagged as automatic surrogates are then requested at
	// once without user action.
	if (nodeData.isSurrogateAutomatic()) {
	    loadSurrogateNode(link);
	}
    } 

    public synchronized void unloadingNode(Link link) {
	client.unloadingNode(link);
    } 

    private synchronized void redrawIfAnimating() {
	if (starTree.hasMoreFrames()) {
	    client.drawMe();
	}
    } 

    /**
     * Starts an animation in progress, if any.
     */
    public void startAnimation() {
	client.drawMe();
    } 

    /**
     * Animates the tree root back to the home position of the user
     * interface helper.
     */
    public synchronized void animateToHome() {
	Point p = ui.getHomePosition();
	TreeDataModel tree = starTree.getTree();
	int count = starTree.animateNodeToPoint(tree.getLink(tree.getRoot()),
	    p.x, p.y, 0.0, 0);
	if (count > 0) {
	    startAnimation();
	}
    } 

    /**
     * Requests a full redraw of the component.
     * 
     * @see #repaintAll
     */
    public synchronized void drawMe() { 
	fullRepaint = true;
	client.drawMe();
    } 

    /**
     * Requests a full redraw after the set of nodes of the tree has changed.
     */
    public synchronized void repaintAll() { 
	fullRepaint = true;
	client.drawMe();
    } 

    /**
     * Stops animation and refresh processing. When running as an
     * applet, you should call <code>stop</code> in the applet's <code>
     * stop</code> method.
     */
    public void stop() {
	if (clickDetector != null) {
	    clickDetector.shutdown();
	    clickDetector = null;
	}
    } 

    /**
     * Resumes animation and refresh processing. When
     * running as an applet, you should call this method during the
     * applet's <code>start</code> method.
     */
    public void start() {
	if (clickDetector == null) {
	    clickDetector = new ClickDetector(this); 
	    clickDetector.start();
	}
    } 

    private void setDropTarget(Link dropTarget) {
	starTree.setDropHighlight(dropTarget); 
	Object dropNode = 
	    (dropTarget == null) ? null : dropTarget.getLinkChild();

	// Text is used only when the client declines to handle the feedback itself. With no node the
	// message is null, which clears the status. A node without text produces an empty string.
	if (!client.feedbackNode(dropTarget)) {
	    String feedback = null;
	    if (dropNode != null) { 
		NodeData nodeData = 
		    getNodeData(dropTarget, null);
		feedback = (feedbackText2) ? nodeData.getText2() : 
					     nodeData.getText();
		if (feedback == null) {
		    feedback = "";
		}
	    }

	    client.messageCallBack(feedback);
	}
    } 

    private Link findNearestNode(int x, int y) {
	Link dropTarget = starTree.getNearestNode(x, y);
	if (dropTarget != null) {
	    Point drawPoint = new Point();
	    // A nearest node counts only if its drawn position is known and lies within 4 pixels of
	    // the point on both axes.
	    if (!starTree.getNodePosition(dropTarget, drawPoint) || 
		    Math.abs(x - drawPoint.x) > 4 || 
		    Math.abs(y - drawPoint.y) > 4) {
		dropTarget = null;
	    }
	}

	return dropTarget;
    } 

    private Link findNodeAt(int x, int y, boolean[] hotControls) {
	Link node = starTree.hitTestNode(null, x, y, hotControls);

	// if nothing hit, try nearest node, but be sure to zero out all hot
	// controls if returning that node
	if (node == null) {
	    // Flags left by the failed hit test must not be applied to the nearest node, or a click
	    // near a node could trigger its expand or proxy control.
	    for (int i = hotControls.length - 1; i >= 0; i--) {
		hotControls[i] = false;
	    }

	    node = findNearestNode(x, y);
	}

	return node;
    } 

    private boolean updateDropHighlight(int x, int y) {
	// pick the node, then update the node
	Link dropTarget = starTree.hitTest(x, y);
	if (dropTarget == null) {
	    dropTarget = findNearestNode(x, y);
	}

	Link oldTarget = starTree.getDropHighlight();

	// test whether node changed
	boolean dropChanged = false;
	// When both the old and new targets are null, nothing changed. A null new target with a
	// non-null old one is a change that clears the highlight.
	if (oldTarget != null || dropTarget != null) {
	    if (dropTarget == null || !dropTarget.equals(oldTarget)) {
		dropChanged = true;
		setDropTarget(dropTarget);
	    }
	}

	return dropChanged;
    } 

    /**
     * Updates the node under the mouse cursor. Calls <code>feedbackNode</code> 
     * on the client; if it returns false, the node text is passed to
     * <code>messageCallBack</code>.
     */
    public synchronized void mouseMoved(MouseEvent e) { 
	// Mouse coordinates are shifted by the margins into tree space.
	int x = e.getX() - leftMargin;
	int y = e.getY() - topMargin;

	currentPoint.setLocation(x, y);

	// pick the node, then update the node
	needsRedraw |= updateDropHighlight(currentPoint.x, currentPoint.y);

	// redraw the component if it changed
	if (needsRedraw) {
	    client.drawMe();
	}
    } 

    /**
     * Handles mouse cursor drag, translates the tree and handles the Alt
     * key for stretching the tree. This method is not normally called
     * by an application program. Instead, it is called when registered as a
     * mouse listener.
     */
    public synchronized void mouseDragged(MouseEvent e) {
	// if mouse button pressed, update translation
	int x = e.getX() - leftMargin;
	int y = e.getY() - topMargin;

	// Right-button drags neither move nor stretch the tree.
	if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) { 
	    return;
	}

	int dx = Math.abs(x - currentPoint.x);
	int dy = Math.abs(y - currentPoint.y);

	// drag means one of two things depending on if alt is pressed
	stretching = stretchAllowed && e.isAltDown();
	if (stretching) {
	    double stretchFactor = starTree.getStretchFactor();
	    // stretchRadius never returns less than a quarter of maxStretchRadius, and setSize keeps
	    // that radius at 12 or more. The zero checks therefore only guard against the ratio below
	    // failing.
	    double oldRadius = stretchRadius(currentPoint.x, currentPoint.y);
	    double newRadius = stretchRadius(x, y);

	    // avoid dividing by zero
	    if (oldRadius != newRadius && oldRadius != 0 && newRadius != 0) {
		// the mouse position is the radius of the feedback circle
		double newStretchFactor =
		    stretchFactor * (newRadius / oldRadius);

		// clamp the new stretch to the allowed range
		if (newStretchFactor > maxStretch) {
		    newStretchFactor = maxStretch;
		}

		if (newStretchFactor < minStretch) { 
		    newStretchFactor = minStretch;
		}

		starTree.setStretchFactor(newStretchFactor);
	    }
	} else {
	    boolean shiftDown = e.isShiftDown();
	    // selectGesture is true for the selection gesture of the current UI mode. Only the other
	    // gesture moves the tree.
	    boolean selectGesture = (uiMode == VIZCONTROL_MODE && shiftDown) || // vizcontrol
	    // windows
	    ((uiMode == WINDOWS_MODE) && !shiftDown);

	    if (!selectGesture) {
		moving = true;
	    }
	}

	// currentPoint only advances while moving or stretching, so paint can move the tree from
	// pressPoint to it.
	if (moving || stretching) {
	    fullRepaint = true;
	    currentPoint.setLocation(x, y);
	    client.drawMe();
	}
    } 

    /**
     * Executes the highlighted node under the mouse. This method is not
     * normally called by an application program.
     */
    public synchronized void handleDoubleClick(int x, int y, MouseEvent e) {
	Link dropTarget = starTree.getDropHighlight();

	if (dropTarget != null) {
	    client.executeNode(dropTarget);
	}
    } 

    /**
     * A step size of 0.05 gives percent 1.0 and the full animationLength. A step size of 0.1 gives
     * 0.5, which is (0.1 + 0.45) * 1000 = 550 ms. The time never drops below 10% of
     * animationLength.
     */
    private void updateAnimationMillis() {
	double percent = 
	    1.0 / starTree.getAnimationStepSize() / 20.0;
	animationMillis = (int) ((0.1 + 0.9 * percent) * animationLength);
    } 

    /**
     * Expands/collapses or centers the node under the mouse. This method is
     * not normally called by an application program.
     */
    public synchronized void handleClick(int x, int y, MouseEvent e) {
	boolean shiftDown = e.isShiftDown();
	boolean selectGesture = (uiMode == VIZCONTROL_MODE && shiftDown) || // vizcontrol
	// windows
	((uiMode == WINDOWS_MODE) && !shiftDown);

	// selection mode - handled on mouse release
	if (selectGesture) {
	    return;
	}

	x -= leftMargin;
	y -= topMargin;

	Link link = findNodeAt(x, y, hitFlags);
	if (link != null) {
	    // Index 2 marks the expand/collapse control and index 3 the proxy control, as set by the
	    // hit test.
	    if (hitFlags[Painter.HIT_INDEX_PLUS_MINUS]) { // expand/collapse hit
		boolean nodeExpanded = starTree.isExpanded(link);
		if (animateCollapse) {
		    if (nodeExpanded) {
			starTree.animateCollapse(link, 0);
		    } else {
			starTree.animateExpand(link, 0);
		    }

		    startAnimation();
		} else {
		    starTree.setExpanded(link, !nodeExpanded);
		    repaintAll();
		}
	    } else if (hitFlags[Painter.HIT_INDEX_SURROGATE_CUE]) { // proxy
		client.loadSurrogateNode(link);
		// center on the node
	    } else if (!disableTransitions) {
		Point center = ui.nodeClicked(link);

		if (center != null) {
		    double easeLength = 0.0;
		    int n =
			starTree.animateNodeToPoint(link, center.x, center.y,
			    easeLength, 0);

		    // start transition
		    if (n > 0) {
			startAnimation();
		    }
		}
	    }
	} else if (!disableTransitions) {
	    Point center = ui.pointClicked(x, y);

	    if (center != null) {
		double easeLength = 0.0;
		int n =
		    starTree.animatePointToPoint(x, y, center.x, center.y,
			easeLength, 0);

		// start transition
		if (n > 0) {
		    startAnimation();
		}
	    }
	}
    } 

    /**
     * Completes a selection drag or mouse up operation, possibly activating the
     * popup menu. This method is not normally called by an application program;
     * instead, it is called as a MouseListener.
     * 
     * @see MouseListener#mouseReleased
     */
    public synchronized void mouseReleased(MouseEvent e) {
	boolean shiftDown = e.isShiftDown();
	boolean controlDown = e.isControlDown();
	boolean altDown = e.isAltDown();

	// A popup takes priority over ending a drag or making a selection.
	if (e.isPopupTrigger()) {
	    client.displayPopup(starTree.getDropHighlight(), e);
	} else if (moving || stretching) {
	    // redraw the final state
	    if (optimizeMotion) {
		fullRepaint = true;
		starTree.remapTree(); 
	    }

	    client.drawMe();
	    stretching = false;
	    moving = false;
	} else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
	    // selection up event
	    boolean selectGesture =
		(uiMode == VIZCONTROL_MODE && shiftDown) || // vizcontrol
	    // windows
	    ((uiMode == WINDOWS_MODE) && !shiftDown);

	    if (selectGesture) {
		Link node = findNodeAt(e.getX() - leftMargin, e.getY() - topMargin, hitFlags);
		Object item = (node == null) ? null : node.getLinkChild();

		// Control toggles a single node. A plain selection click replaces the selection, or clears
		// it when no node was hit.
		if (controlDown) {
		    if (item != null) {
			boolean wasSelected = starTree.isSelected(item);
			starTree.setSelected(item, !wasSelected, false);
		    }
		} else {
		    if (item == null) {
			starTree.clearSelection();
		    } else {
			starTree.setSelected(item, true, true);
		    }
		}

		needsRedraw = true;
		client.drawMe();
	    }

	    // Every left-button release that is not a drag is queued on the click thread.
	    if (clickDetector != null) {
		clickDetector.post(e);
	    }
	}
    } 

    /**
     * Saves the point for possible dragging or stretching operation, possibly
     * activating the popup menu. This method is not normally called by an
     * application program; instead, it is called as a <code>MouseListener</code> .
     * 
     * @see MouseListener#mousePressed
     */
    public synchronized void mousePressed(MouseEvent e) {
	int x = e.getX() - leftMargin;
	int y = e.getY() - topMargin;

	// Any label edit is committed before the press changes the tree state.
	client.commitLabelEdit();

	currentPoint.setLocation(x, y);
	// Both points start at the press so a later drag moves the tree only by the mouse's change in
	// position.
	pressPoint.setLocation(x, y);
	moving = false;
	stretching = false;

	// the popup trigger may come on press or on release
	if (e.isPopupTrigger()) {
	    client.displayPopup(starTree.getDropHighlight(), e);
	} else if (stretchAllowed && e.isAltDown() && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
	    stretching = true;
	    client.drawMe();
	}
    } 

    /**
     * Clears the node in order to remove the feedback. This
     * method should not be called by an application program; it is
     * called when registered as a mouse listener.
     * 
     * @see MouseListener#mouseExited
     */
    public synchronized void mouseExited(MouseEvent evt) { 
	setDropTarget(null);
	needsRedraw = true;
	client.drawMe();
    } 

    /**
     * Is called when the mouse enters the STControl. Empty implementation.
     * 
     * @see MouseListener#mouseEntered
     */
    public synchronized void mouseEntered(MouseEvent evt) { }

    /**
     * Is called when the mouse is clicked. Empty implementation.
     * 
     * @see MouseListener#mouseClicked
     */
    public synchronized void mouseClicked(MouseEvent evt) { }

    protected synchronized void paintStretchFeedback(Graphics g) {
	// draw circle to indicate amount of stretch
	int r = (int) stretchRadius(currentPoint.x, currentPoint.y);
	g.setColor(stretchColor);
	g.drawOval(centerX - r, centerY - r, r * 2, r * 2);
    } 

    /**
     * Distance from the center, clamped to a quarter of maxStretchRadius at the low end and
     * maxStretchRadius at the high end. For example, a max of 100 gives the range 25 to 100.
     */
    private double stretchRadius(int x, int y) {
	int dx = x - centerX;
	int dy = y - centerY;
	double r = Math.sqrt(dx * dx + dy * dy);
	int bottomRadius = maxStretchRadius / 4;

	if (r > maxStretchRadius) {
	    r = maxStretchRadius;
	}

	if (r < bottomRadius) {
	    r = bottomRadius;
	}

	return r;
    } 

    public boolean imageUpdate(Image img, int flags, int x, int y, int width,
	int height) {
	return true;
    } 

    /**
     * Paints the tree image. This method is not normally called
     * by an application program.
     */
    public synchronized void paint(Graphics g) {
	boolean copied = leftMargin > 0 || topMargin > 0;
	if (copied) {
	    // A copy is used when a translation will follow, so the caller's Graphics keeps its own
	    // origin.
	    g = g.create();
	}
	// Clipping uses the outer size before the translation is applied.
	g.clipRect(0, 0, width, height);
	g.translate(leftMargin, topMargin);

	// animating
	if (starTree.hasMoreFrames()) { 
	    client.commitLabelEdit();
	    updateAnimationMillis();

	    // measure time taken, and adjust the desired frameDelay in
	    // response to configured animation time
	    // only adjust if the frames are delayed - if frameDelay is zero,
	    // run at top speed
	    if (frameDelay > 0) { 
		double progress = starTree.getAnimationProgress();
		long curMillis = System.currentTimeMillis();

		// special case for first frame, don't delay
		if (progress == 0) {
		    animationStartMillis = curMillis;
		} else { 
		    int expected = (int) (animationMillis * progress);
		    int frameTime = (int) (curMillis - animationStartMillis);
		    absolute(expected);
		    absolute(frameTime);

		    // adjust the delay by the lag relative to the expected time
		    frameDelaySeconds += ((double) (frameTime - expected)) / animationMillis;
		}

		// verify that the frame delay is in bounds
		if (frameDelaySeconds < MIN_FRAME_DELAY) {
		    frameDelaySeconds = MIN_FRAME_DELAY;
		} else if (frameDelaySeconds > MAX_FRAME_DELAY) {
		    frameDelaySeconds = MAX_FRAME_DELAY;
		}
	    } else { 
		frameDelaySeconds = 0.0;
	    }

	    if (optimizeMotion) {
		starTree.paintNextFrame(g, frameDelay, frameDelaySeconds);
	    } else { 
		starTree.performNextFrame(frameDelaySeconds);
		starTree.paint(g, false, false);
	    }

	    // Frames are requested until the animation ends. The highlight is then recomputed because
	    // nodes have moved under a stationary cursor.
	    if (starTree.hasMoreFrames()) {
		client.drawMe();
	    } else {
		fullRepaint = false;
		needsRedraw = updateDropHighlight(currentPoint.x, currentPoint.y);
		if (needsRedraw) {
		    client.drawMe();
		}
	    }
	} else { // normal paint
	    if (stretching) {
		client.commitLabelEdit();
		starTree.paint(g, optimizeMotion, false);
		// pressPoint advances after each frame so the next frame applies only the new increment.
		pressPoint.setLocation(currentPoint);
	    } else if (moving) {
		client.commitLabelEdit();
		if (optimizeMotion) {
		    starTree.paintPointToPoint(pressPoint.x, pressPoint.y,
			currentPoint.x, currentPoint.y, g, 80);
		} else { 
		    starTree.movePointToPoint(pressPoint.x, pressPoint.y,
			currentPoint.x, currentPoint.y);
		    starTree.paint(g, false, false);
		}

		pressPoint.setLocation(currentPoint);
	    } else if (fullRepaint) {
		starTree.paint(g, false, false);
	    } else {
		starTree.paint(g, false, true);
	    }

	    fullRepaint = false;
	    needsRedraw = false;
	}

	if (stretching) {
	    paintStretchFeedback(g);
	}
	if (copied) {
	    g.dispose();
	}
    } 

    private static void absolute(long time) {
	if (time < 0) { 
	    time = -time;
	}
    } 

    public void setStretchColor(Color color) {
	stretchColor = color;
    } 

    /**
     * Gets the color of the feedback indicator displayed during stretch mode.
     * For more information, see <code>setStretchColor</code>.
     */
    public Color getStretchColor() {
	return stretchColor;
    } 

    /**
     * Enables stretching. When disabled, setStretchFactor is the only way to
     * change the amount of stretch, and
     * Alt-dragging does not stretch. By default,
     * stretching is enabled.
     * 
     * @param flag
     *            whether to enable stretching
     * 
     * @see #isStretchAllowed
     */
    public void setStretchAllowed(boolean flag) {
	stretchAllowed = flag;
    } 

    /**
     * Indicates whether stretching is enabled. When enabled, users can resize
     * the
     * tree through Alt key drag.
     * 
     * @see #setStretchAllowed
     */
    public boolean isStretchAllowed() {
	return stretchAllowed;
    } 

    /**
     * Sets the minimum value permitted for the stretch factor when stretching
     * with the mouse. The default is 0.1.
     * 
     * @param minStretch
     *            the minimum value permitted for the stretch factor
     * 
     * @see #getMinStretch
     * @see #setMaxStretch
     */
    public void setMinStretch(double minStretch) {
	this.minStretch = minStretch;
    } 

    /**
     * Gets the minimum value permitted for the stretch factor.
     * 
     * @see #setMinStretch
     */
    public double getMinStretch() {
	return minStretch;
    } 

    /**
     * Sets the maximum stretch allowed for this control. The default is 10.
     * 
     * @see #getMaxStretch
     */
    public void setMaxStretch(double maxStretch) {
	this.maxStretch = maxStretch;
    } 

    /**
     * Gets the maximum stretch permitted for this control. Can be set to limit
     * the stretching that is allowed when Alt key dragging.
     * 
     * @see #setMaxStretch
     */
    public double getMaxStretch() {
	return maxStretch;
    } 

    /**
     * Sets STControl's current size to (<i>width, height</i>). STControl
     * depends on this method being called whenever a resize occurs.
     */
    public synchronized void setSize(int width, int height) {
	// Both the outer and inner sizes are floored at 25 pixels, so margins larger than the
	// component still leave a 25-pixel tree area.
	this.width = Math.max(MIN_WIDTH, width);
	this.height = Math.max(MIN_HEIGHT, height);

	innerWidth = Math.max(MIN_WIDTH, this.width - leftMargin - rightMargin);
	innerHeight =
	    Math.max(MIN_HEIGHT, this.height - topMargin - bottomMargin);
	centerX = innerWidth / 2;
	centerY = innerHeight / 2;

	// the stretch circle is limited to the smaller half dimension
	maxStretchRadius = Math.min(centerX, centerY);
	starTree.setSize(innerWidth, innerHeight);
    } 

    /**
     * Returns the StarTree for this control.
     * 
     * @return the StarTree
     */
    public StarTree getStarTree() {
	return starTree;
    } 

    /**
     * StdTreeDataModel is loaded by name so it can be absent from a build. Any failure falls back
     * to MinTreeDataModel. The 400x400 size is replaced by setSize.
     */
    private StarTree createStarTree() {
	TreeDataModel model = null;

	if (!StarTree.minimalMode) {
	    try {
		model = (TreeDataModel) Class.forName("com.taltarix.st.StdTreeDataModel").newInstance();
	    } catch (ClassNotFoundException ex) {
	    } catch (InstantiationException ex) {
	    } catch (IllegalAccessException ex) {
	    }
	}
	// fall back to the minimal model
	if (model == null) {
	    model = new MinTreeDataModel();
	}

	return new StarTree(null, model, 400, 400, null);
    } 

    /**
     * Returns the client of this STControl instance.
     */
    public STControlClient getClient() {
	return client;
    } 

    public void setClient(STControlClient client) {
	this.client = client;
    } 

    /**
     * Sets the component used by this STControl and sizes the control to
     * it. Typically, STControl is
     * created with this value in the constructor.
     * 
     * @see #STControl
     */
    public void setComponent(Component component) {
	this.component = component;
	Dimension size = component.getSize();
	setSize(size.width, size.height);
    } 

    /**
     * Sets the <i>Painter</i> for this tree.
     */
    public void setPainter(Painter painter) {
	starTree.setPainter(painter);
    } 

    /**
     * Returns the <i>Painter</i> for this tree.
     */
    public Painter getPainter() {
	return starTree.getPainter();
    } 

    /**
     * Sets the user interface mode.
     * 
     * @see STControl#WINDOWS_MODE
     * @see STControl#VIZCONTROL_MODE
     */
    public void setUIMode(int mode) {
	uiMode = mode;
    } 

    /**
     * Gets the user interface mode.
     */
    public int getUIMode() {
	return uiMode;
    } 

    /**
     * Sets the user interface helper for this tree.
     * 
     * @see com.taltarix.st.ControlUI
     */
    public void setUI(ControlUI ui) {
	this.ui = ui;
    } 

    private void initializeState() { 
	starTree = createStarTree();
	starTree.setClient(this);
	setSize(width, height);
	fullRepaint = false;
	moving = false;
	stretching = false;
	clickDetector = null;
	currentPoint = new Point();
	pressPoint = new Point();
	hitFlags = new boolean[Painter.HIT_FLAG_LENGTH];
	frameDelaySeconds = 0.125;
	start();
    } 

    /**
     * Constructs an instance of STControl, configured for your choice of
     * painter, UI and behavioral connections.
     * 
     * @param comp
     *            The component on which the <i>paint</i> method is overridden
     *            for the image to be drawn.
     * @param client
     *            Provides a way for STControl to talk to the application.
     * @param starTree
     *            A StarTree from which to draw the tree. If null, a blank tree
     *            is created with a suitable <i>TreeDataModel</i> .
     * @param ui
     *            An interface helper to adapt user interaction with the tree
     *            for a particular application. If null, a helper is looked up
     *            by name for the tree.
     * @see #STControl
     */
    STControl(Component comp, STControlClient client, StarTree starTree, ControlUI ui) {
	stretchColor = Color.black;
	stretchAllowed = true;
	disableTransitions = false;
	feedbackText2 = false;
	animateCollapse = true;
	fullRepaint = false;
	needsRedraw = false;
	stretching = false;
	moving = false;
	optimizeMotion = true;
	doubleClickMillis = 300;
	clickDetector = null;
	currentPoint = new Point();
	pressPoint = new Point();
	hitFlags = new boolean[Painter.HIT_FLAG_LENGTH];
	dataset = "";
	frameDelaySeconds = 0.125;
	frameDelay = 200;
	animationLength = 1000;
	animationMillis = animationLength;

	this.client = client;

	// The painter is chosen in this order: the tree's own painter, then StdPainter2, then
	// StdPainter, then MinPainter. If creating a found class fails, painter stays null.
	Painter painter = (starTree == null) ? null : starTree.getPainter();

	if (painter == null) { 
	    Class painterClass = null;
	    if (StarTree.fullMode) {
		try {
		    painterClass = Class.forName("com.taltarix.st.StdPainter2");
		} catch (ClassNotFoundException ex) {
		}
	    }

	    if (painterClass == null && !StarTree.minimalMode) {
		try {
		    painterClass = Class.forName("com.taltarix.st.StdPainter");
		} catch (ClassNotFoundException ex) {
		}
	    }

	    if (painterClass != null) {
		try {
		    painter = (Painter) painterClass.newInstance();
		    ((MinPainter) painter).setClient(this);
		} catch (InstantiationException ex) {
		} catch (IllegalAccessException ex) { 
		}
	    } else {
		painter = new MinPainter(this);
	    }
	}

	if (starTree == null) {
	    starTree = createStarTree();
	}
	this.starTree = starTree;
	// The tree must exist before setComponent, because setSize forwards the size to it.
	starTree.setClient(this);

	// sizing needs the tree
	if (comp != null) {
	    setComponent(comp);
	}

	if (ui == null) {
	    // get class representing UI
	    String uiName = starTree.getLayoutName() + "UI";
	    Class uiClass = null;
	    try {
		uiClass = Class.forName("com.taltarix.st." + uiName);
		ui = (ControlUI) uiClass.newInstance();
		ui.setControl(this);
	    } catch (ClassNotFoundException ex) {
	    } catch (InstantiationException ex) {
	    } catch (IllegalAccessException ex) {
	    }
	}

	this.ui = ui;
	uiMode = VIZCONTROL_MODE;
	rightMargin = leftMargin = bottomMargin = topMargin = 0;

	setPainter(painter);
	// The click detector starts as soon as the control is constructed.
	start();
    } 

    /**
     * Constructs a STControl for <i>comp</i> .
     * 
     * @param comp
     *            The component on which the <i>paint</i> method is overridden
     *            for the image to be drawn.
     */
    public STControl(Component comp, STControlClient client) {
	this(comp, client, null, null);
    } 

    public STControl(StarTree starTree) {
	// No component or client is set. setComponent and setClient must be called before events
	// arrive.
	this(null, null, starTree, null);
    } 

    public STControl() {
	this(null, null);
    }
}
