/*
 * Keeps up to capacity objects in an array; push fails once full, while pop reads forward from a
 * cursor that push advances and clear resets to 0.
 */
package com.taltarix.st;

class BoundedStack {
  private int count;
  private int capacity;
  private int top;
  private Object[] items;

  BoundedStack(int cap) {
    items = new Object[cap];
    capacity = cap;
    count = 0;
    top = 0;
  }

  Object pop() {
    return (top >= count) ? null : items[top++];
  }

  boolean push(Object obj) {
    if (count < capacity) {
      items[count++] = obj;
      top++;
      return true;
    }
    return false;
  }

  void returnItem(Object obj) {
    if (top == 0) {
      return;
    }
    items[--top] = obj;
  }

  void clear() {
    top = 0;
  }
}
