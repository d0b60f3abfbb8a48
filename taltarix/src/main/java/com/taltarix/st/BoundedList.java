package com.taltarix.st;

/**
 * Bounded collection allows to keep objects and iterate over them. May
 * manage only up to the given number of elements specified as a capacity
 * value provided in the constructor.
 */
class BoundedList {
    private Object[] items;
    // capacity of this list
    private int capacity;
    // elements in this list
    private int count;
    // current position
    private int cursor;

    void reset() {
        cursor = 0;
    }
    
    /**
     * Steps the cursor back and overwrites that slot with obj; does nothing at the start.
     */
    void unread(Object obj) {
        if (cursor == 0) {
            return;
        }
    
        items[--cursor] = obj;
    }

    /** add an element to the end and move the cursor forward */
    boolean add(Object obj) {
	if (count < capacity) {
	    items[count++] = obj;
            // Cursor follows count only if no reset or next happened since the last add.
            cursor++;
	    
	    return true;
	}

	return false;
    }

    /**
     * Returns null past the last element, so stored nulls can't be told from the end.
     */
    Object next() {
        if (cursor >= count) {
            return null;
        }
        
        return items[cursor++];
    }
    
    BoundedList(int capacity) {
        this.items = new Object[capacity];
        this.capacity = capacity;
        this.count = 0;
        this.cursor = 0;
    }
}
