/*
 * Exercises STF reading, filtering and printing on the example's tree.stf and on small inline
 * documents. texts renders a model as nested text(child child) strings and is the yardstick for
 * tree shape throughout. The tests cover reading into a StarTree versus a bare model, prefixed
 * names with and without declared namespaces, the severity level at which each kind of fault stops
 * a read, STFFilter passing foreign content on to another handler, and STFPrinter's indented
 * output.
 */
package com.taltarix.st.io.stf;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

import com.taltarix.st.NodeData;
import com.taltarix.st.NodeData2;
import com.taltarix.st.NodeTable;
import com.taltarix.st.STPanel;
import com.taltarix.st.StarTree;
import com.taltarix.st.StdGraphDataModel;
import com.taltarix.st.StdPainter2;
import com.taltarix.st.StdTreeDataModel;
import com.taltarix.st.TreeDataModel;

/** STF read into a StarTree or a model, filtered out of a larger document, and printed. */
public class StfTest {
    /**
     * Resolved from the classpath root, so these tests read the same tree.stf that StfExample
     * loads beside its class.
     */
    static final URL TREE = StfTest.class.getResource("/example/tree.stf");

    /**
     * Recursive: a node's text, then its children in order inside parentheses, separated by
     * spaces; a leaf adds nothing, so R with child X gives R(X). The casts to TreeModel supply the
     * child calls.
     */
    static String texts(TreeDataModel m, Object node) {
        String s = m.getNodeData(node).getText();
        int n = ((TreeModel) m).getChildCount(node);
        if (n > 0) {
            s += "(";
            for (int i = 0; i < n; i++) {
                s += (i > 0 ? " " : "") + texts(m, ((TreeModel) m).getChild(node, i));
            }
            s += ")";
        }
        return s;
    }

    @Test
    public void readFillsTheStarTreeAndAppliesItsPainterSettings() throws Exception {
        StarTree t = new STPanel().getStarTree();
        // Reading into a StarTree installs the parsed model as that tree's data, so the returned
        // model and t.getTree() are one object, and the document's painter settings reach t's
        // StdPainter2.
        TreeDataModel m = new STFReader().read(TREE, t, null);
        assertSame(t.getTree(), m);
        assertEquals("Readers(STF(Filter Printer) TRE(More) STZ)", texts(m, ((TreeModel) m).getRoot()));
        StdPainter2 p = (StdPainter2) t.getPainter();
        assertEquals(0xf0f0ff, p.getBackgroundColor().getRGB() & 0xffffff);
        // The assertion message names link style 2 as dotted.
        assertEquals("dotted", 2, p.getLinkStyle());
        assertEquals(2, p.getLinkThickness());
    }

    /** Prefixed names are cut at the prefix and its colon, and xlink attributes reach the externalnode. */
    @Test
    public void filtersMapPrefixedNamesAndKeepXlinkAttributes() throws Exception {
        // One document twice: plain keeps the literal prefixes with no declarations, while spaced
        // binds t to the STF DTD URL and xlink to the XLink namespace.
        String plain = "<t:startree><t:root><t:node id='r' text='R'/></t:root>"
                + "<t:externalnode xlink:href='more.stf'><t:node id='m' text='M'/></t:externalnode>"
                + "<t:link parentref='r' childref='m'/></t:startree>";
        String spaced = plain.replace("<t:startree>", "<t:startree xmlns:t='" + StfTags.DTD_URL
                + "' xmlns:xlink='http://www.w3.org/1999/xlink'>");
        SAXParserFactory f = SAXParserFactory.newInstance();
        STFReader names = new STFReader();
        // names gets a parser from a factory left at its default, which is not namespace aware,
        // and reads plain; the other reader keeps whatever parser it sets up itself and reads
        // spaced.
        names.setXMLParser(f.newSAXParser().getXMLReader());
        for (STFReader r : new STFReader[] { names, new STFReader() }) {
            // Preserved ids let getNodeObject find the node by its document id m.
            r.setPreserveNodeIds(true);
            TreeDataModel m = r.readTree(new StringReader(r == names ? plain : spaced), (TreeDataModel) null, null);
            assertEquals("R(M)", texts(m, ((TreeModel) m).getRoot()));
            // The xlink:href on the externalnode must become the surrogate URL of the node inside
            // it, whichever parser was used.
            assertEquals("more.stf", ((NodeData2) m.getNodeData(((NodeTable) m).getNodeObject("m"))).getSurrogateURL());
        }
    }

    /** A comment before the root goes into the prolog, after the DOCTYPE named by the root with the DTD. */
    @Test
    public void printerWritesTheDoctypeAndAPrologComment() throws Exception {
        StringWriter out = new StringWriter();
        STFPrinter p = new STFPrinter(out);
        p.startDocument();
        p.docTypeDecl("startree", "startree.dtd");
        p.comment("made here");
        p.startElement("startree", null);
        p.endElement("startree");
        p.endDocument();
        // Line separators are folded to \n and the ends trimmed, so the expectation holds on any
        // platform.
        assertEquals("<!DOCTYPE startree SYSTEM \"startree.dtd\">\n<!--made here-->\n<startree/>",
                out.toString().replace(System.lineSeparator(), "\n").trim());
    }

