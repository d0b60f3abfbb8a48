/*
 * Writes XML markup from a stream of serializer calls, keeping a stack with one state record per
 * open element. That stack decides when to close a start tag, when to write a self-closing tag,
 * and how far to indent. The XML declaration and DOCTYPE are written only when the root start tag
 * arrives. So docTypeDecl must come after startDocument, which clears the DOCTYPE ids, and both it
 * and xmlDecl must come before the root. Comments and processing instructions outside any element
 * are queued, then written after the prolog or at endDocument. Write errors are not thrown where
 * they occur: the first one is kept, and endDocument rethrows it after flushing.
 */
package com.taltarix.st.io.stf;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;

/**

   Writes XML to a file, stream or writer.

   * Output goes through a buffered writer.

*/
public class STFPrinter implements STFMarkupSerializer {

    /**
     * Holds one ElementState per open element, innermost on top; its size is the nesting depth
     * used for indenting.
     */
    private Stack elementStack;
    /**
     * Holds comments and processing instructions received while no element is open; it is created
     * lazily and emptied each time it is written out.
     */
    private Vector pendingMarkup;
    private boolean prologWritten;
    private boolean documentStarted;

    private String doctypePublicId;
    private String doctypeSystemId;

    private String xmlVersion = "1.0";
    private String xmlEncoding = null;
    private boolean xmlStandalone = true;
    private boolean xmlDeclared = false;

    private BufferedWriter writer;
    private String outputFileName = null;
    /**
     * Keeps only the first write error; later ones are dropped.
     */
    private IOException pendingException;

    /**
      * Constructs a printer that writes to the named file using the
      * given character set.
    */
    public STFPrinter(String fileName, String charsetName) throws FileNotFoundException, UnsupportedEncodingException {
	// A non-null file name marks that this printer opened the stream itself, so endDocument closes
	// it; streams and writers passed in are only flushed.
	outputFileName = fileName;
	FileOutputStream outputStream = new FileOutputStream(fileName);
	String encodingName = (charsetName == "UTF-8") ? "UTF8" : charsetName;
	try {
	    initWriter(new OutputStreamWriter(outputStream, encodingName));
	} catch (UnsupportedEncodingException e) {
	    // The stream opened above is closed before rethrowing, since the caller never gets a
	    // reference to it.
	    try {
		outputStream.close();
	    } catch (IOException ignored) {
	    }
	    throw e;
	}
    }

    public STFPrinter(OutputStream outputStream, String charsetName) throws UnsupportedEncodingException{
	outputFileName = null;
	String encodingName = (charsetName == "UTF-8") ? "UTF8" : charsetName;
	initWriter(new OutputStreamWriter(outputStream, encodingName));
    }

    public STFPrinter(Writer writer) {
	outputFileName = null;
	initWriter(writer);
    }
    
    public void startDocument() {
	try {
	    beginDocument();
	}
	catch (IOException ex) {
	}
    }
    
    private void beginDocument() throws IOException {
	// Repeated calls are ignored; documentStarted is set once and never cleared, so the reset
	// below runs once per printer.
	if (documentStarted) {
	    return;
	}
	if (writer == null) {
	    throw new IOException("No writer object is supplied.");
	}
	if (!elementStack.empty()) {
	    elementStack = new Stack();
	}
	doctypePublicId = null;
	doctypeSystemId = null;
	prologWritten = false;
	documentStarted = true;
    }
 
    /**
      * Set the Region Object Associated with the XML Nodes.
      */
    public void setDataObject(Object regionObject) {
    }


    public void startElement(String tagName, Attributes atts) {
	if (isStackEmpty()) {
	    if (!prologWritten) {
		writeProlog(tagName);
	    }
	}
	else {
	    ElementState state = currentElement();
	    if (state.startTagOpen) {
		printText('>');
	    }
	    if (state.cdataOpen) {
		printText("]]>");
		state.cdataOpen = false;
	    }
	    // A new child goes on its own line, indented one space per enclosing element; for example,
	    // a child of the root (stack size 1) gets one space.
	    if (state.startTagOpen || state.hasChildren) {
		breakLine();
		indent(elementStack.size());
	    }
	}
	printText('<');
	printText(tagName);
	if (atts != null) {
	    for (int i = 0; i < atts.getLength(); i++) {
		printSpace();
		String name = atts.getQName(i);
		String attrValue = atts.getValue(i);
		// A null attribute value is written as an empty string, for example id="".
		if (attrValue == null) {
		    attrValue = "";
		}
		printText(name);
		printText("=\"");
		printEscaped(attrValue);
		printText('"');
	    }
	}
	// The start tag is left without '>' so that an element with no content can end as "/>".
	pushElement(tagName);
    }


  ///////////////////////////////////////////////////////////////////////////
  //
  // Generic markup printing routines.
  //
  ///////////////////////////////////////////////////////////////////////////


  private void initWriter(Writer writer) {
      // Output is buffered, so it only reaches the target when flush runs: when the root element
      // is popped, or in endDocument.
      this.writer = new BufferedWriter(writer);
      elementStack = new Stack();
  }


