package com.taltarix.st;

/**
 * This exception is thrown when adding a license fails. */
public class STLicenseException extends Exception { 

    /** Constructs an STLicenseException with the specified detail message. 
     * 
     * Parameters: s - The detail message.
     */
    public STLicenseException(String s) {
	super(s);
    }

    /**
     * The detail message stays null with this constructor.
     */
    public STLicenseException() { }
}
