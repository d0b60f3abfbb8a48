/*
 * Opens the StfExample frame around a panel whose StarTree is marked licensed or not, waits, then
 * checks what the loaded tree.stf produced. The licensed run captures the panel's pixels and, at
 * each node's position, expects something other than the painter background. The unlicensed run
 * expects the root laid out, its first child not laid out, and the licence exception among the
 * messages in the frame's list.
 */
package com.taltarix.st;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.List;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Test;

import example.StfExample;

/** The README's library example: STPanel + STControl loading tree.stf through an STFReader. */
public class StfExampleTest {
    Frame frame;

    @After
    public void close() {
        if (frame != null) {
            frame.dispose();
        }
    }

    /**
     * The licensed flag is set before StfExample.open starts the load; the frame is kept so the
     * After method can dispose it.
     */
    StarTree open(STPanel panel, boolean licensed) throws Exception {
        panel.getStarTree().licensed = licensed;
        frame = StfExample.open(panel);
        // A fixed 1.5 second pause comes before every check; nothing else here waits for the load
        // or the first paint.
        Thread.sleep(1500);
        return panel.getStarTree();
    }

    /**
     * Returns null when getNodePosition reports no position for the node's link, which the tests
     * read as not laid out.
     */
    static Point pos(StarTree t, Object node) {
        Point p = new Point();
        return t.getNodePosition(t.getTree().getLink(node), p) ? p : null;
    }

    @Test
    public void behindTheLicenceTheWholeLoadedTreeIsDrawn() throws Exception {
        STPanel panel = new STPanel();
        StarTree t = open(panel, true);
        Point at = panel.getLocationOnScreen();
        BufferedImage img = new Robot().createScreenCapture(new Rectangle(at.x, at.y, panel.getWidth(), panel.getHeight()));
        int n = 0;
        for (Enumeration e = ((StdTreeDataModel) t.getTree()).getNodes(); e.hasMoreElements(); n++) {
            Object node = e.nextElement();
            Point p = pos(t, node);
            assertNotNull("laid out: " + node, p);
            // 0xf0f0ff is the background StfTest expects from tree.stf's painter settings, so that
            // colour at a node's position means the node was not drawn there.
            assertNotEquals("painted: " + node, 0xf0f0ff, img.getRGB(p.x, p.y) & 0xffffff);
        }
        assertEquals(7, n);
    }

    @Test
    public void unlicensedItShowsTheRootAndTheLicenceMessage() throws Exception {
        STPanel panel = new STPanel();
        StarTree t = open(panel, false);
        Object root = t.getTree().getRoot();
        assertEquals("Readers", t.getTree().getNodeData(root).getText());
        assertNotNull(pos(t, root));
        assertNull("no child is laid out", pos(t, t.getTree().getChild(root, 0)));
        // Component 1 is the message List that StfExample adds below the panel.
        String[] messages = ((List) frame.getComponent(1)).getItems();
        assertTrue(Arrays.toString(messages), Arrays.asList(messages).contains(
                "com.taltarix.st.STLicenseException: Missing or malformed license information."));
    }
}
