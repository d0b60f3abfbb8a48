/*
 * Receives a mouse click as coordinates, together with the AWT event that produced it.
 */
package com.taltarix.st;

import java.awt.event.MouseEvent;

interface ClickListener {
    public void handleClick(int x, int y, MouseEvent e);
}
