package com.taltarix.st;

class SurrogateData {
  /**
   * The hidden-child-links flag is stored in enabled.
   */
  SurrogateData(int depth, boolean hasHiddenChildLinks, String label) {
    this.depth = depth;
    this.enabled = hasHiddenChildLinks;
    this.label = label;
  }

  int depth;
  boolean enabled;
  String label;
}
