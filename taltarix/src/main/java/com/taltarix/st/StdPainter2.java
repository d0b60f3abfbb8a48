package com.taltarix.st;

/**
 * StdPainter that also holds a painter-wide link style (1 solid, 2 dotted) and link thickness,
 * which the STF and STC files carry in their painter settings.
 */
public class StdPainter2 extends StdPainter {
	/**
	 * Defaults to 1, the solid style.
	 */
	private int linkStyle = 1;
	private int linkThickness = 1;

	public StdPainter2(SPClient client)
	{
		super(client);
	}

	public StdPainter2()
	{
		this(null);
	}

	public int getLinkStyle()
	{
		return linkStyle;
	}

	/**
	 * No range check is made, so values other than 1 and 2 are stored as given.
	 */
	public void setLinkStyle(int linkStyle)
	{
		this.linkStyle = linkStyle;
	}

	public int getLinkThickness()
	{
		return linkThickness;
	}

	public void setLinkThickness(int linkThickness)
	{
		this.linkThickness = linkThickness;
	}
}
