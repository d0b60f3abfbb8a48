/*
 * Adds delayed tooltips to an STPanel for the node under the mouse. mouseMoved reads the tree's
 * drop highlight: with no highlight it clears the tooltip and restores the default cursor; with
 * one it sets a hand cursor and passes the link's text and the mouse position to a TooltipThread.
 * When the delay has passed, that thread repaints the panel, and paint and update draw the box on
 * top of the tree. start creates the thread and stop kills it; presses and releases hide the
 * tooltip.
 */
import com.taltarix.st.Link;
import com.taltarix.st.STPanel;
import com.taltarix.st.StdTreeDataNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**********************************************************************
extension to standard STPanel class which adds tooltips to the
highlighted nodes of the tree.
*/
public class STTooltipPanel extends STPanel
{
    private static final long serialVersionUID = -1913606646541455316L;

    public void start()
    {
	super.start();
	// The null check stops a second start without an earlier stop from launching a second thread.
	if (tooltip_thread == null) {
	    tooltip_thread = new TooltipThread(this);
	    tooltip_thread.start();
	}
    }

    public void stop()
    {
	if (tooltip_thread != null) {
	    // kill joins the thread, so stop blocks until it exits; clearing the field lets a later
	    // start create a new one.
	    tooltip_thread.kill();
	    tooltip_thread = null;
	}
	super.stop();
    }

	public void paint(Graphics g)
	{
	    if (g != null) {
              try {
		super.paint(g);
		paintTooltip(g);
	      } catch (Exception e) {}
	    }
	}

	public void update(Graphics g)
	{
	    if (g != null) {
              try {
		super.update(g);
		paintTooltip(g);
	      } catch (Exception e) {}
	    }
	}

        public void paintTooltip(Graphics graphics)
	{
	    if (tooltip_thread!=null && tooltip_thread.isTooltipVisible()) {
			graphics.setFont(tooltip_font);

			FontMetrics fm =graphics.getFontMetrics();
			String text_str  = tooltip_thread.getText();
			int text_width = fm.stringWidth(tooltip_thread.getText());
			int text_height= fm.getHeight();

			// The box is two pixels taller and ten wider than the text, e.g. text 60 by 13 pixels
			// gives a 70 by 15 box.
			int height = text_height+2;
			int width  = text_width+10;
			
			int x      = tooltip_thread.getX();
			int y      = tooltip_thread.getY()+20;

			Dimension d = getSize();
			int panel_width = d.width;
			int panel_height= d.height;

			// Moves the box left so it fits inside the panel, but never past 0; e.g. panel 200,
			// width 70 and x 150 gives x 128.
			if ( (x + width + 2) > panel_width ) {
			   x = Math.max(0, panel_width - width-2);
			}

			if ((y+height+2) > panel_height ) {
			   // Moves the box above the pointer when it would overflow the bottom; e.g. panel
			   // 100, height 15 and pointer at 90 gives y 110, then max(17, 70) = 70 and min(70,
			   // 83) = 70.
			   y = Math.min(Math.max(height+2,y-height-25),panel_height-height-2);
			}

			graphics.setColor(tooltip_backcolor);
			graphics.fillRect(x+1,y+1,width,height);

			graphics.setColor(tooltip_forecolor);
			graphics.drawRect(x,y,width,height);

			// Text starts six pixels in, and its baseline is raised by the descent so the glyphs
			// sit inside the box.
			graphics.drawString(text_str,x+6,y+text_height+1-fm.getDescent());
	    }
	}
  
	public void mousePressed(MouseEvent mouseevent)
	{
      removeTooltip(); 
	  super.mousePressed(mouseevent);
	}

	public void mouseReleased(MouseEvent mouseevent)
	{
      removeTooltip(); 
	  super.mouseReleased(mouseevent);
	}

  
	public void removeTooltip()
	{
		if (tooltip_thread != null) {
			tooltip_thread.removeTooltip();
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); 
		}
	}

	public void mouseMoved(MouseEvent mouseevent)
	{
      
		int x = mouseevent.getX();
		int y = mouseevent.getY();

		super.mouseMoved(mouseevent);
      
		if(tooltip_thread == null)
			return;

		Link l = getStarTree().getDropHighlight(); 
		if(l == null) {
			tooltip_thread.removeTooltip();
			setCursor(Cursor.getDefaultCursor()); 
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); 

			String text = getTooltipText(l);
			// showTooltip ignores a link that is already pending or shown, so moving within one
			// node does not restart the delay.
			if(text != null)
				tooltip_thread.showTooltip(l, text, x, y);
		}
	}

	public String getTooltipText(Link link)
	{
		// The link child must be a StdTreeDataNode or the cast fails; when it has no tooltip text,
		// its toString is shown instead.
		String result = ((StdTreeDataNode)link.getLinkChild()).getTooltipText();
		
		return ((result == null) ? link.getLinkChild().toString() : result); 

	}

	private TooltipThread tooltip_thread;
     
	private Color tooltip_backcolor = new Color(168,180,0); 
	private Color tooltip_forecolor = new Color(2,71,49); 
	private Font  tooltip_font      = new Font("Arial", Font.PLAIN, 11); 
}

/* end STTooltipPanel.java */
