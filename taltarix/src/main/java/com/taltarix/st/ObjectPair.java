package com.taltarix.st;

/**
 * Represents two objects by pointers.
 */
class ObjectPair {
    Object first;
    Object second;

    /** hash code for use in hash tables */
    public int hashCode() {
	return (
	    (first == null ? 0 : first.hashCode()) +
	    (second == null ? 0 : second.hashCode()));
    }

    /** equal when both objects are identical */
    public boolean equals(Object obj) {
	if (obj instanceof ObjectPair) {
	    ObjectPair gl = (ObjectPair)obj;
	    
	    // Compares by reference, not equals(), matching the "identical" rule.
	    return (first == gl.first && second == gl.second);
	}
	
	return false;
    }
    
    ObjectPair(Object first, Object second) {
	this.first = first;
	this.second = second;
    }
}
