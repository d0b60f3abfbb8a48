/*
 * Interface for a link that carries display data and connects a parent object to a child object.
 */
package com.taltarix.st;

public interface Link {
    LinkData getLinkData();
    Object getLinkChild();
    Object getLinkParent();
}
