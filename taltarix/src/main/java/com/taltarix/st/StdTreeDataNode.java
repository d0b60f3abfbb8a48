package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;

/**<p>
Standard implementation of TreeDataNode, extending MinTreeDataNode.
In addition to a name, label and color, a node can hold icons, icon names,
cue colors, a tooltip text, a quantity value and surrogate data.
@see TreeDataNode
@see NodeData
   */
public class StdTreeDataNode extends MinTreeDataNode implements NodeData2 {
	private SurrogateData surrogateData;
	/**
	 * Values for the surrogate action passed to setSurrogateData.
	 */
	public static final int SHOW_REPLACE = 2;
	public static final int SHOW_NEW = 1;
	public static final int SHOW_EMBED = 0;
	/**
	 * When true, nodes start with ExtendedNodeData so later extended setters need not replace the
	 * data object.
	 */
	static boolean useExtendedData = true;

	public void clearSurrogateData() {
		surrogateData = null;
	}
	public boolean isSurrogateAutomatic() {
		return surrogateData == null ? false : surrogateData.automatic;
	}
	public String getSurrogateURL() {
		return surrogateData == null ? null : surrogateData.url;
	}
	public int getSurrogateAction() {
		// -1 means the node is not a surrogate.
		return surrogateData == null ? -1 : surrogateData.action;
	}
	public void setSurrogateData(int action,boolean automatic,String url) {
		// Each call replaces all three surrogate values at once.
		surrogateData = new SurrogateData(action,automatic,url);
	}
	public boolean isSurrogate() {
		return surrogateData != null; 
	}
	public void setCueBackgroundColor(Color c) {
		ensureExtendedData().cueBackgroundColor = c;
	}
	public Color getCueBackgroundColor() {
		// Extended getters return null, or 0 for the quantity, until some extended setter has
		// upgraded the node data.
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).cueBackgroundColor : null;
	}
	public void setCueColor(Color c) {
		ensureExtendedData().cueColor = c;
	}
	public Color getCueColor() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).cueColor : null;
	}
	public void setStatusColor(Color c) {
		ensureExtendedData().statusColor = c;
	}
	public Color getStatusColor() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).statusColor : null;
	}
	/**
	 Sets the tiny node color of this node.
	 @param c the tiny node color.
	 */ 
	public void setTinyNodeColor(Color c) {
		ensureExtendedData().tinyNodeColor = c;
	}
	public Color getTinyNodeColor() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).tinyNodeColor : null;
	}
	/**
	 Sets the "quantity value" of this node.  The quantity value must be a number between
	 0 and 1.
	 @param f the quantity value.
	 @throws IllegalArgumentException if the value is not between 0 and 1.
	 @see #setQuantityColor
	 */
	public void setQuantityValue(float f) {
		// Written as a negated range test so that NaN is rejected as well.
		if(!(f >= 0 && f <= 1))
			throw new IllegalArgumentException("Quantity value out of range.");
		ensureExtendedData().quantityValue = f;
	}
	/**
	 Gets the quantity value of this node.
	 @return the quantity value between 0 and 1.  If it was not explicitly set, then 0 will be returned.
	 @see #setQuantityValue
	 */
	public float getQuantityValue() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).quantityValue : 0;
	}
	/**
	 Set the text to show as a tooltip for this node.
	 @param tooltipText the tool tip text.
	 @see #getTooltipText
	 */
	public void setTooltipText(String tooltipText) {
		ensureExtendedData().tooltipText = tooltipText;
	}
	/**
	 Gets the tooltip text set for this node.
	 @return the tooltip text of this node.
	 @see #setTooltipText
	 */
	public String getTooltipText() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).tooltipText : null;
	}
	public void setSelectedIconName(String iconName) {
		ensureExtendedData().selectedIconName = iconName;
	}
	public String getSelectedIconName() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).selectedIconName : null;
	}
	public void setSelectedIcon(Image img) {
		ensureExtendedData().selectedIcon = img;
	}
	public Image getSelectedIcon() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).selectedIcon : null;
	}
	/**
	 Sets the color of the quantity visualization cue.
	 @param color the quantity color.
	 @see #setQuantityValue
	 */
	public void setQuantityColor(Color color) {
		ensureExtendedData().quantityColor = color;
	}
	/**
	 Get the quantity color set for this node.
	 @return The quantity visualization cue color.
	 @see #setQuantityColor
	 */
	public Color getQuantityColor() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).quantityColor : null;
	}
	public void setIconName(String iconName) {
		ensureExtendedData().iconName = iconName;
	}
	public String getIconName() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).iconName : null;
	}
	public void setIcon(Image img) {
		ensureExtendedData().icon = img;
	}
	public Image getIcon() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).icon : null;
	}
	public void setExpandedIconName(String iconName) {
		ensureExtendedData().expandedIconName = iconName;
	}
	public String getExpandedIconName() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).expandedIconName : null;
	}
	public void setExpandedIcon(Image img) {
		ensureExtendedData().expandedIcon = img;
	}
	public Image getExpandedIcon() {
		return state instanceof ExtendedNodeData ? ((ExtendedNodeData)state).expandedIcon : null;
	}
	// Replaces the node data with extended node data if necessary
	private ExtendedNodeData ensureExtendedData() {
		ExtendedNodeData extData;
		if(state instanceof ExtendedNodeData)
			extData = (ExtendedNodeData)state;
		else {
			// The new extended data is built from the existing basic data so name, label and color
			// carry over when the object is replaced.
			extData = new ExtendedNodeData(state);
			state = extData;
		}
		return extData;
	}
	/**
	 Creates a new node by specifying the name, text2, and color of this node.
	 @param name
	 @param text2
	 @param color
	 */
	public StdTreeDataNode(String name,String text2,Color color) {
		state = useExtendedData ? new ExtendedNodeData() : new BasicNodeData();
		state.text = name;
		state.text2 = text2;
		state.nodeColor = color;
	}
	/**
	 Creates a node with the specified name and no text2 or color.
	 */
	public StdTreeDataNode(String name) {
		this(name,null,null);
	}
	/**
	 Creates a node with an empty name.
	 */
	public StdTreeDataNode() {
	// The default name is the empty string, not null.
	this("");
	}
}
