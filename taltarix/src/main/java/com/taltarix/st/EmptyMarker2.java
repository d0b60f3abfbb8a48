/*
 * Declares a class with no fields, constructors or methods.
 */
package com.taltarix.st;

class EmptyMarker2 {
}
