/*
 * Declares a tree builder that can also link children to more parents.
 */
package com.taltarix.st;

public interface GraphBuilder extends TreeBuilder{
	Link insertLink(Object child, Object parent);
	
	void makeMainParent(Object child, Object mainParent);	
}
