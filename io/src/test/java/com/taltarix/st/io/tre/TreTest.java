/*
 * Writes small trees with TREWriter and reads them back with TREReader. write folds line
 * separators to \n so the expected text can be written plainly. One test checks the exact TRE
 * text, that reading and rewriting gives the same text, and the fields on the read nodes; the
 * other reads a file into a StarTree while the test holds that tree's monitor.
 */
package com.taltarix.st.io.tre;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.swing.tree.TreeModel;

import org.junit.Test;

import com.taltarix.st.StarTree;
import com.taltarix.st.StdTreeDataModel;
import com.taltarix.st.StdTreeDataNode;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;

/** TREWriter then TREReader gives the same tree back. */
public class TreTest {
    static String write(TreeDataModel m) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new TREWriter().writeTree(out, m, null);
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void writtenTreeReadsBackTheSame() throws Exception {
        StdTreeDataNode root = new StdTreeDataNode("Root");
        StdTreeDataModel m = new StdTreeDataModel(root);
        StdTreeDataNode a = new StdTreeDataNode("A");
        a.setText2("first");
        a.setNodeColor(Color.red);
        a.setThumbnailName("a.png");
        m.addChild(root, a);
        m.getLink(a).getLinkData().setLinkColor(Color.blue);
        StdTreeDataNode c = new StdTreeDataNode("C");
        c.setNodeColor(Color.green);
        m.addChild(a, c);
        m.addChild(c, new StdTreeDataNode("D"));
        m.addChild(root, new StdTreeDataNode("B"));
        // One line per node: a leading space per depth, then text, text2, node colour, link colour
        // and thumbnail name, split by semicolons, with empty fields kept in place.
        String tre = write(m);
        // empty fields keep their places, the trailing one included
        assertEquals("Root;;;;\n A;first;3;5;a.png\n  C;;4;;\n   D;;;;\n B;;;;\n", tre);

        TreeDataModel back = new TREReader().readTree(new ByteArrayInputStream(tre.getBytes()), null, null);
        // Writing the read tree again must give the identical text, so every field and the nesting
        // survive the trip.
        assertEquals(tre, write(back));
        TreeDataNode a2 = (TreeDataNode) ((TreeModel) back).getChild(back.getRoot(), 0);
        assertEquals("A", a2.getNodeData().getText());
        assertEquals("first", a2.getNodeData().getText2());
        assertEquals(Color.red, a2.getNodeData().getNodeColor());
        assertEquals(Color.blue, a2.getLink().getLinkData().getLinkColor());
        assertEquals("a.png", a2.getNodeData().getThumbnailName());
        // D is A's grandchild, matching its two more spaces of indent than A.
        assertEquals("D", ((TreeDataNode) a2.getChildAt(0).getChildAt(0)).getNodeData().getText());
        assertEquals("B", ((TreeDataNode) ((TreeModel) back).getChild(back.getRoot(), 1)).getNodeData().getText());
    }

    @Test
    public void urlReadIntoAStarTreeTakesItsLock() throws Exception {
        // An empty model; the reader must add the root's child A to this tree.
        StarTree t = new StarTree(null, new StdTreeDataModel(), 100, 100, null);
        File f = File.createTempFile("tre", ".tre");
        f.deleteOnExit();
        Files.writeString(f.toPath(), "Root\n A\n");
        Thread reader = new Thread(() -> {
            try {
                new TREReader().read(f.toURI().toURL(), t, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The test holds t's monitor: after a second the reader must still be alive, so it waits
        // on the same lock before adding the child.
        synchronized (t) {
            reader.start();
            reader.join(1000);
            assertTrue("the child is added while the painter holds the tree", reader.isAlive());
        }
        // Once the lock is released the read finishes, and the root has exactly one child.
        reader.join();
        assertEquals(1, ((TreeModel) t.getTree()).getChildCount(t.getTree().getRoot()));
    }
}
