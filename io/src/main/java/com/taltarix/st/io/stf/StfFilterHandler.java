package com.taltarix.st.io.stf;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Handles StarTree-namespace or unqualified elements inside a startree element itself, and
 * forwards everything else to the wrapped handlers. With no content handler, or with forwarding
 * disabled, it behaves as a plain STFContentHandler.
 */
class StfFilterHandler extends STFContentHandler implements ErrorHandler
{
	private ContentHandler contentHandler = null;
	private ErrorHandler errorHandler = null;
	private boolean forwardingEnabled = true;

	private boolean inStartTree = false;
	private boolean inStfElement = false;

	private Object stfObject = null;
	private AncestorStack ancestorStack = null;

	public StfFilterHandler( ContentHandler ch, ErrorHandler eh, boolean forwardingEnabled )
	{
		this.contentHandler = ch;
		this.errorHandler = eh;
		this.forwardingEnabled = forwardingEnabled;
	}

	public void setDocumentLocator(Locator locator)
	{
		// The locator and document events go to this handler first and then to the wrapped one.
		super.setDocumentLocator( locator );
		if ( contentHandler != null )
			contentHandler.setDocumentLocator( locator );

	}
	public void startDocument() throws SAXException
	{
		super.startDocument();
		if ( contentHandler != null )
			contentHandler.startDocument();

	}

	public void endDocument() throws SAXException
	{
		super.endDocument();
		if ( contentHandler != null )
			contentHandler.endDocument();

	}

	/**
	 * Prefix mappings go only to the wrapped handler.
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		if ( contentHandler != null )
			contentHandler.startPrefixMapping( prefix, uri );

	}

	public void endPrefixMapping(String prefix) throws SAXException
	{
		if ( contentHandler != null )
			contentHandler.endPrefixMapping( prefix );
	}

	public void startElement(	String namespaceURI, String localName,
								String qName, Attributes attrs)
		throws SAXException
	{
		if ( contentHandler != null && forwardingEnabled )
		{
			// If it is the startree element or inside one, in StarTree's namespace or no namespace at all
			if ( ( inStartTree || localName.equals( StfTags.START_TREE ) ) &&
				 ( namespaceURI.length() == 0 || namespaceURI.equals( StfTags.DTD_URL ) ) )
			{
				// Attributes from other namespaces are collected in foreignAttrs
				AttributesImpl foreignAttrs = new AttributesImpl();
				// From here on, attrs holds only the StarTree and unqualified attributes; the rest
				// are in foreignAttrs.
				attrs = splitAttributes( attrs, foreignAttrs );
				// inStartTree is tested first, so a startree element nested inside one is
				// processed as an ordinary STF element.
				if ( inStartTree )
				{
					// Process STF non-startree elements here
					stfObject = processStartSTFElement( localName, attrs );
					inStfElement = true;
				}
				else if ( localName.equals( StfTags.START_TREE ) )
				{
					inStartTree = true;
					inStfElement = true;
					stfObject = null;
					ancestorStack = new AncestorStack();
				}
				
				// The wrapped handler sees a StarTree element only when it carries foreign
				// attributes, and then only those attributes.
				if ( foreignAttrs.getLength() > 0 )
					contentHandler.startElement( namespaceURI, localName, qName, foreignAttrs );
					
				// Every StarTree element opened inside startree is pushed, startree included;
				// endElement pops it again.
				ancestorStack.push( localName );
			}
			else
			{
				// Inside foreign content, getObject returns null and character data is forwarded.
				stfObject = null;
				inStfElement = false;
				contentHandler.startElement( namespaceURI, localName, qName, attrs );
			}
		}
		else
		{
			super.startElement( namespaceURI, localName, qName, attrs );
		}
	}

	/**
	 * The <code>endElement</code> method get called when an XML element has closed.
	 * Elements of the StarTree namespace inside a startree element are processed here,
	 * all others are passed to the content handler.
	 *
	 * @param namespaceURI The namespace for this element.
	 * @param localName The local name for this element.
	 * @param qName The qualified name for this element.
	 *
	 * @exception SAXException The exception is thrown if an error is generated while
	 * handling this element.
	 */
	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException
	{
		if ( contentHandler != null && forwardingEnabled )
		{
			// If it is StarTree's namespace or no namespace at all
			if ( inStartTree && ( namespaceURI.length() == 0 ||
				 namespaceURI.equals( StfTags.DTD_URL ) ) )
			{
				processEndSTFElement( localName );
				inStfElement = false;
				ancestorStack.pop();
				if ( localName.equals( StfTags.START_TREE ) )
				{
					inStartTree = false;
					// The stack is discarded at the end of startree, so getAncestorSTFElements
					// returns null after this point.
					ancestorStack = null;
				}
			}
			else
			{
				contentHandler.endElement( namespaceURI, localName, qName );
			}
		}
		else
		{
			super.endElement( namespaceURI, localName, qName );
		}
	}

