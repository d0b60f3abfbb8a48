package com.taltarix.st.io.stf;

import java.io.IOException;

import org.xml.sax.SAXException;

/** 
  *  
  *  STF Exception represents the conditions that can be thrown during
  *  STF operations (Parsing, Serializing etc). It may wrap a SAXException.
  *
  */ 
public class STFException extends IOException {
    // Wrapped SAXException, if we caught a SAXException while parsing STF
    private SAXException saxException = null;

    public STFException() {
	// basic constructor
    }

    public STFException(String message) {
	// use the message
	super(message);
    }

    /**
     * Carries no message of its own, so getMessage and toString take theirs from saxex.
     */
    public STFException(SAXException saxex) {
	saxException = saxex;
    }

    // Returns wrapped exception or null
    public SAXException getSAXException() {
	return saxException;
    }
    
    public String getMessage() {
	// prefer the wrapped exception's message
	if (saxException != null) {
	    // With a wrapped SAXException, any message from the String constructor is never returned.
	    return saxException.getMessage();
	}
	else {
	    return super.getMessage();
	}
    }

    public String toString() {
	// prefer the wrapped exception's description
	if (saxException != null) {
	    return saxException.toString();
	}
	else {
	    return super.toString();
	}
    }
}
