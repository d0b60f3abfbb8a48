/*
 * Names the STF elements and attributes and the namespace strings as package-private constants, so
 * only classes in this package share them. Parsing code matches names by exact, case-sensitive
 * comparison: StfFilterHandler tests localName.equals(START_TREE), so an element spelled
 * "StarTree" is not recognized.
 */
package com.taltarix.st.io.stf;

/**
 * Every field is a static final String set from a literal, which makes it a compile-time constant
 * that javac copies into each class using it; after changing a value, those classes must be
 * recompiled too.
 */
class StfTags
{
	/**
	 * StfFilterHandler treats an element or attribute as STF when its namespace URI is empty or
	 * equals this string. An element with any other URI goes to the wrapped content handler, and
	 * attributes with another URI are split off into foreignAttrs.
	 */
	static final String DTD_URL = "http://vendor.example/Vizualization/StarTree/startree.dtd";

	// Name of the XML elements in STF. To simplify life all of them are defined in lower case.
	static final String NODE_TAG = "node";
	static final String ROOT_TAG = "root";
	static final String LINK_TAG = "link";
	/**
	 * NamespaceFilter tests the same literal instead of this constant, and once it sees this
	 * element it accepts every later element.
	 */
	static final String HYPERBOLIC_TREE = "hyperbolictree";

	/**
	 * When this element opens, StfFilterHandler clears its current object and starts a fresh
	 * ancestor stack. When it closes, the stack is dropped and later elements are forwarded to the
	 * content handler again.
	 */
	static final String START_TREE = "startree";
	static final String HEADER_TAG = "header";
	static final String TITLE_TAG = "title";
	static final String DESCRIPTION_TAG = "description";
	static final String AUTHOR_TAG = "author";
	static final String VERSION_TAG = "version";
	static final String DATE_TAG = "date";
	static final String BASE_CONTENT_URL = "basecontenturl";
	static final String BASE_IMAGE_URL = "baseimageurl";

	static final String GLOBAL_PROPS = "globalprops";
	static final String LAYOUT_PROPS = "layoutprops";
	static final String PAINT_PROPS = "paintprops";
	static final String DEFAULT_PROPS = "defaultprops";


	static final String CAPTION_TAG = "caption";
	static final String EXTERNAL_NODE = "externalnode";

	static final String TEXT_FONT = "textfont";
	static final String CAPTION_FONT = "captionfont";
	static final String FONT_TAG = "font";

	static final String PARENT_TAG = "parent";
	static final String CHILD_LINK = "childlink";

	// Names of the XML attributes used in STF. To simplify life all of them are defined in lower case.
	static final String ID_ATTR = "id";
	static final String TEXT_ATTR = "text";
	static final String TEXT2_ATTR = "text2";
	static final String TOOLTIP_TEXT = "tooltiptext";
	static final String QUANTITY = "quantity";

	static final String QUANTITY_COLOR = "quantitycolor";
	static final String CONTENT_URL = "contenturl";
	static final String ICON = "icon";
	static final String THUMBNAIL = "thumbnail";
	static final String TEXT_COLOR = "textcolor";

	static final String NODE_COLOR = "nodecolor";
	static final String NODE_CLIENT_DATA = "nodeclientdata";
	static final String CHILD_COUNT = "childcount";
	static final String STATUS_COLOR = "statuscolor";
	static final String CUE_COLOR = "cuecolor";
	static final String CUE_BACKGROUND_COLOR = "cuebackgroundcolor";
	static final String TINY_NODE_COLOR = "tinynodecolor";

	static final String PARENT_REF = "parentref";
	static final String CHILD_REF = "childref";

	static final String LINK_COLOR = "linkcolor";
	static final String LINK_THICKNESS = "linkthickness";
	static final String LINK_STYLE = "linkstyle";
	static final String LINK_LENGTH = "linklength";
	static final String LINK_CLIENT_DATA = "linkclientdata";

	static final String IS_MAIN_PARENT_LINK = "ismainparentlink";

	// Tags and attributes defined in the XLINK name space.
	static final String HREF = "href";
	static final String ACTUATE = "actuate";
	static final String SHOW = "show";


