/*
 * Extends BasicNodeData with cue, status, tinyNodeColor and quantity colors, a quantity value,
 * names and images for the normal, expanded and selected icons, and tooltip text.
 */
package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;

class ExtendedNodeData extends BasicNodeData {
  Color cueBackgroundColor;
  Color cueColor;
  Color statusColor;
  Color tinyNodeColor;
  Color quantityColor;
  float quantityValue;
  String selectedIconName;
  String iconName;
  String expandedIconName;
  String tooltipText;

  Image icon;
  Image expandedIcon;
  Image selectedIcon;

  ExtendedNodeData(String text) {
    super(text);
  }
  /**
   * Copies every base field from basicData. The extra fields start null, and quantityValue starts at
   * 0.
   */
  ExtendedNodeData(BasicNodeData basicData) {
    // Each copy assigns a reference, so colors, thumbnail and clientData are shared with
    // basicData, not duplicated.
    text = basicData.text;
    contentURL = basicData.contentURL;
    textColor = basicData.textColor;
    nodeColor = basicData.nodeColor;
    thumbnail = basicData.thumbnail;
    thumbnailName = basicData.thumbnailName;
    clientData = basicData.clientData;
    text2 = basicData.text2;
  }
  ExtendedNodeData() {
    super();
  }
}
