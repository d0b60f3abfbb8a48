/*
 * Extends NodeInfo with display colors, opacity, extra images and text fields; no constructor here
 * sets any of them.
 */
package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;

class NodeStyle extends NodeInfo {
   Color textColor;
   Color fillColor;
   Color borderColor;
   Color backgroundColor;
   Color hoverColor;
   float opacity;
   Image hoverIcon;
   Image disabledIcon;
   String name2;
   String tooltip2;
   Image icon2;
   String caption;
   String text;

   NodeStyle() {
   }

   NodeStyle(String label) {
      super(label);
   }

   /**
    * Copies eight NodeInfo fields from info, sharing the referenced objects; the style fields stay
    * null and opacity stays 0.
    */
   NodeStyle(NodeInfo info) {
      this.label = info.label;
      this.tooltip = info.tooltip;
      this.background = info.background;
      this.foreground = info.foreground;
      this.icon = info.icon;
      this.name = info.name;
      this.userData = info.userData;
      this.description = info.description;
   }
}
