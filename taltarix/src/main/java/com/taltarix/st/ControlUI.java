/*
 * Maps clicks on points or nodes, and the home position, to Points for an STControl.
 */
package com.taltarix.st;

import java.awt.Point;
import java.io.Serializable;

public interface ControlUI extends Serializable {
	public Point pointClicked(int x, int y);
	public Point nodeClicked(Link link);
	public Point getHomePosition();
	public void setControl(STControl stControl);
}
