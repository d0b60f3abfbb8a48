import java.awt.Component;

public class TooltipThread extends Thread
{
    public TooltipThread(Component parent)
    {
	// Default delay before showing is 750 ms.
	this(parent,750);
    }

    public TooltipThread(Component parent, int millis)
    {
	component  = parent;
	delay      = millis;  // delay in milliseconds
	visible    = false;
	active     = false;
	waiting    = false;
	wait_interrupted = false;
    }

    public synchronized void showTooltip(Object o, String text, int x, int y)
    {
	if (!active) return;

	// do nothing if our tooltip is already visible or pending for this object
	if (visible || waiting) {
	    // Same object already shown or pending: the timer and position stay unchanged while the
	    // pointer moves within it.
	    if (o != null && o.equals(tooltip_obj))
		return;
	}

	// interrupt the wait if it's running
	if (waiting) {
	    // wait_interrupted makes run() discard the current wait and start timing again from the
	    // new start_time.
	    wait_interrupted = true;
	    waiting = false;
	    interrupt();
	}

	// remove old tooltip object
	if (o == null) {
	    if (visible) {
		visible = false;
		component.repaint();
	    }
	    return;
	}

	visible = false;

	// make sure the thread is not shutting down
	if (!active) return;

	// start delay
	waiting = true;
	start_time = System.currentTimeMillis();
	tooltip_obj  = o;
	tooltip_text = text;
	this.x = x;
	this.y = y;
	notify();
    }

    public void start()
    {
	// active must be true before run() begins, or its loop exits immediately.
	active = true;
	super.start();
    }

    public void run()
    {
	while (active) {
	    synchronized (this) {
		// wait for start
		while (active && !waiting) {
		    try { wait(); } catch (InterruptedException ie) {}
		}
		if (!active) return;

		// wait for interval
		long new_delay = start_time + delay - System.currentTimeMillis();
		if (new_delay > 0) {
		    try { wait (new_delay); } catch (InterruptedException ie) {}
		}

		// stop if the thread is shutting down
		if (!active) return;

		if (wait_interrupted) {
		    wait_interrupted = false;
		    visible = false;
		} else {
		    // show the tooltip
		    if (waiting) {
			waiting = false;
			visible = true;
			component.repaint();
		    }
		}
	    }
	}
    }

    public void kill()
    {
	// notifyAll wakes run() from wait() so it sees active == false and returns. join() then waits
	// for that return; calling kill() from this thread itself would block forever.
	synchronized (this) {
	    visible = false;
	    active = false;
	    waiting = false;
	    interrupt();
	    this.notifyAll();
	}
	// make sure the thread self-destructed
	try { this.join(); } catch (InterruptedException ie) {}
    }


    public synchronized String getText()
    {
	return tooltip_text;
    }

    public synchronized Object getObject()
    {
	return tooltip_obj;
    }

    public synchronized void removeTooltip()
    {
	showTooltip(null,null,0,0);
    }

    public synchronized boolean isTooltipVisible()
    {
	return visible;
    }
    public synchronized int getX()
    {
	return x;
    }
    public synchronized int getY()
    {
	return y;
    }

    public int  getDelay()
    {
	return delay;
    }
    public void setDelay(int millis)
    {
		delay = millis;
    }

    private Component component;
    private String    tooltip_text;
    private Object    tooltip_obj;
    private boolean   visible;

    // for the thread:
    private boolean active;   // thread is active and allowed to work
    private boolean waiting;  // delay before start of tooltip
    private boolean wait_interrupted;
    private int     delay;
    private long    start_time;
    private int     x,y;
}
