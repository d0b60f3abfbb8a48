package com.taltarix.st;

/**
 * User/client callback methods.
 */
public interface STClient
{
	/**
	 * Called when the selection changes.
	 *
	 * @param added An array of the items newly selected.
	 * @param removed An array of the items that were selected and are now deselected.
	 */
	abstract void selectionChanged(Object added[], Object removed[]);
    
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
