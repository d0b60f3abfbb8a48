/*
 * Answers click and home-position queries for a star tree view, and every answer is the centre of
 * the StarTree held by its STControl. Only control is serialized; after reading, the tree is
 * fetched from it again. An instance built with the no-argument constructor needs setControl
 * before any position query.
 */
package com.taltarix.st;

import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.Serializable;

class DiscUI
implements Serializable, ControlUI
{
    /**
     * Transient: it is fetched again from control once the whole stream is read back, so that a
     * control read in the same stream has rebuilt its tree.
     */
    transient StarTree starTree;
    STControl control;

    private void
  	readObject( ObjectInputStream in )
  	throws ClassNotFoundException, IOException
    //---------------------------------------------------------------------------------------------
  	{
  	    in.defaultReadObject();
  	    // registerValidation is allowed only inside readObject; the callback, at priority 0, runs
  	    // after the whole object graph has been read.
  	    in.registerValidation( new ObjectInputValidation() {
  	        public void validateObject() { starTree = control.getStarTree(); }
  	    }, 0 );
  	}

    /**
     * Both click handlers ignore their input and return a new home point.
     */
    public Point
    pointClicked( int panelX, int panelY )
    //---------------------------------------------------------------------------------------------
    {
        return getHomePosition();
    }

    public Point
    nodeClicked( Link clickedLink )
    //---------------------------------------------------------------------------------------------
    {
        return getHomePosition();
    }

    public Point
    getHomePosition()
    //---------------------------------------------------------------------------------------------
    {
        // Integer division rounds down, e.g. a width of 301 gives x 150.
        return new Point( starTree.getWidth() / 2, starTree.getHeight() / 2 );
    }

    public void
    setControl( STControl control )
    //---------------------------------------------------------------------------------------------
    {
        this.control = control;
        this.starTree = control.getStarTree();
    }

    DiscUI( STControl control )
    //---------------------------------------------------------------------------------------------
    {
        setControl( control );
    }

    public DiscUI()
    //---------------------------------------------------------------------------------------------
    {}
}

// End of DiscUI.java
