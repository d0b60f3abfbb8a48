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
	    ObjectPair other = (ObjectPair)obj;
	    
	    // Compares by reference, not equals(), matching the "identical" rule.
	    return (first == other.first && second == other.second);
	}
	
	return false;
    }
    
    ObjectPair(Object first, Object second) {
	this.first = first;
	this.second = second;
    }
}
