/*
 * Sorts STF parse errors into the SAX warning, error and fatal levels, prints each one to the log
 * when a writer is set, and rethrows it depending on errorLevel. handleError maps the structural
 * error codes to error, an invalid attribute value to warning, and every other code to fatalError.
 * Lower levels are stricter: warnings are thrown at 0 or below, errors at 1 or below, and fatal
 * errors always.
 */
package com.taltarix.st.io.stf;

import java.io.PrintWriter;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** Logs parse problems and rethrows them depending on the error level.
 */
class ParseErrorHandler extends STFContentHandler
        implements ErrorHandler
{
    private PrintWriter log;
    /**
     * The default of 1 throws errors and fatal errors and only logs warnings; for example, 0 also
     * throws warnings and 2 throws only fatal errors.
     */
    private int errorLevel = 1;

    /**
     * Leaves log null, so nothing is printed, and keeps the default level of 1.
     */
    ParseErrorHandler()
    {}

    ParseErrorHandler(int errorLevel, PrintWriter log)
    {
        this.errorLevel = errorLevel;
        this.log = log;
    }

    protected void handleError(STFParseException spe)
            throws SAXException
    {
        // STFParseException is passed straight to the SAXParseException handlers, so any error
        // code not listed here, including codes added later, is treated as fatal.
        switch(spe.getErrorCode())
        {
            case STFParseException.ERROR_TYPE_UNKNOWN:
            case STFParseException.ERROR_REQUIRFED_ATTRIBUTE_MISSING:
            case STFParseException.ERROR_ID_ALREADY_EXISTS:
            case STFParseException.ERROR_ORPHAN_LINKS_FOUND:
            case STFParseException.ERROR_DUPLICATES_NOT_SUPPORTED:
            case STFParseException.ERROR_INVALID_TREE_STRUCTURE:
            case STFParseException.ERROR_UNKNOWN_NODE_IMPLEMENTATION:
            case STFParseException.ERROR_INVALID_ID:
            {
                error(spe);
                break;
            }
            case STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE:
            {
                warning(spe);
                break;
            }
            default:
            {
                fatalError(spe);
                break;
            }
        }

    }
    // Implementation of org.xml.sax.ErrorHandler

    /** <p>Handle SAX2 warning SAXParseException. Rethrown only when the
	error level is at the warning level.
    */
    public void warning(SAXParseException exception)
            throws SAXException
    {
        if (log != null)
            log.println(exception);

        // Thrown only when errorLevel is 0 or below.
        if (0 >= errorLevel)
            throw exception;
    }

    /** <p>Handle (non-fatal/recoverable) SAX2 error SAXParseException.  */
    public void error(SAXParseException exception)
            throws SAXException
    {
        if (log != null)
            log.println(exception);

        // Thrown when errorLevel is 1 or below; at level 2, for example, the error is logged and
        // parsing goes on.
        if (1 >= errorLevel)
            throw exception;
    }

    /** <p>Handle (fatal) SAX2 error SAXParseException.  */
    public void fatalError(SAXParseException exception)
            throws SAXException
    {
        if (log != null)
            log.println(exception);

        // Thrown at every error level, after logging.
        throw exception;
    }


}
