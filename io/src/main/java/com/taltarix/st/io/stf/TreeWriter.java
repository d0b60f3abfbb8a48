/*
 * Writes tree nodes and links as STF elements through an STFMarkupSerializer, reading node and
 * link data through the DataModelAdapter. writeRoot wraps the root node in a root element.
 * writeChild writes the child's node element followed by a link element that names the parent and
 * child ids. Ids come from the model's NodeTable when it has one, and otherwise from a counter
 * that skips ids the table already uses. Every STF element and attribute name goes through
 * qualify, so a prefix applies to all of them, but not to the xlink attributes.
 */
package com.taltarix.st.io.stf;

import com.taltarix.st.Link;
import com.taltarix.st.LinkData;
import com.taltarix.st.NodeData;
import com.taltarix.st.NodeData2;
import com.taltarix.st.NodeTable;
import com.taltarix.st.StdTreeDataNode;

import java.awt.Color;

import org.xml.sax.helpers.AttributesImpl;

/** Writes tree nodes and links as STF markup through a serializer.
 */
public class TreeWriter
{
    protected DataModelAdapter model = null;
    protected STFMarkupSerializer serializer = null;
    /**
     * Local codes that are written by name; any other style code is written as its number.
     */
    private static final int LINK_STYLE_SOLID  = 1;
    private static final int LINK_STYLE_DOTTED = 2;

    
    /**
     * Shared by every node this writer writes and never reset, so generated ids do not repeat
     * within one writer.
     */
    private int nextId = 1;
    
    private String prefix = null;
   
    public TreeWriter(STFMarkupSerializer serializer, DataModelAdapter model)
    {
        this.serializer = serializer;
        this.model = model;
    }

    public void setPrefix(String prefix)
    {
    	this.prefix = prefix;
    }

    private String nodeId(Object node)
    {
        String id = null;

        NodeTable table = model.getNodeTable();

        if (table != null)
            id = table.getNodeID(node);

        // For example, if the table already holds ids "1" and "2" and this node has none, the loop
        // tries "1" and "2", returns "3" and leaves nextId at 4. Without a table there is no
        // check, and ids simply run 1, 2, 3 and so on.
        if (id == null)
        {
            // generate ids, skipping those already used in the table
            do
            {
                id = Integer.toString(nextId++);
            }
            while(table != null && null != table.getNodeObject(id));
        }

        return id;
    }


    public String writeChild(Object parent, String parentId, Object child,
                             Link link)
    {
        // The node has to be written first because the link element needs the child's id.
        String childId = writeNode(child);

        writeLinkElement(parentId, childId, link, false);

        return childId;
    }

    /** write node info and return the node id. */
    protected String writeNode(Object node)
    {
        String id = nodeId(node);
        NodeData data = model.getNodeData(node);
        // Only NodeData2 can mark a node as a surrogate; any other NodeData is always written as
        // an ordinary node element.
        if (data instanceof NodeData2)
        {
            if (((NodeData2)data).isSurrogate())
                writeExternalNode(id, node);
            else
                writeNodeElement(id, node);
        }
        else
        {
            writeNodeElement(id, node);
        }

        return id;
    }

    public String writeRoot(Object node)
    {
        // The root element wraps exactly one node element: either the plain node or its
        // externalnode wrapper.
        String name = qualify("root");

        serializer.startElement(name, null);
        
        String id = writeNode(node);
        
        serializer.endElement(name);
        
        return id;
    }