  private void writeProlog(String rootTagName) {

    if (! prologWritten) {
      if (xmlDeclared) {
        StringBuffer buff = new StringBuffer("<?xml version=\"");
        buff.append(xmlVersion == null ? "1.0" : xmlVersion);
        buff.append('"');
        if (xmlEncoding != null) {
          buff.append(" encoding=\"");
	  buff.append(xmlEncoding);
	  buff.append('"');
	}
        // standalone="yes" is written only when no DOCTYPE id is set and xmlStandalone is true.
        if (doctypeSystemId != null || doctypePublicId != null || !xmlStandalone) {
        } else {
	  buff.append(" standalone=\"yes\"");
	}
	buff.append("?>");
	printText( buff.toString() );
	breakLine();
      }
      // With only a system id, this writes <!DOCTYPE root SYSTEM "dtd">, where root is the name of
      // the first start tag.
      if (doctypeSystemId != null) {
	printText("<!DOCTYPE ");
	printText(rootTagName);
	if (doctypePublicId != null) {
          printText(" PUBLIC ");
	  printDoctypeURL(doctypePublicId);
	  printText(" ");
	  printDoctypeURL(doctypeSystemId);
	} else {
          printText(" SYSTEM ");
	  printDoctypeURL(doctypeSystemId);
	}
        printText(">");
        breakLine();
      }
      prologWritten = true;
      // Queued top-level comments and instructions are written here, each on its own line, right
      // after the prolog.
      flushPendingMarkup();
    }
  }


  private void flushPendingMarkup() {

    if (pendingMarkup != null) {
      for (int i = 0; i < pendingMarkup.size(); i++) {
        printText((String)pendingMarkup.elementAt(i));
        breakLine();
      }
      pendingMarkup.removeAllElements();
    }
  }


  public void endElement(String tagName) {
    // The closing name comes from the stack, not from the argument; on an empty stack, peek throws
    // EmptyStackException.
    ElementState state = currentElement();
    if (state.startTagOpen) {
      printText("/>");
    } else {
      if (state.cdataOpen) {
	printText("]]>");
      }
      breakLine();
      // The indent equals the element's own depth, size minus one, so the end tag lines up with
      // its start tag.
      indent(elementStack.size() - 1);
      printText("</");
      printText(state.elementName);
      printText('>');
    }
    popElement();
  }

    
  public void endDocument() throws IOException {
      // Writes markup queued after the root element closed, when the stack is empty again.
      flushPendingMarkup();
      flush();
      
    if (null != outputFileName) {
      try {
	writer.close();
      } catch (IOException e) {
	if (pendingException == null) {
	  pendingException = e;
	}
      }
    }
    if (pendingException != null) {
      throw pendingException;
    }    
  }


  public void characters(String text) {
    if (text == null) {
      return;
    }
    ElementState state = closeStartTag();
    if (state.cdataOpen || state.cdataRequested) {
      StringBuffer buff = new StringBuffer(text.length());
      if (!state.cdataOpen) {
        buff.append("<![CDATA[");
        state.cdataOpen = true;
      }
      int index;
      // Each "]]>" is split across two sections so it never ends the section early; for example,
      // "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b. The section stays open until the next tag, or
      // until CDATA is no longer requested.
      while ((index = text.indexOf("]]>")) >= 0) {
        buff.append(text.substring(0, index + 2)).append("]]><![CDATA[");
        text = text.substring(index + 2);
      }
      buff.append(text);
      printText(buff.toString());
    } else {
      printEscaped(text);
    }
  }


  public void processingInstruction(String target, String instructions) {
    closeStartTag();
    StringBuffer buff = new StringBuffer(40);
    // Target and data are cut at the first "?>", so the instruction cannot end early; for example,
    // target "x?>y" gives "<?x".
    int endIndex = target.indexOf("?>");
    if (endIndex >= 0) {
      buff.append("<?").append(target.substring(0, endIndex));
    } else {
      buff.append("<?").append(target);
    }
    if (instructions != null) {
      buff.append(' ');
      endIndex = instructions.indexOf("?>");
      if (endIndex >= 0) {
        buff.append(instructions.substring(0, endIndex));
      } else {
	buff.append(instructions);
      }
    }
    buff.append("?>");
    if (isStackEmpty()) {
      if (pendingMarkup == null) {
	pendingMarkup = new Vector();
      }
      pendingMarkup.addElement(buff.toString());
    } else {
      printText( buff.toString() );
    }
  }


  public void comment(String content) {
    closeStartTag();
    StringBuffer buff = new StringBuffer(40);
    // Content is cut at the first "-->"; for example, "a-->b" is written as <!--a-->.
    int endIndex = content.indexOf("-->");
    if (endIndex >= 0) {
      buff.append("<!--").
           append(content.substring(0, endIndex)).
           append("-->");
    } else {
      buff.append("<!--").
           append(content).
           append("-->");
    }
    if (isStackEmpty()) {
      if (pendingMarkup == null) {
        pendingMarkup = new Vector();
      }
      pendingMarkup.addElement(buff.toString());
    } else {
      printText(buff.toString());
    }
  }


  public void startCDATA() {
    // This only marks the innermost element; the section itself opens on the next characters call.
    currentElement().cdataRequested = true;
  }


