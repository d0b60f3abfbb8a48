/*
 * Interface for getting and setting a link's display settings: length, thickness, style, color and
 * an arbitrary client object. Its constants give default values and the built-in style codes, with
 * defaults of -1 for length and thickness and 0 for style.
 */
package com.taltarix.st;

import java.awt.Color;

public interface LinkData {
	double LINK_LENGTH_DEFAULT = -1.0;
	int LINK_THICKNESS_DEFAULT = -1;
	
	int LINK_STYLE_CLIENT_DEFINED_FIRST = 0x80;
	int LINK_STYLE_DOTTED = 2;
	int LINK_STYLE_SOLID = 1;
	int LINK_STYLE_DEFAULT = 0;

    void setLinkLength(double linkLength);
    double getLinkLength();

    void setLinkThickness(int linkThickness);
    int getLinkThickness();

    void setLinkStyle(int linkStyle);
    int getLinkStyle();

    void setLinkColor(Color linkColor);
    Color getLinkColor();

    void setLinkClientData(Object data);
    Object getLinkClientData();
}