    /**
     * Writes a node element with the node's data as attributes.
     */
    private void writeNodeElement(String id, Object node)
    {
        String name = qualify("node");
        AttributesImpl attr = new AttributesImpl();
        String text = null;
        float quantity = 0;
        Color color = null;
        NodeData data = model.getNodeData(node);
        // The id always comes first; each optional attribute below is added only when its value is
        // non-null.
        attr.addAttribute(null, null,
                qualify("id"), null, id);

        text = data.getText();
        if (text != null)
        {
            attr.addAttribute(null, null,
                    qualify("text"), null, text);
        }

        text = data.getTooltipText();
        if (text != null)
        {
            attr.addAttribute(null, null, qualify("tooltiptext"), null, text);
        }

        color = data.getNodeColor();
        if (color != null)
        {
            attr.addAttribute(null, null, qualify("nodecolor"), null,
                    StfUtils.colorToHex(color));
        }

        text = data.getContentURL();
        if (text != null)
        {
            attr.addAttribute(null, null, qualify("contenturl"), null, text);
        }

        text = data.getIconName();
        if (text != null)
        {
            attr.addAttribute(null, null, qualify("icon"), null, text);
        }

        color = data.getTextColor();
        if (color != null)
        {
            attr.addAttribute(null, null, qualify("textcolor"), null,
                    StfUtils.colorToHex(color));
        }

        // Only a positive quantity is written; zero or a negative value leaves the attribute out.
        quantity = data.getQuantityValue();
        if (quantity > 0)
        {
            attr.addAttribute(null, null, qualify("quantity"), null,
                    Float.toString(quantity));
        }

        color = data.getQuantityColor();
        if (color != null)
        {
            attr.addAttribute(null, null, qualify("quantitycolor"), null,
                    StfUtils.colorToHex(color));
        }

        color = data.getTinyNodeColor();
        if (color != null)
        {
            attr.addAttribute(null, null, qualify("tinynodecolor"), null,
                    StfUtils.colorToHex(color));
        }
        
        color = data.getStatusColor();
        if (color != null)
        {
            attr.addAttribute(null, null, qualify("statuscolor"), null,
                    StfUtils.colorToHex(color));
        }
        
        color = data.getCueColor();
        if (color != null)
        {
            attr.addAttribute(null, null, qualify("cuecolor"), null,
                    StfUtils.colorToHex(color));
        }

        color = data.getCueBackgroundColor();
        if (color != null)
        {
            attr.addAttribute(null, null, qualify("cuebackgroundcolor"), null,
                    StfUtils.colorToHex(color));
        }

        text = data.getThumbnailName();
        if (text != null)
        {
            attr.addAttribute(null, null, qualify("thumbnail"), null, text);
        }

        text = data.getText2();
        if (text != null)
        {
            attr.addAttribute(null, null, qualify("text2"), null, text);
        }
        
        Object clientData = data.getNodeClientData();
        if (clientData != null)
        {
            // Client data is written as its toString text.
            attr.addAttribute(null, null, qualify("nodeclientdata"), null, clientData.toString());
        }
        
        // Always written; the adapter reports 0 when the node is not a TreeDataNode and there is
        // no model.
        attr.addAttribute(null, null, qualify("childcount"), null, Integer.toString(model.getChildCount(node)));

        // Set before startElement so the serializer can associate the element it is about to write
        // with this node.
        serializer.setDataObject(node);

        serializer.startElement(name, attr);

        serializer.endElement(name);
    }

