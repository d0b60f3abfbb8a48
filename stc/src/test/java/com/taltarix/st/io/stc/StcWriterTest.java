/*
 * Checks STCWriter's text for a two-node model: STC 2.0 with a BOM and UTF-8 in the version line,
 * gzipped by default or plain on request, HTC 1.0 with a base content URL, the layout and paint
 * lines added when writing a StarTree, header fields left empty, and escaping in node text. NODES
 * is the node and link body expected after the version line.
 */
package com.taltarix.st.io.stc;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

import com.taltarix.st.Painter;
import com.taltarix.st.STPanel;
import com.taltarix.st.StarTree;
import com.taltarix.st.StdPainter2;
import com.taltarix.st.StdTreeDataModel;
import com.taltarix.st.StdTreeDataNode;

/** STCWriter output: STC 2.0 gzipped or plain, HTC 1.0, and a StarTree's settings. */
public class StcWriterTest {
    /**
     * Root has id r from putID, while A has none and is written as _ST_0; the colormap line lists
     * A's red as ff0000.
     */
    static final String NODES = "colormap=ff0000\n[nodes]\nr,Root,,,,,,,,,,,1,,,,\n_ST_0,A,,,0,,a.png,,,,first,,0,,,,\n"
            + "[links]\nr,_ST_0,,0,,,,1\n";

    static StdTreeDataModel model() {
        StdTreeDataNode root = new StdTreeDataNode("Root");
        StdTreeDataModel m = new StdTreeDataModel(root);
        StdTreeDataNode a = new StdTreeDataNode("A");
        a.setText2("first");
        a.setNodeColor(Color.red);
        a.setThumbnailName("a.png");
        m.addChild(root, a);
        m.putID(root, "r");
        return m;
    }

    /**
     * Decodes UTF-8 and folds \r\n to \n, so expectations don't depend on the writer's line
     * endings.
     */
    static String text(byte[] b) throws Exception {
        return new String(b, "UTF-8").replace("\r\n", "\n");
    }

    @Test
    public void writesStcGzippedByDefaultAndPlainOnRequest() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new STCWriter().writeTree(out, model(), null);
        // Default output must be gzip, since it is decoded through GZIPInputStream.
        String unzipped = text(new GZIPInputStream(new ByteArrayInputStream(out.toByteArray())).readAllBytes());
        assertEquals("\uFEFFSTC=2.0,UTF-8\n" + NODES + "[externalnodes]\n", unzipped);

        STCWriter w = new STCWriter();
        w.setCompressedData(false);
        out.reset();
        w.writeTree(out, model(), null);
        // setCompressedData(false) must give the same text, uncompressed.
        assertEquals(unzipped, text(out.toByteArray()));
    }

    @Test
    public void writesHtc10() throws Exception {
        STCWriter w = new STCWriter();
        w.setCompressedData(false);
        w.setTargetSTCVersion(STCWriter.HTC_1_0);
        DocumentHeaderImpl h = new DocumentHeaderImpl();
        h.setBaseContentURL("http://x/");
        w.setDocumentHeader(h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.writeTree(out, model(), null);
        String htc = text(out.toByteArray());
        // HTC 1.0 has no BOM or encoding, adds the basecontenturl line from the header, and has no
        // id column: rows start with the text.
        assertTrue(htc, htc.startsWith("HTC=1.0\ncolormap=ff0000\nbasecontenturl=http://x/\n"
                + "[nodes]\nRoot,,,,,,,,,,\nA,,,0,,a.png,,,,first,\n[links]\n"));

        // Switching the same writer back, with the header cleared, must give the plain STC text
        // again, so nothing from the HTC run carries over.
        w.setTargetSTCVersion(STCWriter.STC_2_0);
        w.setDocumentHeader(null);
        out.reset();
        w.writeTree(out, model(), null);
        assertEquals("\uFEFFSTC=2.0,UTF-8\n" + NODES + "[externalnodes]\n", text(out.toByteArray()));
    }

    @Test
    public void writeAddsTheTreesLayoutAndPaintSettings() throws Exception {
        StarTree t = new STPanel().getStarTree();
        t.setTree(model());
        ((StdPainter2) t.getPainter()).setLinkStyle(2);
        ((StdPainter2) t.getPainter()).setLinkThickness(3);
        STCWriter w = new STCWriter();
        w.setCompressedData(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.write(out, t, null);
        String stc = text(out.toByteArray());
        // For a StarTree, layoutprops, paintprops and defaultprops lines come before the nodes;
        // defaultprops holds three six-digit hex colours, then the link style 2 and thickness 3
        // set above.
        assertTrue(stc, stc.matches("(?s)\uFEFFSTC=2.0,UTF-8\nlayoutprops=[^\n]*\npaintprops=[^\n]*\n"
                + "defaultprops=[0-9a-f]{6},[0-9a-f]{6},[0-9a-f]{6},2,3,[^\n]*\n.*"));
        assertTrue(stc, stc.contains("\n" + NODES));

        out.reset();
        // writeTree on a bare model writes none of those lines.
        w.writeTree(out, model(), null);
        assertEquals("\uFEFFSTC=2.0,UTF-8\n" + NODES + "[externalnodes]\n", text(out.toByteArray()));

        // A proxy Painter whose every method returns null replaces StdPainter2; the output then
        // keeps layoutprops but goes straight to NODES, with no paintprops or defaultprops.
        t.setPainter((Painter) Proxy.newProxyInstance(Painter.class.getClassLoader(),
                new Class[] { Painter.class }, (p, m, a) -> null));
        out.reset();
        w.write(out, t, null);
        stc = text(out.toByteArray());
        assertTrue(stc, stc.matches("(?s)\uFEFFSTC=2.0,UTF-8\nlayoutprops=[^\n]*\n" + NODES.replace("[", "\\[") + ".*"));
    }

    @Test
    public void headerFieldsMayBeLeftOut() throws Exception {
        DocumentHeaderImpl h = new DocumentHeaderImpl();
        h.setTitle("T");
        STCWriter w = new STCWriter();
        w.setCompressedData(false);
        w.setDocumentHeader(h);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.writeTree(out, model(), null);
        // Only the title is set: the header line keeps the empty fields in place and still carries
        // a 14-digit date though none was given.
        assertTrue(text(out.toByteArray()), text(out.toByteArray()).matches("(?s)\uFEFFSTC=2.0,UTF-8\nheader=T,,,,[0-9]{14},,\n.*"));

        w.setTargetSTCVersion(STCWriter.HTC_1_0);
        out.reset();
        w.writeTree(out, model(), null);
        // HTC leaves out basecontenturl when the header has none.
        assertFalse(text(out.toByteArray()), text(out.toByteArray()).contains("basecontenturl"));
    }

    @Test
    public void textEscapesSeparatorsAndLineBreaks() throws Exception {
        // The text holds a comma, semicolon, bracket, backslash and both line break forms.
        StdTreeDataModel m = new StdTreeDataModel(new StdTreeDataNode("a,b;c[d\\e\nf\r\ng"));
        STCWriter w = new STCWriter();
        w.setCompressedData(false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        w.writeTree(out, m, null);
        // Expected escapes: comma as \c, semicolon as \s, bracket as \b, backslash doubled, and
        // both \n and \r\n as \n.
        assertTrue(text(out.toByteArray()), text(out.toByteArray()).contains("\n_ST_0,a\\cb\\sc\\bd\\\\e\\nf\\ng,"));
    }
}
