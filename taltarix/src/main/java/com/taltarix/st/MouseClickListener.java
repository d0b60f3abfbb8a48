/*
 * Receives the clicks ClickDetector delivers, single or double, with coordinates and the event.
 */
package com.taltarix.st;

import java.awt.event.MouseEvent;

interface MouseClickListener {
  void handleDoubleClick(int x, int y, MouseEvent e);
  void handleClick(int x, int y, MouseEvent e);
}
