/*
 * Describes an STF parse error as a SAX parse exception that carries a numeric error code, the
 * element and attribute involved, and an optional offending value. The constructors fill these
 * fields, and the getters return them as stored. toString joins them with the fixed message for
 * the code and, where known, the line and column.
 */
package com.taltarix.st.io.stf;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/** 
  *  
  *  STF Parsing Exceptions represent the conditions that are not supported
  *  by SGML DTD or DOM specification, such as structure errors.
  *
  */ 
public class STFParseException extends SAXParseException {

    /**
     * The element and attribute names stay null when the locator-free constructor is used, and
     * toString then leaves them out.
     */
    private String elementName = null;
    private String attributeName = null;
    private int errorCode = 0;
    // Data Object represents an object (element/attribute value)
    // that is an error cause.
    private Object dataObject = null;
    
    // Predefined error codes
    public static final int ERROR_TYPE_UNKNOWN = 0;	
    /**
     * Codes 0 to 10 index errorMessages in toString.
     */
    public static final int ERROR_INVALID_ATTRIBUTE_VALUE = 1;
    public static final int ERROR_REQUIRFED_ATTRIBUTE_MISSING = 2;
    public static final int ERROR_REQUIRED_ELEMENT_MISSING = 3;
    public static final int ERROR_ID_ALREADY_EXISTS = 4;   
    public static final int ERROR_ORPHAN_LINKS_FOUND = 5;   
    public static final int ERROR_DUPLICATES_NOT_SUPPORTED = 6;
    public static final int ERROR_INVALID_TREE_STRUCTURE = 7;
    public static final int ERROR_UNKNOWN_NODE_IMPLEMENTATION = 8;
    public static final int ERROR_ROOT_ALREADY_SPECIFIED = 9;
    public static final int ERROR_INVALID_ID = 10;

    /**
     * This is the highest code with a fixed message: errorMessages has eleven entries, so codes 0
     * through 10 each map to their own text.
     */
    private static final int maxErrorCode = 10;
    private static final String[] errorMessages = { "Unknown error", /*0*/
						    "Invalid attribute value", /*1*/ 
						    "Required attribute Missing", /*2*/
						    "Required element Missing", /*3*/
						    "The specified ID already exists", /*4*/
						    "The orphan links detected", /*5*/
						    "Duplicates are not supported in the tree", /*6*/
						    "Invalid tree structure defined.",  /*7*/
						    "Unknown node implemenation.",  /*8*/
						    "The root element already specified." , /*9*/
						    "The specified ID is invalid.", /*10*/
						  };
    
    public STFParseException(int errorCode, String message, Locator locator,
			     String elementName, String attributeName) {
	super(message, locator);
	this.elementName = elementName;
	this.attributeName = attributeName;
	this.errorCode = errorCode;
    }

    public STFParseException(int errorCode, String message, Locator locator,
			     String elementName, String attributeName, Object dataObject) {
	super(message, locator);
	this.elementName = elementName;
	this.attributeName = attributeName;
	this.errorCode = errorCode;
	this.dataObject = dataObject;
    }
    
    // Constructor that does not require Locator object
    public STFParseException(int errorCode, String message, Object dataObject) {
	// With a null locator, SAX reports line and column as -1, so toString adds no position for
	// errors built here.
	super(message, null);
	this.errorCode = errorCode;
	this.dataObject = dataObject;
    }

    public String getElementName() {
	return elementName;
    }

    public String getAttributeName() {
	return attributeName;
    }

    public int getErrorCode() {
	return errorCode;
    }
    
    public Object getDataObject() {
	return dataObject;
    }
    
    public String toString() {
	StringBuffer messageBuf = new StringBuffer(200);
	// A code with no entry in errorMessages is shown as ERROR_TYPE_UNKNOWN; the stored code is
	// kept.
	int code = errorCode;
	// Example: code 12 or -1 falls back to index 0, "Unknown error", while getErrorCode still
	// returns 12 or -1.
	if (code < 0 || code > maxErrorCode || code >= errorMessages.length) {
	    code = ERROR_TYPE_UNKNOWN;
	}
	messageBuf.append(errorMessages[code]);
	
	if (elementName != null) {
	    messageBuf.append(": - ").append(elementName);
	}

	if (dataObject != null) {
	    messageBuf.append("(").append(dataObject).append(")");
	}

	if (attributeName != null) {
	    messageBuf.append(".").append(attributeName);
	}
	// An empty or null message adds nothing, so no dangling arrow appears.
	String message = super.getMessage();
	if (message != null && message.length() > 0) {
	    messageBuf.append("==>").
		append(message);
	}
	if ( getLineNumber() != -1) {
	    messageBuf.append(" (line: ").
		append(getLineNumber()).
		append(", col: ").
		append(getColumnNumber()).
		append(")");
	}
	return messageBuf.toString();
    }
}
