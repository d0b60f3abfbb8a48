/*
 * Declares hooks for mapping element names, deciding which elements to accept, filtering an
 * element's attributes and telling whether the document is a hyperbolic tree.
 */
package com.taltarix.st.io.stf;

import org.xml.sax.Attributes;

interface ElementFilter
{
    String mapName(String namespace, String localName,
            String qualifiedName);
    boolean acceptElement(String namespace, String localName,
            String qualifiedName);
    Attributes filterAttributes(Attributes attr);
    boolean isHyperbolic();
}

//end of interface
