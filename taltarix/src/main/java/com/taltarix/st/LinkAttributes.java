package com.taltarix.st;

import java.awt.Color;

class LinkAttributes {
  double weight;
  int state;
  int index;
  Color tint;
  Object payload;

  /**
   * Starts with no tint or payload, state 0, index -1 and weight -1.0.
   */
  LinkAttributes() {
    tint = null;
    state = 0;
    index = -1;
    payload = null;
    weight = -1.0;
  }
}
