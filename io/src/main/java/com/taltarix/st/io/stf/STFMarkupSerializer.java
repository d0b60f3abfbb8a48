package com.taltarix.st.io.stf;

import java.io.IOException;

import org.xml.sax.Attributes;

/** 
  * XML Markup Serializer interface; it defines the markup generation behavior.
  * This markup serializer interface allows tree nodes to serialize 
  * to XML in non-default fashion.
  *
*/

public interface STFMarkupSerializer {
    /**
     * Only endDocument declares IOException. Write failures from the other calls have to be kept
     * or dropped by the implementation.
     */
    void startDocument() ;
    void startElement(String name, Attributes attrs);
    void endElement(String name);
    void endDocument() throws IOException;
    void comment(String data);
    void characters(String data);
    void processingInstruction(String target, String data);
    void startCDATA() ;
    void endCDATA() ;
    void setDataObject(Object regionObject);
    void xmlDecl(String version, String encoding, boolean standalone);
    void docTypeDecl(String rootNodeName, String dtd );
}
