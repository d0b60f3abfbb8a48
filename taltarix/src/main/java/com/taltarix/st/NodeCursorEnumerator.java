package com.taltarix.st;

import java.util.Enumeration;

/*
	Enumerates the values of a CircularList, walking from the entry before
	the list's sentinel back to the sentinel.
*/
class NodeCursorEnumerator implements Enumeration {
	private final CircularList queue;
	RingEntry cursor;

	/**
	 Returns the value at the cursor and moves the cursor to the previous entry.
	 @return the value.
	 @see #hasMoreElements
	*/
	public Object nextElement() {
		// Walks backwards along previous links until the sentinel is reached again.
		Object data = cursor.value; 

		cursor = cursor.previous;
		return data;
	}
	public boolean hasMoreElements() {
		return cursor != CircularList.getSentinel(queue);
	}
	NodeCursorEnumerator(final CircularList queue) {
		this.queue = queue;
		// Starts at the entry just before the sentinel, so an empty list yields no elements.
		cursor = CircularList.getSentinel(queue).previous;
	}
}
