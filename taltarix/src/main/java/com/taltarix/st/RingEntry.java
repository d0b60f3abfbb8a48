/*
 * Node of a doubly linked ring that holds one value, its previous and next links, and the list it
 * was made for. The package constructor ignores its EmptyMarker argument.
 */
package com.taltarix.st;

class RingEntry  {
    private final CircularList list;	// original list of this entry
    RingEntry next;
    RingEntry previous;
    Object value;
    RingEntry(CircularList list, Object value, RingEntry previous, RingEntry next, EmptyMarker empty) {
	this(list, value, previous, next);
    }
    /** get the value */
    Object getValue() {
	return value;
    }
    /** set the value */
    void setValue(Object value) {
	this.value = value;
    }

    private RingEntry(CircularList list, Object value, RingEntry previous, RingEntry next) {
	this.list = list;
	this.value = value;
	this.previous = previous;
	this.next = next;
    }
}
