/*
 * Recognizes the STF root element by local name and remembers the prefix it was written with. It
 * then strips that prefix, or failing it "xlink:", from later element and attribute names.
 */
package com.taltarix.st.io.stf;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

class NamespaceFilter implements ElementFilter
{
	private String prefix = "";

	/**
	 * Once set, this is never cleared, so every element after a hyperbolictree element is
	 * accepted.
	 */
	private boolean inHyperbolicTree = false;

	public String mapName( String uri, String localName, String qName )
	{
		String name = qName;

		// If 'name' has a prefix on it, then map it
		if ( prefix != null && prefix.length() > 0 && name.startsWith( prefix + ":" ) )
		{
			name = name.substring( prefix.length() + 1 );
		}

		return name;
	}

	public boolean acceptElement( String uri, String localName, String name )
	{
		boolean accept = false;

		// Default namespace?
		String newPrefix = null;

		int pos = name.indexOf( ':' );
		// The test pos > 0 leaves a name that starts with a colon unsplit, so it keeps its full
		// text.
		if ( pos > 0 )
		{
			newPrefix = name.substring( 0, pos );
			name = name.substring( pos + 1 );
		}

		if ( name.equals( "hyperbolictree" ) )
			inHyperbolicTree = true;

		accept = ( inHyperbolicTree || name.equals( "startree" ) );

 		if ( accept )
		{
			// An accepted unprefixed element sets prefix to null. That turns off prefix stripping
			// in mapName and filterAttributes until a prefixed element is accepted.
			prefix = newPrefix;
		}

		return accept;
	}

	public Attributes filterAttributes( Attributes atts )
	{
		AttributesImpl aimpl = new AttributesImpl();

		int len = atts.getLength();

		if ( len == 0 )
		{
			aimpl.setAttributes( atts );
			return aimpl;
		}

		for ( int i = 0; i < len; i++ )
		{
			String qName = atts.getQName( i );

			if ( prefix != null && qName.startsWith( prefix + ":" ) )
			{ 
				qName = qName.substring( prefix.length() + 1 );
			}
			else if ( qName.startsWith( "xlink:" ) )
			{
				qName = qName.substring( "xlink:".length() );
			}

			// Each attribute is re-added with an empty URI and local name, keeping only the
			// stripped qualified name, type and value.
			aimpl.addAttribute( "", "", qName, atts.getType( i ),
							atts.getValue( i ) );
		}

		return aimpl;
	}

	public boolean isHyperbolic()
	{
		return inHyperbolicTree;
	}
}