	static final String BACKGROUND_COLOR = "backgroundcolor";
	static final String CAPTION_COLOR = "captioncolor";
	static final String STYLE = "style";
	static final String LINK_SHAPE = "linkshape";
	static final String HIGHLIGHT_COLOR = "highlightcolor";
	static final String SPOTLIGHT_COLOR = "spotlightcolor";
	static final String QUANTITY_STYLE = "quantitystyle";

	// StarTree global properties names are added below.
	static final String NODE_ARRANGEMENT = "nodearrangement";
	static final String TEXT_SIZE_MODE = "textsizemode";
	static final String DISPLAY_TEXT = "displaytext";
	static final String SHOW_NODE_AREA = "shownodearea";
	static final String NCHARS = "nchars";
	static final String MAX_CHARS = "maxchars";
	static final String SELECTION_COLOR = "selectioncolor";
	static final String CLONE_HIGHLIGHT_COLOR = "clonehighlightcolor";
	static final String HORIZONTAL_NODE_MARGIN = "horizontalnodemargin";
	static final String VERTICAL_NODE_MARGIN = "verticalnodemargin";
	static final String NODE_LABEL_ALIGNMENT = "nodelabelalignment";
	static final String SELECTION_BORDER_WIDTH = "selectionborderwidth";
	static final String NODE_STATUS_WIDTH = "nodestatuswidth";
	static final String ICON_ALIGNMENT = "iconalignment";
	/**
	 * The value is "nodestatusandiconlocation", longer than the field name suggests; lookups match
	 * the string, not the field name.
	 */
	static final String NODE_STATUS_ICON_LOCATION = "nodestatusandiconlocation";
	static final String CLONE_BORDER_COLOR = "clonebordercolor";
	static final String CAPTION_LOCATION = "captionlocation";
	static final String BACKGROUND_IMAGE = "backgroundimage";
	static final String BACKGROUND_IMAGE_LOCATION = "backgroundimagelocation";
	static final String BACKGROUND_STYLE = "backgroundstyle";
	static final String QUANTITY_OUTLINE_COLOR = "quantityoutlinecolor";

	// HyperbolicTree global properties names are added below.
	static final String NODE_COLOR_ATTR = "nodecolor";
	static final String LINK_COLOR_ATTR = "linkcolor";
	static final String ROOT_NODE_COLOR = "rootnodecolor";
	static final String QUANTITY_COLOR_ATTR = "quantitycolor";
	static final String TEXT_COLOR_ATTR = "textcolor";
	static final String LINK_STYLE_ATTR = "linkstyle";
	static final String LINK_THICKNESS_ATTR = "linkthickness";
	static final String NODE_STATUS_COLOR = "nodestatuscolor";
	static final String CUE_COLOR_ATTR = "cuecolor";
	static final String CUE_BACKGROUND_COLOR_ATTR = "cuebackgroundcolor";
	static final String USE_FOR_TINY_NODE_COLOR = "usefortinynodecolor";
	static final String STYLE_ATTR = "style";
	static final String FRACTION = "fraction";
	static final String ORIENTATION = "orientation";
	static final String STRETCH_FACTOR = "stretchfactor";
	static final String CLOCKWISE = "clockwise";

	static final String USE_CUSTOM_LINK_LENGTH = "usecustomlinklength";
	static final String GRAPH_MODE = "graphmode";
	static final String CROSS_LINK_VISIBILITY_RADIUS = "crosslinkvisibilityradius";

	static final String NODE_REF = "noderef";

	// Additional attributes
	static final String NAME_ATTR = "name";
	static final String SIZE_ATTR = "size";

	// Additional options.
	static final String BOLD = "bold";
	static final String ITALIC = "italic";

	static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink/namespace";
	/**
	 * These keep the "xlink:" prefix and so are qualified names, unlike HREF, ACTUATE and SHOW.
	 * XMLNS_XLINK is the attribute that binds that prefix to XLINK_NAMESPACE.
	 */
	static final String XMLNS_XLINK = "xmlns:xlink";
	static final String XLINK_TYPE = "xlink:type";
	static final String XLINK_HREF = "xlink:href";
	static final String XLINK_SHOW = "xlink:show";
	static final String XLINK_ACTUATE = "xlink:actuate";
	static final String XLINK_ROLE = "xlink:role";
	static final String XLINK_TITLE = "xlink:title";

}
