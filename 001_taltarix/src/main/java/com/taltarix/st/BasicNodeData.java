package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;

class BasicNodeData {
  String name;
  String label;
  Object userObject;
  Image image;
  String iconName;
  String description;
  Color background;
  Color foreground;
  
  BasicNodeData(String nameStr) {
    name = nameStr;
  }
  /**
   * Every field stays null.
   */
  BasicNodeData() {
  }
}