    /**
     * Writes a link element between a parent and a child node id.
     */
    protected void writeLinkElement(String parentId, String childId,
                                  Link link, boolean isMainParentLink)
    {
        String name = qualify("link");
        AttributesImpl attr = new AttributesImpl();
        String linkStyleName = null;
        Color color = null;
        LinkData linkData = link.getLinkData();
        double linkLength = -1;
        attr.addAttribute(null, null,
                qualify("parentref"), null, parentId);
        attr.addAttribute(null, null,
                qualify("childref"), null, childId);

        color = linkData.getLinkColor();
        if (color != null)
        {
            attr.addAttribute(null, null, qualify("linkcolor"),
                    null, StfUtils.colorToHex(color));
        }

        // For example, style 2 is written as "dotted" and style 5 as "5"; the attribute is left
        // out entirely when the style equals LinkData.LINK_STYLE_DEFAULT.
        int linkStyle = linkData.getLinkStyle();
        if (linkStyle == LINK_STYLE_SOLID)
            linkStyleName = "solid";
        else if (linkStyle == LINK_STYLE_DOTTED)
            linkStyleName = "dotted";
        else
            linkStyleName = Integer.toString(linkStyle);

        if( linkStyle != LinkData.LINK_STYLE_DEFAULT )
            attr.addAttribute(null, null, qualify("linkstyle"),
                    null, linkStyleName);

        int linkThickness = linkData.getLinkThickness();
        // The thickness is written only when it differs from the default.
        if (linkThickness != LinkData.LINK_THICKNESS_DEFAULT)
        {
            attr.addAttribute(null, null, qualify("linkthickness"),
                    null, Integer.toString(linkThickness));
        }
        
        linkLength = linkData.getLinkLength();
        // Only a positive length is written; zero or a negative length leaves the attribute out.
        if (linkLength > 0)
        {
            attr.addAttribute(null, null, qualify("linklength"),
                    null, Double.toString(linkLength));
        }
        
        Object clientData = linkData.getLinkClientData();
        if (clientData != null)
        {
            attr.addAttribute(null, null, qualify("linkclientdata"),
                    null, clientData.toString());
        }

        // Written only when true, so a missing attribute means the link is not the main parent
        // link.
        if (isMainParentLink)
            attr.addAttribute(null, null, qualify("ismainparentlink"),
                    null, "true");

        serializer.setDataObject(link);

        serializer.startElement(name, attr);
        serializer.endElement(name);
    }

/** <p>Prepends the prefix, if any, to a name.  */
    String qualify(String str)
    {
        // No separator is added: prefix "stf:" turns "node" into "stf:node", and a null prefix
        // leaves the name unchanged.
        return prefix == null ? str : prefix + str;
    }

    /** Writes a surrogate node as an xlink external node element
	wrapping the node's own element.
    */
    private void writeExternalNode(String id, Object node)
    {
        String externalNodeStr = qualify("externalnode");

        // The casts expect String, Boolean and Integer results from these three methods; the
        // action and automatic values are then read with intValue and booleanValue, so neither may
        // be null.
        String href = (String) StfUtils.invokeMethod(node, "getSurrogateURL",
                null, null);

        Boolean autoAction = (Boolean) StfUtils.invokeMethod(node,
                "isSurrogateAutomatic", null, null);

        Integer actionFlag = (Integer) StfUtils.invokeMethod(node,
                "getSurrogateAction", null, null);


        // SHOW_NEW maps to "new", SHOW_REPLACE to "replace", and any other action keeps "embeded"
        // as spelled; automatic surrogates get actuate "onLoad" and the rest "onRequest".
        String actionName = "embeded";
        int action = actionFlag.intValue();

        if (action == StdTreeDataNode.SHOW_NEW)
            actionName = "new";
        else if (action == StdTreeDataNode.SHOW_REPLACE)
            actionName = "replace";

        String actuateName = autoAction.booleanValue()
                ? "onLoad" :
                "onRequest";

        // Role and title are passed as null.
        AttributesImpl attr = xlinkAttributes("simple",
                href, actionName, actuateName, null, null);


        serializer.setDataObject(node);

        // The externalnode element encloses the ordinary node element, so the node's attributes
        // are written the same way as for a plain node.
        serializer.startElement(externalNodeStr, attr);

        writeNodeElement(id, node);

        serializer.endElement(externalNodeStr);
    }

    AttributesImpl xlinkAttributes(String type, String href, String show,
                                   String actuate, String role, String title)
    {
        AttributesImpl attr = new AttributesImpl();

        // The namespace declaration is added to each element as an ordinary attribute, and all six
        // xlink attributes are added even when their value is null; their names are not qualified,
        // so the prefix does not apply to them.
        attr.addAttribute(null, null, "xmlns:xlink",
                null, "http://www.w3.org/1999/xlink/namespace");

    	attr.addAttribute(null, null, "xlink:type",
                null, type);

        attr.addAttribute(null, null, "xlink:href",
                null, href);

        attr.addAttribute(null, null, "xlink:show",
                null, show);

        attr.addAttribute(null, null, "xlink:actuate",
                null, actuate);

        attr.addAttribute(null, null, "xlink:title",
                null, title);

        attr.addAttribute(null, null, "xlink:role",
                null, role);

        return attr;
     }


}
