package com.taltarix.st;

import java.awt.event.MouseEvent;

/**
 * A client interface for the STControl tree control. Applications using
 * STControl implement this interface to receive its notifications.
 * 
 * @see STControl
 */
public interface STControlClient { 

    /**
     * Notifies the interface that a link has been loaded with a node.
     */
    public void loadingNode(Link link);

    /**
     * Notifies the interface that a link has been unloaded.
     */
    public void unloadingNode(Link link);

    /**
     * Notifies the interface that the selection changed. Selection changes are
     * typically caused by such method calls as <code>setSelected</code> .
     */
    public void selectionChanged(Object[] added, Object[] removed);

    /**
     * Notifies the interface that a proxy node should be refreshed.
     */
    public void loadSurrogateNode(Link link);

    /**
     * Called whenever the highlighted node changes. Returning false lets
     * STControl pass the node text to <code>messageCallBack</code>.
     */
    public boolean feedbackNode(Link link);

    /**
     * Called following a double-click on a node, typically to bring
     * up a page.
     */
    public void executeNode(Link link);

    /**
     * Called following a popup trigger mouse event, and
     * therefore gives the application a chance to display any menus.
     * 
     * @param link
     *            The highlighted node, or null.
     * @param e
     *            The mouse event that triggered the popup.
     */
    public void displayPopup(Link link, MouseEvent e);

    /**
     * Asks the client to commit any label edit in progress.
     */
    public void commitLabelEdit();

    /**
     * Informs the client that the tree requires redraw.
     * 
     * @see STControl#repaintAll
     */
    public void drawMe();

    /**
     * Advises the client of changes in status relayed to the user, intended for
     * inclusion in a status line.
     */
    public void messageCallBack(String message);
}
