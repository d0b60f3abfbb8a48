/*
 * Holds an action code, an automatic flag and a URL set at construction.
 */
package com.taltarix.st;

class SurrogateData {
  SurrogateData(int action, boolean automatic, String url) {
    this.action = action;
    this.automatic = automatic;
    this.url = url;
  }

  int action;
  boolean automatic;
  String url;
}
