package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;

/**
 * BasicNodeData plus colors, line width, font, shape, label text, tooltip and per-state images.
 */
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
   * Copies every base field from defaultData. The extra fields start null, and quantityValue starts at
   * 0.
   */
  ExtendedNodeData(BasicNodeData defaultData) {
    text = defaultData.text;
    contentURL = defaultData.contentURL;
    textColor = defaultData.textColor;
    nodeColor = defaultData.nodeColor;
    thumbnail = defaultData.thumbnail;
    thumbnailName = defaultData.thumbnailName;
    clientData = defaultData.clientData;
    text2 = defaultData.text2;
  }
  ExtendedNodeData() {
    super();
  }
}
