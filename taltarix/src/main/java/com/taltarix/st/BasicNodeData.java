/*
 * Holds a node's two text labels, client object, thumbnail, content URL and colors; each starts
 * null.
 */
package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;

class BasicNodeData {
  String text;
  String text2;
  Object clientData;
  Image thumbnail;
  String thumbnailName;
  String contentURL;
  Color nodeColor;
  Color textColor;
  
  BasicNodeData(String nameStr) {
    text = nameStr;
  }
  BasicNodeData() {
  }
}
