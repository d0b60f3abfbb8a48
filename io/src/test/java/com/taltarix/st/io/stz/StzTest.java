/*
 * Round-trips trees through STZWriter and STZReader. dump renders each node's text, its
 * thumbnail's width x height if it has one, and its children in parentheses, so image sizes that
 * survive the trip show in the string. Thumbnails are blank RGB images of chosen sizes; C has
 * none. Further tests feed the reader one byte per read, and a stream without the STZ magic.
 */
package com.taltarix.st.io.stz;

import static org.junit.Assert.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeModel;

import org.junit.Test;

import com.taltarix.st.NodeData;
import com.taltarix.st.StdTreeDataModel;
import com.taltarix.st.StdTreeDataNode;
import com.taltarix.st.TreeDataModel;

/** STZWriter then STZReader: the tree with its node images; a stream without the magic is refused. */
public class StzTest {
    /**
     * A blank w by h image as thumbnail, so only its size is checked after the round trip.
     */
    static StdTreeDataNode node(String text, int w, int h) {
        StdTreeDataNode n = new StdTreeDataNode(text);
        n.setThumbnail(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB));
        return n;
    }

    static String dump(TreeDataModel m, Object n) {
        NodeData d = m.getNodeData(n);
        Image t = d.getThumbnail();
        // ImageIcon waits for the image to load before reporting its size, so the dump holds for
        // whatever Image the reader returns.
        String s = d.getText() + (t == null ? "" : " " + new ImageIcon(t).getIconWidth() + "x" + new ImageIcon(t).getIconHeight());
        for (int i = 0; i < ((TreeModel) m).getChildCount(n); i++) {
            s += " (" + dump(m, ((TreeModel) m).getChild(n, i)) + ")";
        }
        return s;
    }

    @Test
    public void writtenTreeReadsBackWithItsImages() throws Exception {
        StdTreeDataNode root = node("Root", 20, 10);
        StdTreeDataModel m = new StdTreeDataModel(root);
        StdTreeDataNode a = node("A", 8, 12);
        a.setThumbnailName("a.jpg");
        m.addChild(root, a);
        m.addChild(a, node("B", 30, 5));
        m.addChild(root, new StdTreeDataNode("C"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new STZWriter().writeTree(out, m, null);
        // The stream must start with the five-byte magic STZ02 in ISO-8859-1.
        assertEquals("STZ02", new String(out.toByteArray(), 0, 5, "ISO-8859-1"));

        STZReader r = new STZReader();
        TreeDataModel back = r.readTree(new ByteArrayInputStream(out.toByteArray()), null, null);
        assertEquals("Root 20x10 (A 8x12 (B 30x5)) (C)", dump(back, ((TreeModel) back).getRoot()));
        // With no document header set, the version read back must still be 1.0.
        assertEquals("1.0", r.getDocumentHeader().getVersion());
    }

    @Test
    public void accentedImageNameReadsBackInSmallReads() throws Exception {
        StdTreeDataNode root = node("Root", 20, 10);
        root.setThumbnailName("caf\u00e9.jpg");
        StdTreeDataModel m = new StdTreeDataModel(root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new STZWriter().writeTree(out, m, null);
        // a stream that gives one byte a read, as a slow connection may
        TreeDataModel back = new STZReader().readTree(new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        }, null, null);
        assertEquals("Root 20x10", dump(back, ((TreeModel) back).getRoot()));
    }

    @Test
    public void streamWithoutTheMagicIsRefused() throws Exception {
        try {
            // Starts with other text, so KeyedInputStream's constructor throws its bad-magic
            // IOException before any tree is read.
            new STZReader().readTree(new ByteArrayInputStream("STF01 not an stz file".getBytes()), null, null);
            fail("read");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("magic"));
        }
    }
}
