package com.taltarix.st;

import com.taltarix.st.io.STReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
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

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

/** A Swing JPanel implementation of the StarTree UI.
 <nobr><code>public class STPanel2 extends JPanel implements STControlClient, SPClient, Serializable</code></nobr>
 <p>
 The STControl class is the core of the StarTree; this panel forwards
 painting, sizing and mouse events to it and acts as its client.
 The underlying @see StarTree object manages the tree model.
 <p>
 The panel is <code>Serializable</code>.  On deserialization the transient
 state is rebuilt from the control.
 <p>
 Unlike the AWT version, this panel shows node tooltips through
 <code>createToolTip</code>, and popup menus are not added to the panel.
@see StarTree
@see Painter
 */
public class STPanel2
	extends JPanel
	implements STControlClient, SPClient, Serializable,
		MouseListener, MouseMotionListener
{
	/**
	 * This value differs from STPanel's, so the two classes keep separate serialized forms.
	 */
	static final long serialVersionUID = 721583757289701106L;
	
	 private transient StarTree starTree;
	 private transient Link popupNode = null;
	 private JPopupMenu nodePopup = null;
	 private JPopupMenu panePopup = null;
	 private transient Link editLink = null;
	 private transient JTextField labelEditor = null;

	 private STControl control;

	 private String message = "";

    private transient PropertyChangeSupport changeSupport;

	/**
	 * If true, show tooltips.
	 */
	private boolean showTooltip = true;

	 private transient Runnable repaintTask;

	/** Default constructor. Creates the panel with a new STControl and
	registers this panel as the client of the control's MinPainter.
	Use the <code>setDataset</code> method to read in an initial dataset.
	@see STControl
	@see StarTree
	 */
	 public STPanel2()
	{
		 this(new STControl());
		  // Only this constructor registers the panel with the painter; the cast fails if the
		  // painter is not a MinPainter.
		  ((MinPainter) control.getPainter()).setClient(this);
	}

	 /** Construct an STPanel2 using given StarTree model.
	 @param starTree the tree model
	 @see StarTree
	 */
	 public STPanel2(StarTree starTree)
	{
		 this(new STControl(starTree));
	}

	 /** Construct an STPanel2 using given STControl.
	 @param control the STControl
	 @see STControl
	 @see StarTree
	 */
	 public STPanel2(STControl control)
	{
		 // Passing true turns on Swing double buffering, which replaces the manual offscreen image
		 // used in the AWT panel.
		 super(true);
		 setBackground(Color.white);
		 this.control = control;

		 this.addMouseListener(this);
		 this.addMouseMotionListener(this);

		 // The control needs both the client and the component before initialize reads its
		 // StarTree.
		 control.setClient(this);
		 control.setComponent(this);

		 // Also called from readObject, so the repaint task and change support are rebuilt after
		 // deserialization.
		 initialize();

		 // This registers the panel with the tooltip manager according to the field's initial
		 // value of true.
		 setShowTooltip(showTooltip);
	}

	 public boolean isShowTooltip()
	{
		 return showTooltip;
	}

	 /**
	  * Set to true to show tooltips.
	  */
	 public void setShowTooltip(boolean b)
	{
		 showTooltip = b;
		 // A non-null text, even an empty one, registers the component for tooltips; the real text
		 // comes from getToolTipText, and null unregisters it.
		 setToolTipText(b ? "" : null);
	}

	 /**
	  * The tooltip draws its text through a non-editable text area, so multi-line tooltip text
	  * keeps its line breaks.
	  */
	 public JToolTip createToolTip()
	{
		 JToolTip tip = new JToolTip() {
			  /** Rendering helper. */
			  private JTextArea textArea = new JTextArea();
			  private BorderLayout layout;
			  {
					// Initialize properties
					textArea.setOpaque(false);
					textArea.setEditable(false);

					// Initialize this
					setLayout(layout = new BorderLayout());
					add(textArea, BorderLayout.CENTER);
			  }

			  public void setTipText(String s)
			  {
					super.setTipText(s);
					textArea.setText(s);
			  }
			  public void setFont(Font f)
			  {
					super.setFont(f);
					// JToolTip's constructor can call setFont before the text area field is
					// assigned, so the null check is needed.
					if (textArea != null) textArea.setFont(f);
			  }
			  public Dimension getPreferredSize()
			  {
					// Size follows the BorderLayout around the text area, so the tip grows to fit
					// the wrapped text.
					return layout.preferredLayoutSize(this);
			  }
			  public void paintComponent(Graphics g)
			  {
					// The whole tip is filled first because the text area is not opaque and paints
					// no background of its own.
					g.setColor(getBackground());
					g.fillRect(0, 0, getWidth(), getHeight());
					// The text area is painted through a graphics translated to its own bounds,
					// because it is not shown as a normal child here.
					Graphics clip =
						 g.create(textArea.getX(), textArea.getY(), textArea.getWidth(), textArea.getHeight());
					// The text takes the tooltip's foreground color so it matches the look and
					// feel.
					textArea.setForeground(getForeground());
					textArea.paint(clip);
					clip.dispose();
			  }
		 };
		 // Use the painter's font family with the tooltip's style and size.
		 Font f = tip.getFont();
		 Painter p = getStarTree().getPainter();
		 Font pf;
		 // Only a MinPainter exposes a font here; any other painter falls back to the panel's
		 // font.
		 if (p != null && p instanceof MinPainter)
		 {
			  pf = ((MinPainter) p).getFont();
		 }
		 else
		 {
			  pf = getFont();
		 }
		 // The painter's font family is kept, but style and size come from the tooltip's default
		 // font.
		 tip.setFont(new Font(pf.getFamily(), f.getStyle(), f.getSize()));
		 return tip;
	}

	  public void addNotify() {
			super.addNotify();
			// The license check needs a peer, so it runs only after super.addNotify has created
			// one.
			control.verifyLicense(this);
	 }

	 private void initialize()
	{
		 repaintTask =
			  new Runnable()
		 {
			  public void run()
			  {
					repaint();
			  }
		 };
		 changeSupport = new PropertyChangeSupport(this);
		 this.starTree = control.getStarTree();
	}

	 /** Return STControl used by this panel.
	 @return STControl model
	 @see STControl
	 */
	 public STControl getControl()
	{
		 return control;
	}

	 /** Return StarTree model of the control.<br>
	 @return StarTree model
	 @see StarTree
	 */
	 public StarTree getStarTree()
	{
		 // This reads through the control each time, unlike the starTree field cached in
		 // initialize.
		 return control.getStarTree();
	}

	 /** Resize this panel.  <br>
	 @param x current x-pos
	 @param y current y-pos
	 @param width new width
	 @param height new height
	 */
	 public void setBounds(int x, int y, int width, int height)
	{
		 super.setBounds(x, y, width, height);
		 // The control is sized after the bounds change so painting uses the new dimensions.
		 control.setSize(width, height);
		 repaintAll();
	}

	 // Required for tooltip update.
	 public String getToolTipText(MouseEvent me)
	{
		 // The text depends on the current drop highlight, not the mouse position, so the event is
		 // ignored.
		 return getToolTipText();
	}

	 /**
	  * Return the tooltip text of the node under the drop highlight,
	  * or null if there is none or it is empty.
	  */
	 public String getToolTipText()
	{
		 // Returning null when tooltips are off makes sure no tip shows even if the manager still
		 // asks.
		 if (!showTooltip)
			  return null;

		 // The tip shows the node under the drop highlight; with no highlight there is no tip.
		 Link n = starTree.getDropHighlight();

		 if (n == null)
		 {
			  return null;
		 }

		 String tipText = starTree.getTree().getNodeData(n.getLinkChild()).getTooltipText();
		 if (tipText != null)
		 {
			  // An empty tooltip text becomes null so Swing shows no empty tip box.
			  if (tipText.length() == 0)
			  {
					tipText = null;
			  }
		 }
		 return tipText;
	}

	 public void paintComponent(Graphics g)
	{
		 // The background is not cleared first; the control is expected to cover the whole area.
		 control.paint(g);
	}

	 /** Edit the specified link's node value inline.<br>
	 @param node Link with node to edit
	 @return JTextField component to be edited or null if the link is not visible.
	  */
	 public JTextField startLabelEdit(Link node)
	{
		 // An editor already open is committed and removed first.
		 commitLabelEdit();
		 Painter p = control.getPainter();
		 // Hidden nodes have no text area to place the editor over, so no editor is made.
		 if (!p.isVisible(node))
			  return null;
		 Rectangle area = p.getNodeTextArea(node);
		 // The editor starts with the node's current text; a null text would fail at the length
		 // call below.
		 String text = starTree.getTree().getNodeData(node.getLinkChild()).getText();
		 int len = text.length();
		 labelEditor = new JTextField(text);
		 labelEditor.setHorizontalAlignment(JTextField.CENTER);
		 labelEditor.setFont(this.getFont());
		 labelEditor.setEditable(true);
		 // The field is added as a child so it sits over the node's text area set by setBounds
		 // below.
		 this.add(labelEditor);
		 labelEditor.setCaretPosition(len);
		 labelEditor.setSelectionStart(0);
		 // Selecting all of the text lets typing replace the old label at once.
		 labelEditor.setSelectionEnd(len);
		 labelEditor.requestFocus();
		 labelEditor.setBounds(area.x, area.y, area.width, area.height);
		 editLink = node;
		 labelEditor.addActionListener(
			  new ActionListener()
		 {
			  public void actionPerformed(ActionEvent e)
			  {
					commitLabelEdit();
			  }
		 }
		 );

		 return labelEditor;
	}

	 /** Commit the changes in the current label edit field.
	 */
	 public void commitLabelEdit()
	{
		 if (labelEditor != null)
			  commitLabelEdit(labelEditor.getText());
	}

	 /** Commit the specified label changes .<br>
	 @param newLabel New label to use
	  */
	 public void commitLabelEdit(String newLabel)
	{
		 if (labelEditor == null)
			  return;
		 // The text is written before the field is removed and the state cleared, so the repaint
		 // shows the new label.
		 starTree.getTree().getNodeData(editLink.getLinkChild()).setText(newLabel);
		 this.remove(labelEditor);
		 editLink = null;
		 labelEditor = null;
		 repaintAll();
	}

	 /** Repaint everything through the control.<br>
	 @see MinPainter
	  */
	 public void repaintAll()
	{
		 control.repaintAll();
	}

	 /** Set the currently displayed message for the panel.<br>
	 @param message String to set to current message.
	 <p>
	 The message property is bound, so add a PropertyChangeListener to monitor.
	 */
	 public void setMessage(String message)
	{
		 // Listeners receive the old value after the field changes; PropertyChangeSupport sends
		 // no event when old and new are equal and not null.
		 String old = this.message;
		 this.message = message;
		 changeSupport.firePropertyChange("message", old, message);
	}
	 /** Return the currently displayed message for the panel.<br>
	 @return Current message string.
	 <p>
	 The message property is bound, so add a PropertyChangeListener to monitor.
	 */
	 public String getMessage()
	{
		 return message;
	}

	 /** Repaint control.<br>
	  */
	 public void drawMe()
	{
		 // Repaint on the event dispatch thread
		 if (!SwingUtilities.isEventDispatchThread())
		 {
			  // Swing components must be touched only on the event dispatch thread, so calls from
			  // other threads are queued there.
			  SwingUtilities.invokeLater(repaintTask);
		 }
		 else
		 {
			  repaint();
		 }
	}

	 /** Handle a message callback by making it the current message.<br>
	 @param message String representing message
	  */
	 public void messageCallBack(String message)
	{
		 setMessage(message);
	}

	 /** Execute a link.  Default implementation does nothing.
	 @param link Link for current node to execute
	 @see LinkData
	 */
	 public void executeNode(Link link)
	{
	}

	 /** Perform feedback for this link.  Default implementation returns false.
	 @param link link that was interacted with
	  */
	 public boolean feedbackNode(Link link)
	{
		 return false;
	}

	 /** Load the data for the specified link.  Default implementation does nothing.
	 @param link link object that needs to be loaded
	 */
	 public void loadSurrogateNode(Link link)
	{
	}

	 /** Display appropriate popup menu using link to determine
	 which menu to use or if no menu is needed.<br>
	 @param link The link object
	 @param me MouseEvent
	 @see javax.swing.JPopupMenu
	  */
	 public void displayPopup(Link link, MouseEvent me)
	{
		 int x = me.getX();
		 int y = me.getY();
		 // A null link means a click on empty space, so the pane menu is used; otherwise the node
		 // menu.
		 JPopupMenu m = (link == null) ? panePopup : nodePopup;
		 // The clicked link is recorded even when there is no menu to show.
		 popupNode = link;
		 if (m != null)
			  displayPopup(m, x, y);
	}

	 /** Display appropriate popup menu.<br>
	 @param popupMenu The PopupMenu to display
	 @param x The x coordinate of the right-click mouse location
	 @param y The y coordinate of the right-click mouse location
	 @see javax.swing.JPopupMenu
	  */
	 protected void displayPopup(JPopupMenu popupMenu, int x, int y)
	{
		 popupMenu.show(this, x, y);
	}

	 /** Start the control.
	  */
	 public void start()
	{
		 control.start();
	}
	 /** Stop the control.  Use <code>start</code> to resume.
		  */
	 public void stop()
	{
		 control.stop();
	}

	 /** Set the current node popup menu.<br>
	 @param p node JPopupMenu.
	  */
	 public void setNodePopup(JPopupMenu p)
	{
		 // A JPopupMenu is not added to the panel; show attaches it to the invoker when it opens.
		 nodePopup = p;
	}
	 /** Return the node popup menu.<br>
	 @return node JPopupMenu.
	  */
	 public JPopupMenu getNodePopup()
	{
		 return nodePopup;
	}

	 /** Set the current pane popup menu.<br>
	 @param p pane JPopupMenu.
	  */
	 public void setPanePopup(JPopupMenu p)
	{
		 panePopup = p;
	}
	 /** Return the pane popup menu.<br>
	 @return pane JPopupMenu.
	  */
	 public JPopupMenu getPanePopup()
	{
		 return panePopup;
	}

	 /**********************************************************************/
	 /* Direct associations                                                */
	 /**********************************************************************/

	 /** Return the link that is popping up.<br>
	 @return The link that is popping up now
	  */
	 public Link getPopupNode()
	{
		 return popupNode;
	}

	 /** Return left margin.<br>
	 @return integer value of left margin in pixels
	  */
	 public int getLeftMargin()
	{
		 return control.getLeftMargin();
	}
	 /** Return right margin.<br>
	 @return integer value of right margin in pixels
	  */
	 public int getRightMargin()
	{
		 return control.getRightMargin();
	}
	 /** Return top margin.<br>
	 @return integer value of top margin in pixels
	  */
	 public int getTopMargin()
	{
		 return control.getTopMargin();
	}
	 /** Return bottom margin.<br>
	 @return integer value of bottom margin in pixels
	  */
	 public int getBottomMargin()
	{
		 return control.getBottomMargin();
	}

	 /** Set left margin.<br>
	 @param v left margin in pixels
	  */
	 public void setLeftMargin(int v)
	{
		 control.setLeftMargin(v);
	}
	 /** Set right margin.<br>
	 @param v right margin in pixels
	  */
	 public void setRightMargin(int v)
	{
		 control.setRightMargin(v);
	}
	 /** Set top margin.<br>
	 @param v top margin in pixels
	  */
	 public void setTopMargin(int v)
	{
		 control.setTopMargin(v);
	}
	 /** Set bottom margin.<br>
	 @param v bottom margin in pixels
	  */
	 public void setBottomMargin(int v)
	{
		 control.setBottomMargin(v);
	}

	 /** Set all margins in one step using the given values.<br>
	 @param left left margin in pixels
	 @param top top margin in pixels
	 @param right right margin in pixels
	 @param bottom bottom margin in pixels
	  */
	 public void setMargins(int left, int top, int right, int bottom)
	{
		 control.setMargins(left, top, right, bottom);
	}

	 /** Get dataset associated with this ST [document property].<br>
	 @return dataset name
	  */
	 public String getDataset()
	{
		 return control.getDataset();
	}

	 /** Set dataset associated with this ST.<br>
	 @param ds dataset name
	 @see STReader
	 @see StarTree
	 @see STControl
	  */
	 public void setDataset(String ds)
	{
		 control.setDataset(ds);
	}

	 /**
	  * Return the STReader responsible for loading datasets.
	  */
	 public STReader getSTReader()
	{
		 return control.getSTReader();
	}

	 /**
	  * Set the STReader responsible for loading datasets.
	  */
	 public void setSTReader(STReader rdr)
	{
		 control.setSTReader(rdr);
	}

	 /** Return disableTransitions; see setDisableTransitions.<br>
	 @return true if StarTree transitions are disabled
	  */
	 public boolean isDisableTransitions()
	{
		 return control.isDisableTransitions();
	}
	 /** Set whether StarTree transitions are disabled.
	  */
	 public void setDisableTransitions(boolean b)
	{
		 control.setDisableTransitions(b);
	}

	 // ************** allocation properties ***************

	 /** Return minimum density factor. <br>
		  @return minimum density value
		  */
	 public double getMinStretch()
	{
		 return control.getMinStretch();
	}
	 /** Set minimum density factor.
	 @param dm minimum density value
	  */
	 public void setMinStretch(double dm)
	{
		 control.setMinStretch(dm);
	}

	 /** Return maximum density factor.<br>
		 @return maximum density value
		  */
	 public double getMaxStretch()
	{
		 return control.getMaxStretch();
	}
	 /** Set maximum density factor.
		@param dm maximum density value
		 */
	 public void setMaxStretch(double dm)
	{
		 control.setMaxStretch(dm);
	}

	 /** UI mode property.
		  @return current UI mode
		 @see STControl
		  */
	 public int getUIMode()
	{
		 return control.getUIMode();
	}
	 /** Set UI mode.  See getUIMode.
		 @param m UI mode
		 @see STControl
		  */
	 public void setUIMode(int m)
	{
		 control.setUIMode(m);
	}

	 /**
	  * Return if the control will perform stretch allocation.
	  */
	 public boolean isStretchAllowed()
	{
		 return control.isStretchAllowed();
	}

	 /**
	  * If true, the control will perform stretch allocation.
	  */
	 public void setStretchAllowed(boolean b)
	{
		 control.setStretchAllowed(b);
	}

	 /** Return number of milliseconds between max double click.</br>
	 @return double click time window (in milliseconds)
	  */
	 public int getDoubleClickMillis()
	{
		 return control.getDoubleClickMillis();
	}

	 /** Set number of milliseconds between max double click.</br>
	 @param millis double click window
	  */
	 public void setDoubleClickMillis(int millis)
	{
		 control.setDoubleClickMillis(millis);
	}

	 /** Return the minimum size for this panel.</br>
	 @return minimum dimension from the control.
	  */
	 public Dimension getMinimumSize()
	{
		 return control.getMinimumSize();
	}

	 /** Return preferred panel size.</br>
	 @return preferred size from the control
	  */
	 public Dimension getPreferredSize()
	{
		 return control.getPreferredSize();
	}

	 /** Add a PropertyChangeListener for a bound property. A bound property may be:

		  <li>message - current message of STPanel2
	 @param l listener object added
		  */
	 public void addPropertyChangeListener(PropertyChangeListener l)
	{
		 changeSupport.addPropertyChangeListener(l);
	}

	 /** Remove a PropertyChangeListener for a bound property. A bound property may be:
		  <li>message - current message of STPanel2
	 @param l listener object removed
		  */
	 public void removePropertyChangeListener(PropertyChangeListener l)
	{
		 changeSupport.removePropertyChangeListener(l);
	}

	 /** Return the animateCollapse flag.</br>
	 @return if animateCollapse is true
	  */
	 public boolean isAnimateCollapse()
	{
		 return control.isAnimateCollapse();
	}

	 public void setAnimateCollapse(boolean b)
	{
		 control.setAnimateCollapse(b);
	}

	 /***************************************************************************/
	 /*** Serialization ***/
	 private void readObject(ObjectInputStream s)
	throws IOException, ClassNotFoundException
	{

		 s.defaultReadObject();
		 initialize();
	}

	 /***************************************************************************/
	 /*** STControlClient ***/

	 public void selectionChanged(Object[] added, Object[] removed)
	{
	}

	 public void mousePressed(MouseEvent me)
	{
		 // Unlike the AWT panel, a press is not first sent as a move; the control gets only the
		 // press.
		 control.mousePressed(me);
	}
	 public void mouseClicked(MouseEvent me)
	{
		 control.mouseClicked(me);
	}
	 public void mouseReleased(MouseEvent me)
	{
		 control.mouseReleased(me);
	}
	 public void mouseEntered(MouseEvent me)
	{
		 control.mouseEntered(me);
	}
	 public void mouseExited(MouseEvent me)
	{
		 control.mouseExited(me);
	}
	 public void mouseMoved(MouseEvent me)
	{
		 control.mouseMoved(me);
	}

	 public void mouseDragged(MouseEvent me)
	{
		 control.mouseDragged(me);
	}

	 /** Return the control's feedbackText2 flag.
	 @return feedbackText2 flag
	  */
	 public boolean isFeedbackText2()
	{
		 return control.isFeedbackText2();
	}

	 /** Set the control's feedbackText2 flag.
	 @param b feedbackText2 flag
	  */
	 public void setFeedbackText2(boolean b)
	{
		 control.setFeedbackText2(b);
	}

	 /** Return the control's stretch color.<br>
	@return stretchColor
	 */
	 public Color getStretchColor()
	{
		 return control.getStretchColor();
	}

	 /** Set the control's stretch color.<br>
	@param c stretchColor
	 */
	 public void setStretchColor(Color c)
	{
		 control.setStretchColor(c);
	}

	 /**
	  * Draw any background pixels.  Default implementation does nothing.
	  */
	 public void addBackground(Graphics g)
	{
	}

	 public NodeData getNodeData(Link link, Graphics g)
	{
		 return control.getNodeData(link, g);
	}

	 public LinkData getLinkData(Link link, Graphics g)
	{
		 return control.getLinkData(link, g);
	}

	 public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		 return control.imageUpdate(img, infoflags, x, y, width, height);
	}

	public void unloadingNode(Link link) {}

	public void loadingNode(Link link) {}
}
