package com.taltarix.st;

import java.awt.Color;

class LinkAttributes {
  double length;
  int style;
  int thickness;
  Color color;
  Object clientData;

  /**
   * Starts with no color or client data, style 0, thickness -1 and length -1.0.
   */
  LinkAttributes() {
    color = null;
    style = LinkData.LINK_STYLE_DEFAULT;
    thickness = LinkData.LINK_THICKNESS_DEFAULT;
    clientData = null;
    length = LinkData.LINK_LENGTH_DEFAULT;
  }
}