    @Test
    public void graphModelsAndInvalidIdsAreNamedRightly() throws Exception {
        assertEquals(StfUtils.STD_GRAPH_MODEL, StfUtils.modelCategory(new StdGraphDataModel()));
        // With an empty message, toString gives the standard text for the error code.
        STFParseException e = new STFParseException(STFParseException.ERROR_INVALID_ID, "", null);
        assertEquals("The specified ID is invalid.", e.toString());
        assertEquals(STFParseException.ERROR_INVALID_ID, e.getErrorCode());
    }

    @Test
    public void readTreeReturnsTheModelWithIdsColoursAndSurrogates() throws Exception {
        STFReader r = new STFReader();
        r.setPreserveNodeIds(true);
        TreeDataModel m = r.readTree(TREE, (TreeDataModel) null, null);
        assertEquals("StarTree example", r.getDocumentHeader().getTitle());
        NodeData stf = m.getNodeData(((NodeTable) m).getNodeObject("stf"));
        assertEquals("STF", stf.getText());
        assertEquals("XML", stf.getText2());
        assertEquals(0xcc3333, stf.getNodeColor().getRGB() & 0xffffff);
        assertEquals(0xffff00, stf.getTextColor().getRGB() & 0xffffff);
        Object stfNode = ((NodeTable) m).getNodeObject("stf");
        assertEquals(0x0000ff, m.getLink(stfNode).getLinkData().getLinkColor().getRGB() & 0xffffff);
        NodeData2 more = (NodeData2) m.getNodeData(((NodeTable) m).getNodeObject("more"));
        assertTrue(more.isSurrogate());
        assertEquals("more.stf", more.getSurrogateURL());
        assertEquals(1, more.getSurrogateAction());
    }

    /**
     * A valid root with startree left open; each case appends its own fault and then closes
     * startree, except the last, which leaves a node element unclosed.
     */
    static final String GOOD = "<startree><root><node id='r' text='R'/></root>";

    /** Level 0 stops at warnings, 1 at errors, 2 only at fatal errors; the message names the place. */
    @Test
    public void parseErrorsStopByTheSeverityLevel() throws Exception {
        // A bad colour value, a node with no id, a second root, and XML that is not well formed.
        String[] docs = {
            GOOD + "<node id='a' nodecolor='0xzz'/><link parentref='r' childref='a'/></startree>",
            GOOD + "<node text='no id'/></startree>",
            GOOD + "<root><node id='r2'/></root></startree>",
            GOOD + "<node id='a'></startree>" };
        // The fragment each refusal's message must contain, matched to docs by index.
        String[] where = { "node.nodecolor", "node.id", "node(R).id", "lineNumber: 1" };
        // Document d must read only when d < level: level 0 refuses all four, level 1 reads the
        // first, level 2 the first two; the last two are refused at every level.
        for (int level = 0; level <= 2; level++) {
            for (int d = 0; d < docs.length; d++) {
                STFReader r = new STFReader();
                r.setSeverityLevel(level);
                try {
                    TreeDataModel m = r.readTree(new StringReader(docs[d]), new StdTreeDataModel(), null);
                    assertTrue("doc " + d + " read at level " + level, d < level);
                    // A document read past its fault must still keep the root R.
                    assertEquals("R", m.getNodeData(((TreeModel) m).getRoot()).getText());
                } catch (STFException e) {
                    assertTrue("doc " + d + " refused at level " + level, d >= level);
                    // Every message must also name a line; matching "ine" accepts Line or line.
                    assertTrue(e.toString(), e.toString().contains(where[d]) && e.toString().contains("ine"));
                }
            }
        }
    }

