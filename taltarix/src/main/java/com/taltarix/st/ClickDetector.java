package com.taltarix.st;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Thread that turns posted mouse events into clicks. A single click is delivered once the delay
 * passes with no second event, or when a second event does not make it a double click.
 */
class ClickDetector extends Thread {
  /**
   * Milliseconds, compared against differences of MouseEvent.getWhen.
   */
  private int doubleClickDelay = 300;
  private boolean pendingClick;
  private boolean stopped;
  private MouseClickListener listener;
  private long lastTime;
  private Point lastPoint;
  private CircularList eventQueue;
  private MouseEvent lastEvent;

  public void run() {
    while(true) {
      MouseEvent mevt = null;
      long time;
      boolean doubleClick = false;
      int newX = 0;
      int newY = 0;

      synchronized (this) {
        if (stopped) {
          break;
        }
        if (eventQueue.isEmpty()) {
          // With a pending click, waits at most the delay. Otherwise wait(0) blocks until
          // notified.
          time = pendingClick ? doubleClickDelay : 0L;
          try {
            wait(time);
          } catch (InterruptedException interruptEx) {
          }
        }
        if (stopped) {
          break;
        }
        if (eventQueue.isEmpty()) {
          if (pendingClick == true) {
            pendingClick = false;
            newX = lastPoint.x;
            newY = lastPoint.y;
            mevt = lastEvent;
          }
        } else {
          mevt = (MouseEvent) eventQueue.pop();
          time = mevt.getWhen();
          newX = mevt.getX();
          newY = mevt.getY();
          
          // A double click needs the second event within the delay and at most 4 pixels away on
          // each axis. For example, 250 ms and 3 px apart qualifies with the default 300.
          if (pendingClick && (time - lastTime < doubleClickDelay) &&
              ((Math.abs(newX - lastPoint.x) <= 4) && (Math.abs(newY - lastPoint.y) <= 4))) {
            pendingClick = false;
            doubleClick = true;
          } else {
            // This event is held as pending. A click pending before it is delivered now as a
            // single click; otherwise nothing is delivered yet.
            MouseEvent held = mevt;
            mevt = pendingClick ? lastEvent : null;
            pendingClick = true;
            lastTime = time;
            newX = lastPoint.x;
            newY = lastPoint.y;
            lastPoint.setLocation(held.getX(), held.getY());
            lastEvent = held;
          }
        }
      }
      // The listener runs outside the lock, so post is not blocked meanwhile.
      if (mevt != null) {
        if (doubleClick) {
          listener.handleDoubleClick(newX, newY, mevt);
        } else {
          listener.handleClick(newX, newY, mevt);
        }
      }
    }
  }

  /**
   * Sets stopped under the lock, wakes the thread, then joins it. Calling this from the detector
   * thread itself would never return.
   */
  void shutdown() {
    synchronized (this) {
      stopped = true;
      interrupt();
      notifyAll();
    }
    try {
      join();
    } catch (InterruptedException interruptEx) {
    }
  }

  synchronized void post(MouseEvent mevt) {
    eventQueue.push(mevt);
    notify();
  }

  void setDoubleClickDelay(int timeMilli) {
    doubleClickDelay = timeMilli;
  }

  int getDoubleClickDelay() {
    return doubleClickDelay;
  }

  ClickDetector(MouseClickListener l) {
    stopped = false;
    pendingClick = false;
    lastPoint = new Point();
    lastTime = 0L;
    eventQueue = new CircularList();
    listener = l;
  }
}
