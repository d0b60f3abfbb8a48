/*
 * Enumerates a CircularList's values by following next links from the entry after its sentinel
 * until the walk comes back to the sentinel.
 */
package com.taltarix.st;

import java.util.Enumeration;

class RingIterator implements Enumeration {
    private final CircularList list;
    RingEntry next;
    public Object nextElement() {
	Object result = next.value;
	next = next.next;
	return result;
    }
    public boolean hasMoreElements() {
        return next != CircularList.sentinel(list);
    }
    RingIterator(CircularList list) {
	this.list = list;
	next = CircularList.sentinel(list).next;
    }
}
