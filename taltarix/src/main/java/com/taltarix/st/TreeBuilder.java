package com.taltarix.st;

/**
 * A tree model of the application's own that a reader builds node by node. The application hands
 * it in as its TreeDataModel; its nodes need not be TreeDataNodes.
 */
public interface TreeBuilder {
	void setRoot(Object root);

	/** Makes the node the root while the tree is being built. */
	void assignRoot(Object root);

	Object getParentDuringEdit(Object node);

	/**
	 * Joins child under parent and returns the Link that now connects them.
	 */
	Link insertChild(Object child, Object parent);

	void nodeStructureChanged(Object node);
}
