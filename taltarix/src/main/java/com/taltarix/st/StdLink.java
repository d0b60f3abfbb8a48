package com.taltarix.st;

import java.awt.Color;

/**
  Implements the Link interface.  This implementation also holds the
  link specific data itself, so the Link and its LinkData are the
  same object.

  @see          Link
  @see          LinkData
  @see          StdTreeDataModel
  @see          StdTreeDataNode

  */
public class StdLink implements LinkData,Link {

	private LinkAttributes attributes;

	private Object child;
	private Object parent;

  /**
    Implements the Object.toString() method.
	 @return a String representation of this link.
    */
	public String toString() {
      // The root link has a null parent, so this prints as "null-" followed by the child.
      return parent + "-" + child;
    }

  /**
    Implements the Object.hashCode() method.
	 @return a hash code for this link.
    */
	public int hashCode() {
		int hashCode;

		// A null child throws here; the parent's hash is added only when present, matching equals.
		hashCode = child.hashCode();
		if(parent != null)
			hashCode += parent.hashCode();
		return hashCode;
	}

  /**
    Implements the Object.equals() method.  Two links are equal if they
	 join the same parent and the same child.
	 @return <code>true</code> if the specified object is equal to this link.
    */
	public boolean equals(Object obj) {
		// Any Link implementation can compare equal, not just StdLink, since only parent and child
		// are compared.
		if(!(obj instanceof Link))
			return false;
		Link link = (Link)obj;
		Object linkParent = link.getLinkParent();
		Object linkChild = link.getLinkChild();

		if(parent == null)
			return linkParent == null && child.equals(linkChild);
		else
			return parent.equals(linkParent) && child.equals(linkChild);
	}

  /**
    Copies link data.  A value is copied if it differs from its default,
    or always if this link already has its own link data.
	 @param data the link data to copy from.
    */
	public void copyLinkData(LinkData data) {
		boolean altered;
		double length;
		int i;
		Color color;
		Object clientData;

		// Once this link has its own attributes, every value is copied so that defaults in the
		// source overwrite earlier settings.
		altered = attributes != null;

		length = data.getLinkLength();
		// -1 for length and thickness, 0 for style and null for color and client data are the
		// defaults the getters report when no attributes exist.
		if(length != LINK_LENGTH_DEFAULT || altered)
			setLinkLength(length);

		i = data.getLinkThickness();
		if(i != LINK_THICKNESS_DEFAULT || altered)
			setLinkThickness(i);

		i = data.getLinkStyle();
		if(i != LINK_STYLE_DEFAULT || altered)
			setLinkStyle(i);

		color = data.getLinkColor();
		if(color != null || altered)
			setLinkColor(color);

		clientData = data.getLinkClientData();
		if(clientData != null || altered)
			setLinkClientData(clientData);
	}

	/**
	 * Attributes are created lazily on the first setter call, so links that are never styled carry
	 * no extra object.
	 */
	private LinkAttributes ensureAttributes() {
		if(attributes == null) {
			attributes = new LinkAttributes();
		}
		return attributes;
	}

  /**
	 Sets the client data of this link.
	 @param data the client data.
    */
	public void setLinkClientData(Object data) {
		ensureAttributes().clientData = data;
	}
	public Object getLinkClientData() {
		return attributes == null ? null : attributes.clientData;
	}
	public void setLinkThickness(int thickness) {
		ensureAttributes().thickness = thickness;
	}
	public int getLinkThickness() {
		return attributes == null ? LINK_THICKNESS_DEFAULT : attributes.thickness;
	}
	public void setLinkStyle(int style) {
		ensureAttributes().style = style;
	}
	public int getLinkStyle() {
		return attributes == null ? LINK_STYLE_DEFAULT : attributes.style;
	}
	public void setLinkColor(Color color) {
		ensureAttributes().color = color;
	}
	public Color getLinkColor() {
		return attributes == null ? null : attributes.color;
	}
	public void setLinkLength(double length) {
		ensureAttributes().length = length;
	}
	public double getLinkLength() {
		return attributes == null ? LINK_LENGTH_DEFAULT : attributes.length;
	}
	/**
	 * The link is its own link data.
	 */
	public LinkData getLinkData() {
		return this;
	}

	/**
	 @param parent the parent node of the new link (<code>null</code> for the root link).
	 @param child the child node of the new link.
	 */
	public StdLink(Object parent,Object child) {
		this.parent = parent;
		this.child = child;

		attributes = null;
	}
	public Object getLinkChild() {
		return child;
	}
	public Object getLinkParent() {
		return parent;
	}
}