    /** Elements outside startree, namespaced or not, go on to the content handler with the foreign parts. */
    @Test
    public void filterBuildsTheTreeAndHandsOnForeignElements() throws Exception {
        // A namespaced STF document read straight by STFReader, giving the tree the filter must
        // build too.
        String stf = "<st:startree xmlns:st='" + StfTags.DTD_URL + "'><st:root><st:node id='r' text='R'/></st:root>"
                + "<st:node id='x' text='X'/><st:link parentref='r' childref='x'/></st:startree>";
        TreeDataModel read = new STFReader().readTree(new StringReader(stf), new StdTreeDataModel(), null);
        assertEquals("the reader builds the same tree", "R(X)", texts(read, ((TreeModel) read).getRoot()));
        // doc wraps stf in a foreign a:doc, adds the foreign attribute a:note to node x and puts a
        // foreign a:extra inside startree.
        String doc = "<a:doc xmlns:a='urn:app'><a:intro>hello</a:intro>"
                + stf.replace("text='X'", "text='X' a:note='n'").replace("</st:startree>", "<a:extra>kept</a:extra></st:startree>")
                + "</a:doc>";
        // Element names carry their attribute count and end tags a slash. st:node1 shows node x
        // still reaching the handler with one attribute, and a:extra stays though it sits inside
        // startree; all other st elements are consumed.
        assertEquals("[a:doc0, a:intro0, hello, /a:intro, st:node1, a:extra0, kept, /a:extra, /a:doc]",
                filter(doc, "R(X)"));
        String page = "<page xmlns:s='" + StfTags.DTD_URL + "'><h1/><s:startree><s:root><s:node id='a' text='A'/></s:root>"
                + "<s:node id='b' text='B'/><s:link parentref='a' childref='b'/></s:startree><footer/></page>";
        // With nothing foreign inside s:startree, none of it reaches the handler, while the page
        // elements around it do.
        assertEquals("[page0, h10, /h1, footer0, /footer, /page]", filter(page, "A(B)"));
    }

    /**
     * Parses doc through an STFFilter over a namespace-aware parser, records each start tag with
     * its attribute count, each end tag and each text chunk passed on, checks the model built
     * against tree, and returns the record as a list string.
     */
    static String filter(String doc, String tree) throws Exception {
        SAXParserFactory f = SAXParserFactory.newInstance();
        f.setNamespaceAware(true);
        STFFilter filter = new STFFilter(f.newSAXParser().getXMLReader());
        // The filter builds into the model given here, read back through getTreeDataModel after
        // the parse.
        filter.setTreeDataModel(new StdTreeDataModel());
        final List<String> seen = new ArrayList<String>();
        filter.setContentHandler(new DefaultHandler() {
            public void startElement(String uri, String local, String q, Attributes atts) {
                seen.add(q + atts.getLength());
            }

            public void endElement(String uri, String local, String q) {
                seen.add("/" + q);
            }

            public void characters(char[] c, int start, int n) {
                seen.add(new String(c, start, n));
            }
        });
        filter.parse(new InputSource(new StringReader(doc)));
        TreeDataModel m = filter.getTreeDataModel();
        assertEquals(tree, texts(m, ((TreeModel) m).getRoot()));
        return seen.toString();
    }

    @Test
    public void printerWritesIndentedXml() throws Exception {
        StringWriter out = new StringWriter();
        STFPrinter p = new STFPrinter(out);
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute(null, null, "id", null, "1");
        p.startDocument();
        p.startElement("startree", null);
        p.startElement("node", atts);
        p.characters("text & more");
        p.endElement("node");
        p.endElement("startree");
        p.endDocument();
        // One space of indent per depth, text on its own line, and & escaped as &amp;.
        assertEquals("<startree>\n <node id=\"1\">\n  text &amp; more\n </node>\n</startree>",
                out.toString().replace(System.lineSeparator(), "\n").trim());
    }

    /**
     * At severity level 2 the no-id and bad-colour faults do not stop the read, so each case shows
     * which parent the surviving nodes end up under.
     */
    static String readLenient(String doc) throws Exception {
        STFReader r = new STFReader();
        r.setSeverityLevel(2);
        TreeDataModel m = r.readTree(new StringReader("<startree>" + doc + "</startree>"), new StdTreeDataModel(), null);
        return texts(m, ((TreeModel) m).getRoot());
    }

    /** A node, childlink or parent that fails leaves the nodes around it under their own parents. */
    @Test
    public void failedNodesAndChildLinksKeepTheNodeStackPaired() throws Exception {
        // A well-formed root R with child A, to which the second and third cases append their
        // faulty parts.
        String root = "<root><node id='r' text='R'><childlink><node id='a' text='A'/></childlink></node></root>";
        // The id-less node still appears as a child with empty text, the blank before B, and B
        // stays A's child: A( B).
        assertEquals("no id", "R(A( B))", readLenient("<root><node id='r' text='R'><childlink><node id='a' text='A'>"
                + "<childlink><node text='no id'/></childlink><childlink><node id='b' text='B'/></childlink>"
                + "</node></childlink></node></root>"));
        // C still reaches R through the link, but D and its nested e do not appear under C,
        // leaving R(A C).
        assertEquals("no enclosing node", "R(A C)", readLenient(root + "<node id='c' text='C'><childlink><node id='d' text='D'>"
                + "<childlink><node id='e'/></childlink></node></childlink></node><link parentref='r' childref='c'/>"));
        // The parent naming unknown node x is dropped with its child y, and the following parent
        // element still attaches B under A.
        assertEquals("unknown parent", "R(A(B))", readLenient(root + "<parent noderef='x'><childlink><node id='y'/></childlink></parent>"
                + "<parent noderef='a'><childlink><node id='b' text='B'/></childlink></parent>"));
    }
}
