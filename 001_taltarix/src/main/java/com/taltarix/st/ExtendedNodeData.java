package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;

/**
 * BasicNodeData plus colors, line width, font, shape, label text, tooltip and per-state images.
 */
class ExtendedNodeData extends BasicNodeData {
  Color borderColor;
  Color fillColor;
  Color textColor;
  Color iconColor;
  Color selectionColor;
  float lineWidth;
  String fontName;
  String shapeName;
  String labelText;
  String tooltip;

  Image normalImage;
  Image hoverImage;
  Image selectedImage;

  ExtendedNodeData(String text) {
    super(text);
  }
  /**
   * Copies every base field from defaultData. The extra fields start null, and lineWidth starts at
   * 0.
   */
  ExtendedNodeData(BasicNodeData defaultData) {
    name = defaultData.name;
    description = defaultData.description;
    foreground = defaultData.foreground;
    background = defaultData.background;
    image = defaultData.image;
    iconName = defaultData.iconName;
    userObject = defaultData.userObject;
    label = defaultData.label;
  }
  ExtendedNodeData() {
    super();
  }
}
