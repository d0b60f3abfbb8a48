package com.taltarix.st;

/**
 * Tree builder that also adds links between nodes and sets a child's main parent.
 */
public interface GraphBuilder extends TreeBuilder{
	Link insertLink(Object from, Object to);
	
	void makeMainParent(Object mainParent, Object child);	
}
