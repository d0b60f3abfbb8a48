/*
 * Declares an empty package-private class with no declared fields or methods.
 */
package com.taltarix.st;

class NodeQueue$1 {
}
