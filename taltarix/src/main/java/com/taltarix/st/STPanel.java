/*
 * Displays a node-link view in an AWT panel and passes almost everything to an STControl: mouse
 * events, sizing, margins, stretch and transition settings, dataset loading and painting all go to
 * it. The constructor registers the panel with the control as both its component and its client,
 * so the control calls back into messageCallBack, drawMe, displayPopup and the SPClient hooks.
 * Painting goes through an offscreen image that the control draws into and the panel then copies
 * to the screen. The panel itself holds only the status message, published as the "message"
 * property, the two popup menus, and an in-place TextField for editing one node label at a time.
 */
package com.taltarix.st;

import com.taltarix.st.io.STReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class STPanel extends Panel implements  MouseMotionListener, 
MouseListener, Serializable, SPClient, STControlClient {
	/**
	 * The offscreen image and its Graphics are transient and created lazily by paint; setBounds
	 * clears the image so it is rebuilt at the new size.
	 */
	private transient Graphics offscreenGraphics;
	private transient Image offscreen;
	/**
	 * Transient, so it is rebuilt by initialize both in the constructor and after deserialization.
	 */
	private transient PropertyChangeSupport changeSupport;
	private String message;
	private STControl control;
	/**
	 * Non-null only while a label edit is open; labelEditLink is then the link whose child's label
	 * is being edited.
	 */
	private transient TextField labelEditor;
	private transient Link labelEditLink;
	private PopupMenu panePopup;
	private PopupMenu nodePopup;
	/**
	 * Set on every displayPopup call; it is null when the pane popup was requested for an empty
	 * spot.
	 */
	private transient Link popupNode = null;
	private transient StarTree starTree;
	
	static final long serialVersionUID = -1721583757289701106L;
	
	// SPClient support
	public void loadingNode(Link node) {
	}

	public void unloadingNode(Link node) {
	}
	
	// ImageObserver support...
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// The control answers, so it decides whether AWT keeps sending updates for the image.
		return control.imageUpdate(img,infoflags,x,y,width,height);
	}
	
	public LinkData getLinkData(Link node, Graphics g) {
		return control.getLinkData(node, g);
	}
	
	public NodeData getNodeData(Link node, Graphics g) {
		return control.getNodeData(node, g);
	}
	
	public void addBackground(Graphics g) {
	}
	
	public void setStretchColor(Color c) {
		control.setStretchColor(c);
	}
	
	public Color getStretchColor() {
		return control.getStretchColor();
	}
	
	public void setFeedbackText2(boolean feedbackText2) {
		control.setFeedbackText2(feedbackText2);
	}
	
	public boolean isFeedbackText2() {
		return control.isFeedbackText2();
	}

	/**
	 * Invoked when the mouse is dragged on a component.
	 */
	public void mouseDragged(MouseEvent e) {
		control.mouseDragged(e);
	}

	/**
	 * Invoked when the mouse has been moved on a component
	 * (with no buttons down).
	 */
	public void mouseMoved(MouseEvent e){
		control.mouseMoved(e);	
	}

	/**
	 * Invoked when the mouse exits a component.
	 */
	public void mouseExited(MouseEvent e) {
		control.mouseExited(e);
	}

	/**
	 * Invoked when the mouse enters a component.
	 */
	public void mouseEntered(MouseEvent e) {
		control.mouseEntered(e);
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 */
	public void mouseReleased(MouseEvent e) {
		control.mouseReleased(e);
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed
	 * and released) on a component.
	 */
	public void mouseClicked(MouseEvent e) {
		control.mouseClicked(e);
	}

	/**
	 * Invoked when a mouse button has been pressed on a component.
	 */
	public void mousePressed(MouseEvent e) {
		control.mousePressed(e);
	}

	public void selectionChanged(Object[] added, Object[] removed) {
		// no-op
	}
	
	/**
	 * After default deserialization the transient fields are null; initialize restores
	 * changeSupport and the cached starTree from the deserialized control, and paint recreates the
	 * offscreen image on first use.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
		initialize();
	}

	public void setAnimateCollapse(boolean animateCollapse) {
		control.setAnimateCollapse(animateCollapse);
	}

	public boolean isAnimateCollapse() {
		return control.isAnimateCollapse();
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public Dimension getPreferredSize() {
		return control.getPreferredSize();
	}
	
	public Dimension getMinimumSize() {
		return control.getMinimumSize();
	}
	
	public void setDoubleClickMillis(int interval) {
		control.setDoubleClickMillis(interval);
	}
	
	public int getDoubleClickMillis() {
		return control.getDoubleClickMillis();
	}
	
	public void setStretchAllowed(boolean allowStretch) {
		control.setStretchAllowed(allowStretch);
	}
	
	public boolean isStretchAllowed() {
		return control.isStretchAllowed();
	}
	
	public void setUIMode(int mode){
		control.setUIMode(mode);		
	}
	
	public int getUIMode() {
		return control.getUIMode();
	}
	
	public void setMaxStretch(double stretchMax) {
		control.setMaxStretch(stretchMax);
	}
	
	public double getMaxStretch() {
		return control.getMaxStretch();
	}
	
	public void setMinStretch(double stretchMin) {
		control.setMinStretch(stretchMin);
	}
		
	public double getMinStretch() {
		return control.getMinStretch();
	}
	
	public void setDisableTransitions(boolean disableTransitions) {
		control.setDisableTransitions(disableTransitions);
	}
	
	public boolean isDisableTransitions() {
		return control.isDisableTransitions();
	}
	
	public void setSTReader(STReader reader) {
		control.setSTReader(reader);
	}
	
	public STReader getSTReader() {
		return control.getSTReader();
	}

	public void setDataset(String pathname) {
		control.setDataset(pathname);	
	}
	
	public String getDataset() {
		return control.getDataset();
	}

	public void setMargins(int left, int top, int right, int bottom) {
		control.setMargins(left,top,right,bottom);
	}
	
	public void setBottomMargin(int bottom) {
		control.setBottomMargin(bottom);
	}
	
	public void setTopMargin(int top) {
		control.setTopMargin(top);
	}
	
	public void setRightMargin(int right) {
		control.setRightMargin(right);
	}
	
	public void setLeftMargin(int left) {
		control.setLeftMargin(left);
	}
	
	public int getBottomMargin() {
		return control.getBottomMargin();
	}
	
	public int getTopMargin() {
		return control.getTopMargin();
	}
	
	public int getRightMargin() {
		return control.getRightMargin();
	}
	
	public int getLeftMargin() {
		return control.getLeftMargin();
	}

	public Link getPopupNode() {
		return popupNode;
	}
	
	public PopupMenu getPanePopup() {
		return panePopup;
	}
	
	public void setPanePopup(PopupMenu popup) {
		// Adding the menu to this panel is what lets displayPopup show it relative to this
		// component; passing null only clears the field.
		panePopup = popup;
		if(popup != null) add(popup);
	}
	
	public PopupMenu getNodePopup() {
		return nodePopup;
	}
	
	public void setNodePopup(PopupMenu popup) {
		nodePopup = popup;
		if(popup != null) add(popup);
	}

	public void stop() {
		control.stop();
	}
	
	public void start() {
		control.start();
	}
	
	protected void displayPopup(PopupMenu menu, int x, int y) {
		menu.show(this,x,y);
	}

	public void displayPopup(Link node, MouseEvent e) {
		int x = e.getX();
		int y = e.getY();
		// A null node means the click hit no node, so the pane menu is chosen. popupNode is
		// recorded before showing, even when no menu is set, so menu actions can read it through
		// getPopupNode.
		PopupMenu popupToShow = (node == null) ? panePopup : nodePopup;
		popupNode = node;
		if(popupToShow != null) displayPopup(popupToShow, x, y);
	}
	
	public void loadSurrogateNode(Link node) {
	}
	
	public boolean feedbackNode(Link node) {
		return false;
	}
	
	public void executeNode(Link node) {
	}

	public void messageCallBack(String msg) {
		// Routing through setMessage means property listeners hear about every message the control
		// sends.
		setMessage(msg);
	}

	public void drawMe() {
		repaint();
	}
	
	public String getMessage() {
		return message;
	}

	/**
	 * The event fires after the field changes, so listeners see the old value in the event and the
	 * new one in getMessage; an unchanged value fires nothing.
	 */
	public void setMessage(String msg) {
		String old = message;
		this.message = msg;
		changeSupport.firePropertyChange("message", old, msg);
	}

	public void repaintAll() {	
		control.repaintAll();
	}
	
	public void commitLabelEdit(String newLabel) {
		// Does nothing unless an edit is open. Otherwise it writes the text into the edited link's
		// child data, removes the field, and clears both edit fields so a later startLabelEdit
		// starts fresh.
		if(labelEditor == null) return;
		starTree.getTree().getNodeData(labelEditLink.getLinkChild()).setText(newLabel);
		remove(labelEditor);
		labelEditLink = null;
		labelEditor = null;
		repaintAll();
	}

	/**
	 * Commits using whatever text the field holds now; Enter in the field reaches here through
	 * LabelEditListener.
	 */
	public void commitLabelEdit() {
		if(labelEditor != null) {
			commitLabelEdit(labelEditor.getText());
		}
	}
	
	private class LabelEditListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			commitLabelEdit();
		}
	}

	public TextField startLabelEdit(Link node) {
		// Any open edit is committed first, so at most one editor exists at a time.
		commitLabelEdit();
		Painter painter = starTree.getPainter();
		// A node the painter reports as not visible gets no editor, and the caller receives null.
		if(!painter.isVisible(node)) return null;
		Rectangle bbox = painter.getNodeTextArea(node);
		String labelStr = starTree.getTree().getNodeData(node.getLinkChild()).getText();
		int len = labelStr.length();
		labelEditor = new TextField(labelStr);
		labelEditor.setFont(getFont());
		labelEditor.setEditable(true);
		add(labelEditor);
		// With a label such as "Home", the caret goes to 4 and the selection covers 0..4, so
		// typing replaces the whole label.
		labelEditor.setCaretPosition(len);
		labelEditor.setSelectionStart(0);
		labelEditor.setSelectionEnd(len);
		labelEditor.requestFocus();
		// The field is laid over the painter's text rectangle for the node, so it sits where the
		// label is drawn.
		labelEditor.setBounds(bbox.x, bbox.y, bbox.width, bbox.height);
		labelEditLink = node;
		labelEditor.addActionListener(new LabelEditListener());			
		return labelEditor;
	}

	public void update(Graphics g) {
		// Calls paint directly instead of AWT's default update, which clears the background first;
		// the offscreen copy already covers the panel's area.
		paint(g);
	}
	
	private void createOffscreen() {
		Dimension dim = getSize();
		// The old Graphics is disposed before the image is replaced; the new image matches the
		// panel's current size.
		if(offscreenGraphics != null) offscreenGraphics.dispose();
		offscreen = createImage(dim.width, dim.height);
		offscreenGraphics = offscreen.getGraphics();
	}
	
	public void paint(Graphics g) {
		if(offscreen == null) createOffscreen();
		// The control draws into the offscreen buffer, and the screen gets a single drawImage of
		// the finished frame.
		control.paint(offscreenGraphics);
		g.drawImage(offscreen, 0, 0, this);
	}
	
	public void setBounds(int x, int y, int width, int height) {
		// The image is dropped before resizing, and the control learns the new size before the
		// full repaint.
		offscreen = null;
		super.setBounds(x,y,width,height);
		control.setSize(width, height);
		repaintAll();
	}
	
	/**
	 * Return the <code>StarTree</code> instance associated with this panel.
	 */
	public StarTree getStarTree() {
		return starTree;
	}
	
	/**
	 * Return the <code>STControl</code> used to control this panel.
	 */
	public STControl getControl() {
		return control;
	}

	/**
	 * Requires control to be set; used by the constructor and by readObject.
	 */
	private void initialize() {
		changeSupport = new PropertyChangeSupport(this);
		starTree = control.getStarTree();
	}
	
	public void addNotify() {
		super.addNotify();
		// The control is handed this panel once super.addNotify has created the native peer.
		control.verifyLicense(this);
	}
	
	public STPanel(STControl control) {
		super();
		nodePopup = null;
		panePopup = null;
		labelEditLink = null;
		labelEditor = null;
		message = "";
		setBackground(Color.white);
		// control must be assigned before the listener and client registrations below, and
		// initialize runs last because it reads control.getStarTree.
		this.control = control;
		addMouseListener(this);
		addMouseMotionListener(this);
		control.setComponent(this);
		control.setClient(this);
		initialize();
	}
	
	public STPanel(StarTree starTree) {
		// Wraps the given StarTree in a new control.
		this(new STControl(starTree));
	}
	
	/**
	 * Construct an STPanel with no dataset.
	 */
	public STPanel() {
		this(new STControl());
		((MinPainter)control.getPainter()).setClient(this);
	}
}
