package com.taltarix.st;

/**
 * User/client callback methods.
 */
public interface STClient
{
	/**
	 * Called when the selection changes.
	 *
	 * @param selection An array of the currently selected (Link) objects.
	 * @param deselection Similar to <code>selection</code> but has objects that were selected and are now deselected.
	 */
	abstract void selectionChanged(Object selection[], Object deselection[]);
    
    /**
     * Called when a node is loaded.
     *
     * @param link the link of the node
     */
    abstract void loadingNode(Link link);
    
    /**
     * This takes the link of the node, as loadingNode does.
     */
    abstract void unloadingNode(Link link);

	/**
	 * Asks the client to draw the tree.
	 */
	abstract void drawMe();
}