	/**
	* This method is used to pass character data outside STF elements to the content handler.
	*
	* @param chars An array of characters for this element.
	* @param start The start index in the character array.
	* @param length The number of valid characters in the array.
	*
	* @exception SAXException The exception is thrown if an errpr occurs while handling
	* the character data.
	*/
	public void characters(char chars[], int start, int length)
		throws SAXException
	{
		if ( contentHandler != null && forwardingEnabled )
		{
			// Text inside an STF element is dropped rather than forwarded. The flag is cleared by
			// any end tag, so text after a nested STF child closes is forwarded again.
			if ( !inStfElement )
			{
				contentHandler.characters( chars, start, length );
			}
		}
	}

	public void ignorableWhitespace( char[] ch, int start, int length)
		throws SAXException
	{
		if ( contentHandler != null && forwardingEnabled )
		{
			if ( !inStfElement )
			{
				contentHandler.ignorableWhitespace( ch, start, length );
			}
		}
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
		super.processingInstruction( target, data );
		if ( contentHandler != null )
			contentHandler.processingInstruction( target, data );
	}

	public void skippedEntity(String name) throws SAXException
	{
		super.skippedEntity( name );
		if ( contentHandler != null )
			contentHandler.skippedEntity( name );
	}


	/**
	 * Without an error handler, warnings are ignored.
	 */
	public void warning(SAXParseException exception)
		throws SAXException
	{
		if ( errorHandler != null )
			errorHandler.warning( exception );
	}

	public void error(SAXParseException exception)
		throws SAXException
	{
		// Without an error handler, the error is rethrown and the parse ends.
		if ( errorHandler != null )
			errorHandler.error( exception );
		else
			throw exception;
	}

	public void fatalError(SAXParseException exception)
		throws SAXException
	{
		if ( errorHandler != null )
			errorHandler.fatalError( exception );

		// A fatal error is always rethrown, even after the error handler has seen it.
		throw exception;
	}

	public Object getObject()
	{
		return stfObject;
	}

	public Enumeration getAncestorSTFElements()
	{
		// Returns the stack object itself, rewound. Two enumerations taken at the same time
		// therefore share one cursor. Order runs from the innermost element outwards.
		if ( ancestorStack != null )
			return ancestorStack.rewind();

		return null;
	}

	private Attributes splitAttributes( Attributes attrs, AttributesImpl foreignAttrs )
	{
		AttributesImpl stfAttrs = new AttributesImpl();
		int len = attrs.getLength();

		if ( len == 0 )
		{
			stfAttrs.setAttributes( attrs );
			return stfAttrs;
		}

		for ( int i = 0; i < len; i++ )
		{
			String namespaceURI = attrs.getURI( i );

			// If it is StarTree's namespace
			if ( namespaceURI.length() == 0 ||
				 namespaceURI.equals( StfTags.DTD_URL ) )
			{
				// Kept without namespace, under the local name, so "st:id" is seen as "id".
				stfAttrs.addAttribute ( "", "", attrs.getLocalName( i ), attrs.getType( i ), attrs.getValue( i ) );
			}
			else
			{
				foreignAttrs.addAttribute ( 	namespaceURI, attrs.getLocalName( i ), attrs.getQName( i ),
										attrs.getType( i ), attrs.getValue( i ) );
			}
		}

		return stfAttrs;
	}

	/**
	 * Stack of the open STF element names, enumerated from the innermost outwards.
	 */
	private class AncestorStack implements Enumeration
	{
		private String[] stack = null;
		private int top = -1;
		private int cursor = 0;

		{
			// Capacity starts at 10 and grows by 10 each time it is full: 10, 20, 30.
			stack = new String[ 10 ];
		}

		public void push( String el )
		{
			if ( top == stack.length - 1 )
			{
				String[] newStack = new String[ stack.length + 10 ];
				for( int i=0; i<stack.length; ++i )
				{
					newStack[ i ] = stack[ i ];
				}

				stack = newStack;
			}

			stack[ ++top ] = el;
		}

		public void pop()
		{
			// Clears the slot as it pops. Must follow a matching push, because on an empty stack
			// top is -1.
			stack[ top-- ] = null;
		}

		public Enumeration rewind()
		{
			// Enumeration walks from top down to index 0 without changing top.
			cursor = top;
			return this;
		}

		public boolean hasMoreElements()
		{
			return ( cursor >= 0 );
		}

		public Object nextElement()
		{
			if ( cursor >= 0 )
				return stack[ cursor-- ];

			throw new NoSuchElementException();
		}
	}
}
