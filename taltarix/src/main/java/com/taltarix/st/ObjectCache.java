/*
 * Key-value cache whose Hashtable maps each key to its RingEntry in a CircularList. The entry
 * holds the value, and its place in the ring records order. put and recache bring entries to the
 * front, and the two enumerations walk the ring in opposite directions.
 */
package com.taltarix.st;

import java.util.Enumeration;
import java.util.Hashtable;

class ObjectCache {
  private Hashtable table;
  private CircularList order; 

  Enumeration orderedElements() {
    return order.elements();
  }

  Enumeration elements() {
    return order.reverseElements();
  }

  int size() {
    return order.count();
  }

  void clear() {
    order.reset();
    table.clear();
  }

  boolean sendToBack(Object key) {
    Object entry = table.get(key);
    if (entry == null) {
      return false;
    }
    order.moveToBack((RingEntry) entry);
    return true;
  }

  boolean bringToFront(Object key) {
    Object entry = table.get(key);
    if (entry == null) {
      return false;
    }
    order.moveToFront((RingEntry) entry);
    return true;
  }

  Object get(Object key) {
    Object entry = table.get(key);
    return (entry == null) ? null : ((RingEntry) entry).getValue();
  }

  /**
   * key must already be present: a missing key leaves entry null, and setValue throws
   * NullPointerException.
   */
  protected void recache(Object key, Object value) {
    RingEntry entry = (RingEntry) table.get(key);
    entry.setValue(value);
    order.moveToFront(entry);
  }

  void put(Object key, Object value) {
    table.put(key, order.addFirst(value));
  }

  boolean contains(Object key) {
    return table.containsKey(key);
  }

  ObjectCache() {
    this(101);
  }

  ObjectCache(int size) {
    table = new Hashtable(size);
    order = new CircularList(size);
  }
}
