/*
 * A doubly linked ring of values closed by a sentinel node with a null value: the "first" end is
 * sentinel.previous and the "last" end is sentinel.next, and each add, remove or move rewires the
 * links around the sentinel. push adds at the first end while pop removes from the last end, so
 * push then pop gives first-in first-out order. With a positive pool size, removed nodes are
 * handed to a BoundedList pool; size is kept by the add and remove methods, while isEmpty looks
 * only at the links.
 */
package com.taltarix.st;

import java.util.Enumeration;

class CircularList {
    class NodeCursorEnumerator implements Enumeration {
	/**
	 * Walks from the first end toward the last end along previous links, stopping on reaching the
	 * sentinel again.
	 */
	RingEntry current = sentinel.previous;
	RingEntry last = sentinel;
	NodeCursorEnumerator() { }
	public boolean hasMoreElements() {
	    if(current == null) throw new RuntimeException("called nextElement past the end.");
	    return current != last;
	}
	public Object nextElement() {
	    Object val = current.value;
	    current = current.previous;
	    return val;
	}
    }
    class RingIterator implements Enumeration{
	/**
	 * Walks the opposite way, from the last end along next links.
	 */
	RingEntry current = sentinel.next;
	RingEntry last = sentinel;
	RingIterator() { }
	public boolean hasMoreElements() {
	    if(current == null) throw new RuntimeException("called nextElement past the end of table");
	    return current != last;
	}
	public Object nextElement() {
	    Object val = current.value;
	    current = current.next;
	    return val;
	}
    }
    private RingEntry sentinel = new RingEntry(this, null, null, null, null);
    private BoundedList pool;
    Enumeration elements() {
	return new RingIterator();
    }
    Enumeration reverseElements() {
	return new NodeCursorEnumerator();
    }
    private int size = 0;
    int count() {
	return size;
    }
    boolean isEmpty() {
	return sentinel.previous == sentinel;
    }
    Object peekLast() {
	return sentinel.next.value;
    }
    Object peekFirst() {
	return sentinel.previous.value;
    }
    void reset() {
	if(null != pool) pool.reset();
	// Relinks the sentinel to itself without visiting nodes, so old nodes keep their links; clear
	// instead unlinks them one at a time, passing each to the pool.
	sentinel.previous = sentinel.next = sentinel;
	size = 0;
    }
    void clear() {
	while(sentinel.previous != sentinel) unlinkNode(sentinel.previous);
	size = 0;
    }
    /**
     * n must be linked in this ring; it is detached and reinserted at the first end, where
     * addFirst puts new nodes, and size is unchanged.
     */
    void moveToFront(RingEntry n) {
	n.next.previous = n.previous;
	n.previous.next = n.next;
	n.previous = sentinel.previous;
	n.next = sentinel;
	sentinel.previous.next = n;
	sentinel.previous = n;
    }
    void moveToBack(RingEntry n) {
	n.next.previous = n.previous;
	n.previous.next = n.next;
	n.previous = sentinel;
	n.next = sentinel.next;
	sentinel.next.previous = n;
	sentinel.next = n;
    }
    void unlinkNode(RingEntry target) {
	target.next.previous = target.previous;
	target.previous.next = target.next;
	size -= 1;
	if(null != pool) pool.unread(target);
    }
    Object getLast() {
	return sentinel.next.value;
    }
    Object removeLast() {
	// Expects a non-empty ring, since on an empty one the sentinel itself would be taken.
	RingEntry ret = sentinel.next;
	ret.next.previous = sentinel;  
	sentinel.next = ret.next;
	size -= 1;
	if(null != pool) pool.unread(ret);
	return ret.value;
    }
    Object removeFirst() {
	RingEntry ret = sentinel.previous;
	sentinel.previous = ret.previous;
	ret.previous.next = sentinel;
	size -= 1;
	if(null != pool) pool.unread(ret);
	return ret.value;
    }
    RingEntry addLast(Object o) {
	RingEntry e = new RingEntry(this, o, sentinel, sentinel.next, null);
	sentinel.next.previous = e;
	sentinel.next = e;
	size += 1;
	return e;
    }
    RingEntry addFirst(Object o) {
	RingEntry e = new RingEntry(this, o, sentinel.previous, sentinel, null);
	sentinel.previous = e;
	e.previous.next = e;
	size += 1;
	return e;
    }
    Object pop() {
	return this.removeLast();
    }
    void push(Object o) {
	this.addFirst(o);
    }
    private RingEntry allocateNode(Object value, RingEntry previous, RingEntry next) {
	// Without a pool each call builds a fresh node; with one, a node from pool.next is refilled,
	// and a fresh node is built and added to the pool only when pool.next returns null.
	if(null == pool) return new RingEntry(this, value, previous, next, null);
	RingEntry ret = (RingEntry)pool.next();
	if(null == ret) {
	    ret = new RingEntry(this, value, previous, next, null);
	    pool.add(ret);
	} else {
	    ret.value = value;
	    ret.previous = previous;
	    ret.next = next;
	}
	return ret;
    }
    CircularList(int poolSize) {
	sentinel.previous = sentinel.next = sentinel;
	if(poolSize > 0) {
	    pool = new BoundedList(poolSize);
	}
    }
    CircularList() {
	this(0);
    }
}
