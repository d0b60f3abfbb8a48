package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;

/**
 * Data shown for a tree node.
 */
public interface NodeData
{
    /**
     * MinTreeDataNode ignores the cue setters and returns null from the getters, so callers must
     * treat null as the default color.
     */
    public Color getCueBackgroundColor();
    public void setCueBackgroundColor(Color newColor);
    public Color getCueColor();
    public void setCueColor(Color newColor);
    /**
     * MinTreeDataNode ignores the status color and always returns null.
     */
    public Color getStatusColor();
    public void setStatusColor(Color newColor);
    /**
     * MinTreeDataNode ignores the tiny node color and always returns null.
     */
    public Color getTinyNodeColor();
    public void setTinyNodeColor(Color newColor);
    /**
     * MinTreeDataNode answers false to both surrogate queries.
     */
    public boolean isSurrogateAutomatic();
    public boolean isSurrogate();
    /**
     * Sets the selected icon file name.
     */
    public void setSelectedIconName(String selectedIconName);
    public String getSelectedIconName();
    /**
     * Sets the expanded icon file name (node drawing icon).
     */
    public void setExpandedIconName(String expandedIconName);
    public String getExpandedIconName();
    /**
     * Sets the icon file name (node drawing icon).
     */
    public void setIconName(String iconName);
    public String getIconName();
    /**
     * Sets the thumbnail name (bigger icon).
     */
    public void setThumbnailName(String thumbnailName);
    /**
     * The name and the image are separate properties; MinTreeDataNode stores both but copies only
     * the image in copyNodeData.
     */
    public String getThumbnailName();
    /**
     * Sets the client data.
     * @param client The object you wish to associate with this node.
     */
    public void setNodeClientData(Object client);
    /**
     * Returns the client data.
     * @return the client data set by <code>setNodeClientData</code>.
     */
    public Object getNodeClientData();
    /**
     * Sets the tooltip text for this node.
     * @param text tooltip text.  <code>null</code> indicates no tooltips.
     * @see #getTooltipText
     */
    public void setTooltipText(String text);
    /**
     * Returns the tooltip text for this node
     * @see #setTooltipText
     * @return The tooltip text.  <code>null</code> indicates no tooltips.
     */
    public String getTooltipText();
    /**
     * Sets the text color for this node.
     */
    public void setTextColor(Color color);
    /**
     * Returns the text color for this node.
     * @return the text color for this node
     * @see #setTextColor
     */
    public Color getTextColor();
    /**
     * Sets the content URL.  Set to <code>null</code> to unset.
     * @param url the url
     * @see #getContentURL
     */
    public void setContentURL(String url);
    /**
     * Returns the content URL or <code>null</code> if not set.
     * @see #setContentURL
     */
    public String getContentURL();
    /**
     * Sets the selected icon image.
     */
    public void setSelectedIcon(Image selectedIcon);
    public Image getSelectedIcon();
    /**
     * MinTreeDataNode ignores the quantity color and value, returning null and 0.
     */
    public void setQuantityColor(Color quantityColor);
    public Color getQuantityColor();
    /**
     * Sets the icon image (node drawing icon).
     */
    public void setIcon(Image icon);
    public Image getIcon();
    /**
     * Sets the expanded icon image (node drawing icon).
     */
    public void setExpandedIcon(Image expandedIcon);
    public Image getExpandedIcon();
    public void setQuantityValue(float newValue);
    public float getQuantityValue();
    /**
     * Sets the thumbnail image (bigger icon).
     */
    public void setThumbnail(Image thumbnail);
    public Image getThumbnail();
    /**
     * MinTreeDataNode.toString falls back to text2 when the label is null.
     */
    public void setText2(java.lang.String newText2);
    public java.lang.String getText2();
    /**
     * Sets the label for the node.
    */
    public void setText(java.lang.String newLabel);
    /**
     * Gets the label for the node.
     */
    public java.lang.String getText();
    /**
     * Sets the color of the node.
     */
    public void setNodeColor(Color newColor);
    /**
     *  Gets the color of the node.
     */
    public Color getNodeColor();
}
