package com.taltarix.st.io.stf;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/** Support for simple StarTree DTD namespace mapping. Only one
 * namespace is accepted at a time.
 */
class StarTreeFilter implements ElementFilter
{
    /**
     * Stays empty until a root element in the StarTree namespace is accepted. mapName then matches
     * only that namespace or a null namespace.
     */
    private String namespaceUri = "";

    /**
     * Set by the first hyperbolictree element and never cleared. After that, acceptElement accepts
     * any element name whose namespace passes the check below.
     */
    private boolean hyperbolic = false;

    // Implementation of ElementFilter

    public String mapName(String namespace, String localName,
            String qualifiedName)
    {
        // Returns null for an element in any other namespace.
        String mapped = null;

        if (namespace == null || namespace.equals(namespaceUri))
        {
            mapped = localName;
        }

        return mapped;
    }

    public boolean acceptElement(String
            namespace, String localName, String qualifiedName)
    {
        boolean accepted = false;

        // A startree or hyperbolictree root is accepted either without
        // a namespace or in the StarTree namespace, which then becomes
        // the namespace for the rest of the document.

        if (localName.equals("hyperbolictree")) // Hyper start
            hyperbolic = true;

        if (hyperbolic || localName.equals("startree"))
       // need START or HyperTREE start
        {
            if (namespace == null || namespace.length() == 0)
            {
                accepted = true;
            }
            else
            {
                // Any other non-empty namespace is rejected.
                if (namespace.equals("http://vendor.example/Vizualization/StarTree/startree.dtd"))
                {
                    namespaceUri = "http://vendor.example/Vizualization/StarTree/startree.dtd";
                    accepted = true;
                }
            }
        }

        return accepted;
    }

    public Attributes filterAttributes(Attributes attributes)
    {
        AttributesImpl filtered = new AttributesImpl();
        String uri;
        int length = attributes.getLength();

        // Only attributes without a namespace, in the document's
        // namespace or in the xlink namespace are kept, under their
        // local names.

        if (length == 0)
        {
            filtered.setAttributes(attributes);
        }
        else
        {
            for (int i = 0; i < length; i++)
            {
                uri = attributes.getURI(i);

                // xlink attributes are forwarded too
                if (uri == null || uri.length() == 0
                        || uri.equals(this.namespaceUri)
                        || uri.equals("http://www.w3.org/1999/xlink"))
                {
                    // The namespace and qualified name are dropped and the attribute is re-added
                    // under its local name only. Two kept attributes from different namespaces
                    // with the same local name therefore both appear under that one name.
                    filtered.addAttribute("", "", attributes.getLocalName(i),
                            attributes.getType(i), attributes.getValue(i));
                }
            }
        }
        return filtered;
    }
    
    public boolean isHyperbolic()
    {
    	return hyperbolic;
    }

}
