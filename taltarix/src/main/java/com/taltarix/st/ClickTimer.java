/*
 * Tells single clicks from double clicks with a daemon thread. submitEvent records a click and
 * wakes the thread, which waits clickDelay milliseconds and then reports the click to the listener
 * if no second click replaced it. A matching second click clears the pending one and is returned
 * to the caller as a double click. Shift clicks go to the listener at once and are marked handled,
 * so the thread skips them.
 */
package com.taltarix.st;

import java.awt.event.MouseEvent;

/**
 * used to detect single vs. double clicks
 */
class ClickTimer extends Thread {
  private int clickDelay = 300;
  private boolean stopped = false;
  private ClickListener handler;
  private MouseEvent pendingEvent = null;
  // A pending shift click, already handled, that the timer thread must not report again.
  private MouseEvent handledEvent = null;

  ClickTimer(ClickListener c) {
    handler = c;
    setDaemon(true);
  }

  int getClickDelay() {
    return clickDelay;
  }

  void setClickDelay(int delay) {
    clickDelay = delay;
  }

  /**
   * Returns the first click of a double click, otherwise null; it holds the same lock the timer
   * thread waits on.
   */
  synchronized MouseEvent submitEvent(MouseEvent e, boolean isShiftDown) {
    if (pendingEvent == null) {
      pendingEvent = e;
      if (isShiftDown) {
        handledEvent = e;
        handler.handleClick(e.getX(), e.getY(), e);
      }
      else {
        notify();
      }
    }
    else if (isDoubleClick(pendingEvent, e)) {
      MouseEvent firstEvent = pendingEvent;
      pendingEvent = null;
      notify();
      return firstEvent;
    }
    else {
      pendingEvent = e;
      if (!isShiftDown) {
        notify();
      }
      else {
        handledEvent = e;
        handler.handleClick(e.getX(), e.getY(), e);
      }
    }
    return null;
  }

  private boolean isDoubleClick(MouseEvent e1, MouseEvent e2) {
    // see if event time is within click time
    long t1 = e1.getWhen(), t2 = e2.getWhen();
    int x1 = e1.getX(), y1 = e1.getY(),
            x2 = e2.getX(), y2 = e2.getY();
    // Clicks at 1000 ms and 1250 ms, 3 pixels apart, count as a double click under the default 300
    // ms delay.
    return ((t2 - t1 < clickDelay) && (Math.abs(x1 - x2) <= 4) && (Math.abs(y1 - y2) <= 4));
  }

  void shutdown() {
    synchronized (this) {
      stopped = true;
      try {
        interrupt();
      }
      catch (SecurityException e) {
      }
      notifyAll();
    }
    try {
      join();
    }
    catch (InterruptedException e) {
    }
  }


  public void run() {
    MouseEvent epending = null;
    while (true) {
      synchronized (this) {
        if (stopped) {
          return;
        }
        if (pendingEvent == null || pendingEvent == handledEvent) {
          epending = null;
        } else {
          epending = pendingEvent;
        }
        long sleepTime = (epending == null) ? 0 : clickDelay;
        try {
          wait(sleepTime);
        }
        catch (InterruptedException e) {
        }
        if (stopped) {
          return;
        }
        // Reports only if the same event is still pending after the wait; a newer click or a
        // double click cancels the report.
        if (pendingEvent == null || epending != pendingEvent) {
          epending = null;
        } else {
          pendingEvent = null;
        }
      }
      if (epending != null) {
        handler.handleClick(epending.getX(), epending.getY(), epending);
      }
    }
  }
}
