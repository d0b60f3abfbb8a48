package com.taltarix.st.io.stf;

/** This is simply an array wrapped up as a bounded cursored list
 * structure.
 */
class BoundedCursorList
{
    /**
     * Slots 0..size-1 hold items, and the cursor stays within 0..size.
     */
    private Object items[];
    private int cursor;
    private int size;
    private int capacity;


/** capacity sets the max size of the cursored list. */
    BoundedCursorList(int capacity)

    {
        // A negative capacity throws NegativeArraySizeException; with zero, add always fails.
        items = new Object[capacity];
        this.capacity = capacity;
        size = 0;
        cursor = 0;

    }
    // return object at cursor and advance the cursor
    Object next()
    {
        if (cursor >= size)
            return null;
        else
            return items[cursor++];
    }


    // Appends an item; returns false when the list is full.
    boolean add(Object newItem)
    {
        if (size < capacity)
        {
            items[size++] = newItem;
            // Adding also advances the cursor. After n adds to a fresh list, next() returns null
            // until rewind is called.
            cursor++;
            return true;
        }
        else
            return false;
    }

    // Steps the cursor back and stores the item there;
    // does nothing when the cursor is at the front.
    void pushBack(Object oneBack)
    {
        if (cursor == 0)
            return;

        // Overwrites the item just before the cursor, so the next call to next() returns oneBack
        // instead.
        items[--cursor] = oneBack;
    }

    // Reset cursor to start of list.
    void rewind()
    {
        cursor = 0;
    }

}