  public void endCDATA() {
     // An open section is then closed by the next closeStartTag, startElement or endElement.
     currentElement().cdataRequested = false;
  }


  public void xmlDecl(String version, String encoding, boolean standalone) {
    xmlVersion = version;
    xmlEncoding = encoding;
    xmlStandalone = standalone;
    xmlDeclared = true;
  }


  public void docTypeDecl(String rootNodeName, String dtd) {
   // The DOCTYPE takes its name from the root start tag and the DTD as its system id.
   doctypeSystemId = dtd;
  }


  ///////////////////////////////////////////////////////////////////////////
  //
  // Private Helper Classes & Methods
  //
  ///////////////////////////////////////////////////////////////////////////

  private static class ElementState {
    String elementName;
    boolean startTagOpen;
    boolean cdataOpen;

    boolean hasChildren;
    boolean cdataRequested;
  }


  // Returns the entity name for a character, or null if it has none.
  private String entityNameFor(char ch) {
    switch (ch) {
      case '"':  return "quot";
      case '&':  return "amp";
      case '\'':  return "apos";
      case '<':  return "lt";
      case '>':  return "gt";
      default:  return null;
    }
  }


  private ElementState closeStartTag() {
    ElementState state = isStackEmpty() ? null : currentElement();
    if (isStackEmpty()) {
    } else {
      if (state.cdataOpen && !state.cdataRequested) {
        printText("]]>");
        state.cdataOpen = false;
      }
      // Text after a still-open start tag goes on a new line, indented to the element's depth.
      if (state.startTagOpen) {
        printText('>');
        breakLine();
        indent(elementStack.size());
        state.startTagOpen = false;
      }
      // This flag is cleared after content, so a following child element breaks the line only if
      // its parent's start tag was still open.
      state.hasChildren = false;
    }
    return state;
  }


  protected void printDoctypeURL(String url) {
    printText('"');
    // Example: a double quote gives %22, and a newline gives %a, since toHexString adds no
    // padding.
    for (int i = 0; i < url.length(); i++) {
      // quotes, control characters and non-ASCII characters are percent-escaped
      if (url.charAt(i) != '"' && url.charAt(i) >= 0x20 && url.charAt(i) <= 0x7F) {
        printText(url.charAt(i));
      } else {
        printText('%');
        printText(Integer.toHexString(url.charAt(i)));
      }
    }
    printText('"');
  }


  protected void printEscaped(char ch) {
    String entityName = null;
    // Entity names are tried first. Other characters below 0x20, and 0xF7, become decimal
    // references: tab gives &#9; and 0xF7 gives &#247;. All remaining characters, including other
    // non-ASCII ones, pass through unchanged.
    if ((entityName = entityNameFor(ch)) != null) {
      printText('&');
      printText(entityName);
      printText(';');
    } else if (ch < 0x20 || ch == 0xF7) {
      printText("&#");
      printText(Integer.toString(ch));
      printText(';');
    } else {
      printText(ch);
    }
  }


  protected void printEscaped(String str) {
    for (int i = 0; i < str.length(); i++) {
      printEscaped(str.charAt(i));
    }
  }


  /**
   * Errors are recorded rather than thrown, so serializer methods without a throws clause can
   * still write; endDocument reports the first one.
   */
  protected void printText(String text) {
    try {
        writer.write(text);
    } catch (IOException e) {
        if (pendingException == null) {
	    pendingException = e;
        }
    }
  }


  protected void printText(char ch) {
    try {
        writer.write(ch);
    } catch (IOException e) {
        if (pendingException == null) {
            pendingException = e;
        }
    }
  }


  protected void printSpace() {
    try {
        writer.write(' ');
    } catch (IOException e) {
        if (pendingException == null) {
	    pendingException = e;
        }
    }
  }

  protected void breakLine() {
    try {
        writer.newLine();
    } catch (IOException e) {
        if (pendingException == null) {
	    pendingException = e;
        }
    }
  }

  protected void flush() {
    try {
        writer.flush();
    } catch (IOException e) {
        if (pendingException == null) {
	    pendingException = e;
        }
    }
  }


  private void indent(int level) {
    StringBuffer buff = new StringBuffer(level);
    for (int j = 0; j < level; j++) {
        buff.append(' ');
    }
    printText(buff.toString());
  }


  private ElementState currentElement() {
    return (ElementState) elementStack.peek();
  }


  private ElementState pushElement(String tagName) {
    ElementState state = new ElementState();
    state.elementName = tagName;
    state.startTagOpen = true;
    state.hasChildren = false;
    state.cdataOpen = false;
    state.cdataRequested = false;
    elementStack.push(state);
    return state;
  }


  private void popElement() {
    elementStack.pop();
    if (!elementStack.empty()) {
      ElementState state = (ElementState) elementStack.peek();
      // After a child closes, the parent is marked so that its next child starts on a new line and
      // it ends with a full end tag.
      state.hasChildren = true;
      state.startTagOpen = false;
    } else {
      flush();
    }
  }


  private boolean isStackEmpty() {
    return elementStack.empty();
  }

}
