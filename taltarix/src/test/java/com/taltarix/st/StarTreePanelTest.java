/*
 * Tests that put a StarTree inside an STPanel or STPanel2 in a real AWT frame, give it a model,
 * and check its layout and on-screen pixels using Robot captures and synthetic mouse events. They
 * also check licence keys, painters, Mobius transforms, click detection, serialization and message
 * dialogs without a window. buildModel fills the shared model, root and kids fields, and show
 * fills frame, so tests call them before setTree and the pixel checks. close disposes the frame
 * after each test. The window tests need a real display.
 */
package com.taltarix.st;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import com.taltarix.licenseManager.MessageDialogs;

/** The core as STPanel/STPanel2 and STControl join it, in a window under a display. */
public class StarTreePanelTest {
    /**
     * Set only by show and disposed by close; panel() reads its first child.
     */
    Frame frame;
    StdTreeDataModel model;
    StdTreeDataNode root;
    /**
     * Filled by buildModel with the three children of root, each given two grandchildren named
     * like G01.
     */
    StdTreeDataNode[] kids = new StdTreeDataNode[3];

    @After
    public void close() {
        // Tests that never call show leave frame null.
        if (frame != null) {
            frame.dispose();
        }
    }

    /**
     * Builds ten nodes: the root, three children and six grandchildren.
     */
    void buildModel() {
        root = new StdTreeDataNode("Root");
        model = new StdTreeDataModel(root);
        for (int i = 0; i < 3; i++) {
            kids[i] = new StdTreeDataNode("Child " + i);
            model.addChild(root, kids[i]);
            for (int j = 0; j < 2; j++) {
                model.addChild(kids[i], new StdTreeDataNode("G" + i + j));
            }
        }
    }

    /** Shows the panel in a frame; licensed by this test's own call when asked. */
    StarTree show(Component panel, StarTree tree, boolean licensed) throws Exception {
        // The licence flag is set before the frame appears, so the first paint already uses it.
        tree.licensed = licensed;
        frame = new Frame("StarTree test");
        frame.add(panel);
        frame.setSize(500, 500);
        frame.setVisible(true);
        // A fixed wait lets the frame appear and paint before the test acts on it.
        Thread.sleep(700);
        return tree;
    }

    StarTree showPanel(boolean licensed) throws Exception {
        STPanel panel = new STPanel();
        return show(panel, panel.getStarTree(), licensed);
    }

    Component panel() {
        // The panel is the frame's only child, added by show.
        return frame.getComponent(0);
    }

    static Point pos(StarTree t, Object node) {
        Point p = new Point();
        // getNodePosition fills p and returns whether the node is laid out, so null here means
        // collapsed, removed or not shown.
        return t.getNodePosition(t.getTree().getLink(node), p) ? p : null;
    }

    static boolean waitFor(Callable<Boolean> c) throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, and then returns false so the
        // caller's assert message reports the failure.
        for (int i = 0; i < 100; i++) {
            if (c.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    void mouse(int id, Point p, int mods) {
        Component c = panel();
        // The synthetic event goes straight to the panel, so no real pointer movement is needed,
        // and it reports one click with button 1.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mods, p.x, p.y, 1, false,
                MouseEvent.BUTTON1));
    }

    void click(Point p, int mods) {
        // The press carries BUTTON1_DOWN_MASK because the button is held, but the release does
        // not, as with real AWT modifiers.
        mouse(MouseEvent.MOUSE_PRESSED, p, mods | InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, p, mods);
    }

    BufferedImage screen() throws Exception {
        // The wait lets animation and repainting settle before the capture.
        Thread.sleep(800);
        Component c = panel();
        Point at = c.getLocationOnScreen();
        // The capture starts at the panel's screen origin, so node positions in panel coordinates
        // index the image directly.
        return new Robot().createScreenCapture(new Rectangle(at.x, at.y, c.getWidth(), c.getHeight()));
    }

    static boolean inked(BufferedImage img, int x, int y) {
        // Any pixel that is not pure white counts as ink; the alpha byte is masked off.
        return (img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF;
    }

    /** Each node's point is painted and its label box holds text-coloured pixels. */
    void assertDrawn(StarTree t, Object node, BufferedImage img) {
        Point p = pos(t, node);
        assertNotNull("laid out: " + node, p);
        assertTrue("node painted at its point: " + node, inked(img, p.x, p.y));
        Rectangle r = t.getNodeTextArea(t.getTree().getLink(node));
        int text = 0;
        for (int x = r.x; x < r.x + r.width; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                // Only pure yellow pixels are counted as label text, and more than five are
                // needed.
                if ((img.getRGB(x, y) & 0xFFFFFF) == 0xFFFF00) {
                    text++;
                }
            }
        }
        assertTrue("label text drawn: " + node, text > 5);
    }

    void assertWholeTreeDrawn(StarTree t) throws Exception {
        BufferedImage img = screen();
        // Every node in the model must be laid out and painted.
        for (java.util.Enumeration e = model.getNodes(); e.hasMoreElements();) {
            assertDrawn(t, e.nextElement(), img);
        }
        // links: ink on the straight path from the root towards each child, outside the labels
        Point r = pos(t, root);
        for (StdTreeDataNode kid : kids) {
            Point k = pos(t, kid);
            Rectangle a = t.getNodeTextArea(model.getLink(root));
            Rectangle b = t.getNodeTextArea(model.getLink(kid));
            boolean ink = false;
            // Samples 21 points from the root to the child, where s = 10 is the midpoint. It skips
            // points inside either label box so that label ink doesn't count, and accepts ink
            // anywhere in a 5×5 square around each point.
            for (int s = 0; s <= 20; s++) {
                // Multiplying before dividing keeps the integer steps even along the segment.
                int x = r.x + (k.x - r.x) * s / 20, y = r.y + (k.y - r.y) * s / 20;
                if (!a.contains(x, y) && !b.contains(x, y)) {
                    for (int dx = -2; dx <= 2; dx++) {
                        for (int dy = -2; dy <= 2; dy++) {
                            ink |= inked(img, x + dx, y + dy);
                        }
                    }
                }
            }
            assertTrue("link drawn to " + kid, ink);
        }
    }

    @Test
    public void stPanelDrawsAModelSetAfterItWasPainted() throws Exception {
        buildModel();
        // The model is set after the empty panel has already been shown and painted.
        StarTree t = showPanel(true);
        t.setTree(model);
        assertWholeTreeDrawn(t);
    }

    @Test
    public void stPanel2DrawsTheTree() throws Exception {
        buildModel();
        STPanel2 panel = new STPanel2();
        StarTree t = show(panel, panel.getStarTree(), true);
        t.setTree(model);
        assertWholeTreeDrawn(t);
    }

    @Test
    public void mouseCentresDragsSelectsAndCollapses() throws Exception {
        buildModel();
        final StarTree t = showPanel(true);
        t.setTree(model);
        Thread.sleep(300);
        final Point centre = pos(t, root);

        click(pos(t, kids[0]), 0);
        // Passes once the clicked child is within 3 pixels of where the root was.
        assertTrue("a clicked child animates to the centre", waitFor(() -> centre.distance(pos(t, kids[0])) <= 3));

        Point before = pos(t, kids[0]);
        // Starts in empty space at (40,40), then drags five steps of (+10,+6), so both coordinates
        // of the child are expected to grow.
        mouse(MouseEvent.MOUSE_PRESSED, new Point(40, 40), InputEvent.BUTTON1_DOWN_MASK);
        for (int k = 1; k <= 5; k++) {
            mouse(MouseEvent.MOUSE_DRAGGED, new Point(40 + 10 * k, 40 + 6 * k), InputEvent.BUTTON1_DOWN_MASK);
            Thread.sleep(60);
        }
        // Releases at the last drag point: (40 + 10·5, 40 + 6·5) = (90,70).
        mouse(MouseEvent.MOUSE_RELEASED, new Point(90, 70), 0);
        Thread.sleep(300);
        Point after = pos(t, kids[0]);
        assertTrue("dragging moves the tree towards the drag: " + after, after.x > before.x && after.y > before.y);

        // A shift-click must select kids[1] and leave kids[2] unselected.
        click(pos(t, kids[1]), InputEvent.SHIFT_DOWN_MASK);
        assertTrue("shift-click selects", waitFor(() -> t.isSelected(kids[1])));
        assertFalse(t.isSelected(kids[2]));

        final Link link = model.getLink(kids[1]);
        Point control = expandControl(t, link);
        assertNotNull("the node shows an expand/collapse control", control);
        click(control, 0);
        // Counts as collapsed only once the link reports not expanded and its first grandchild has
        // no position.
        assertTrue("collapsed", waitFor(() -> !t.isExpanded(link) && pos(t, kids[1].getChildAt(0)) == null));
        click(control, 0);
        assertTrue("expanded again", waitFor(() -> t.isExpanded(link) && pos(t, kids[1].getChildAt(0)) != null));
    }

    /**
     * Scans the label box, widened 10 pixels to the right, column by column, and returns the first
     * point where hitTestNode hits and sets hits[2], which the test treats as the expand/collapse
     * control; it returns null if there is none.
     */
    static Point expandControl(StarTree t, Link link) {
        Rectangle r = t.getNodeTextArea(link);
        for (int x = r.x; x < r.x + r.width + 10; x++) {
            for (int y = r.y; y < r.y + r.height; y++) {
                boolean[] hits = new boolean[4];
                if (t.hitTestNode(link, x, y, hits) != null && hits[2]) {
                    return new Point(x, y);
                }
            }
        }
        return null;
    }

    @Test
    public void animatedEditsUpdateThePicture() throws Exception {
        buildModel();
        final StarTree t = showPanel(true);
        t.setTree(model);
        t.setAnimateEdits(true);
        // This capture is taken before the add and is compared with the one taken after the
        // removal.
        BufferedImage before = screen();
        final StdTreeDataNode added = new StdTreeDataNode("Added");
        model.addChild(kids[2], added);
        assertTrue("the added node is laid out", waitFor(() -> pos(t, added) != null));
        assertDrawn(t, added, screen());

        final Link link = model.getLink(added);
        model.removeNode(added);
        // The link is fetched before removeNode so that its position can still be asked for after
        // removal.
        assertTrue("the removed node leaves the layout", waitFor(() -> !t.getNodePosition(link, new Point())));
        BufferedImage after = screen();
        int changed = 0;
        // Compares every pixel, so adding a node and then removing it must leave the picture
        // exactly as it was.
        for (int x = 0; x < after.getWidth(); x++) {
            for (int y = 0; y < after.getHeight(); y++) {
                changed += before.getRGB(x, y) == after.getRGB(x, y) ? 0 : 1;
            }
        }
        assertEquals("the picture is as before the edit", 0, changed);
    }

    @Test
    public void graphModelShowsASharedNodeInEachGraphMode() throws Exception {
        StdGraphDataNode groot = new StdGraphDataNode("Top");
        StdGraphDataModel graph = new StdGraphDataModel(groot);
        StdGraphDataNode p1 = new StdGraphDataNode("P1");
        StdGraphDataNode p2 = new StdGraphDataNode("P2");
        StdGraphDataNode shared = new StdGraphDataNode("Shared");
        graph.addChild(groot, p1);
        graph.addChild(groot, p2);
        graph.addChild(p1, shared);
        // Shared now has two parents: P1 through addChild and P2 through addLink.
        graph.addLink(shared, p2);
        StarTree t = showPanel(true);
        // Loops over each mode from GRAPH_MODE to CROSS_LINK_MODE, inclusive, assuming the mode
        // values are consecutive ints.
        for (int mode = StarTree.GRAPH_MODE; mode <= StarTree.CROSS_LINK_MODE; mode++) {
            t.setGraphMode(mode);
            // The tree is set again after each mode change so that the new mode applies to the
            // layout.
            t.setTree(graph);
            BufferedImage img = screen();
            Point under1 = new Point(), under2 = new Point();
            // In each mode the shared node under P1 is laid out and painted.
            assertTrue("mode " + mode, t.getNodePosition(graph.getLink(shared, p1), under1));
            assertTrue("mode " + mode, inked(img, under1.x, under1.y));
            // the second parent shows its own copy, except as a cross link
            assertEquals("mode " + mode, mode != StarTree.CROSS_LINK_MODE,
                    t.getNodePosition(graph.getLink(shared, p2), under2));
        }
    }

    @Test
    public void unlicensedShowsOnlyTheRootAndReportsTheLicence() throws Exception {
        buildModel();
        STPanel panel = new STPanel();
        StarTree t = show(panel, panel.getStarTree(), false);
        t.setTree(model);
        BufferedImage img = screen();
        // The root is still painted while the tree is unlicensed.
        assertTrue(inked(img, pos(t, root).x, pos(t, root).y));
        assertNull("no child is laid out", pos(t, kids[0]));
        // The panel's message doubles as the failure text if it lacks the licence notice.
        assertTrue(panel.getMessage(), panel.getMessage().contains("Missing or malformed license information."));
    }

    @Test
    public void licenceRejectsMissingAndMalformedKeys() {
        // No window or painter is needed, because only addLicense is exercised.
        StarTree t = new StarTree(null, new StdTreeDataModel(), 100, 100, null);
        // Three rejected inputs: null, four fields, and five fields with a malformed key. messages
        // holds the expected text at the same index.
        String[][] bad = { null, { "a", "b", "c", "d" }, { "Someone", "client", "not-a-key", "1/1/2030", "host" } };
        String[] messages = { "Missing or malformed license information.",
                "Missing or malformed license information.", "Invalid license: licensee name is invalid." };
        for (int i = 0; i < bad.length; i++) {
            try {
                t.addLicense(bad[i], null);
                // Reached only if addLicense threw nothing.
                fail("accepted " + i);
            } catch (STLicenseException e) {
                assertEquals(messages[i], e.getMessage());
            }
            assertFalse(t.isLicensed());
        }
    }

    @Test
    public void childrenAreLaidOutAroundTheirParentAndHitAtTheirPoint() throws Exception {
        buildModel();
        StarTree t = showPanel(true);
        t.setTree(model);
        Thread.sleep(300);
        Point r = pos(t, root);
        // The root is expected at exactly (250,250).
        assertEquals(new Point(250, 250), r);
        double[] dist = new double[3], angle = new double[3];
        for (int i = 0; i < 3; i++) {
            Point k = pos(t, kids[i]);
            dist[i] = r.distance(k);
            angle[i] = Math.toDegrees(Math.atan2(k.y - r.y, k.x - r.x));
            // assertSame requires the very link object from the model, not an equal copy.
            assertSame(model.getLink(kids[i]), t.hitTest(k.x, k.y));
        }
        assertNull("nothing is hit in empty space", t.hitTest(5, 5));
        for (int i = 0; i < 3; i++) {
            assertEquals("equal distance", dist[0], dist[i], 2.0);
            // atan2 angles lie in −180..180, so the gap wraps. For example, 170 and −70 give 240,
            // and min(240, 120) = 120.
            double gap = Math.abs(angle[i] - angle[(i + 1) % 3]);
            assertEquals("evenly spread", 120.0, Math.min(gap, 360 - gap), 3.0);
            // grandchildren lie further out than their parent
            Point g = pos(t, kids[i].getChildAt(0));
            // The first grandchild must lie further from the root than its parent.
            assertTrue(r.distance(g) > dist[i]);
        }
    }

    @Test
    public void discUIFindsItsTreeAgainAfterSerialization() throws Exception {
        STControl c = new STControl();
        // A width of 301 makes the expected home x equal 301 / 2 = 150 in integer terms, with y =
        // 200 / 2 = 100.
        c.setSize(301, 200);
        DiscUI ui = new DiscUI(c);
        c.setUI(ui);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Control and UI are written in one stream so that their shared reference is restored
        // together on reading.
        new ObjectOutputStream(b).writeObject(new Object[] { c, ui });
        Object[] back = (Object[]) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
        assertEquals(new Point(150, 100), ((DiscUI) back[1]).getHomePosition());
    }

    @Test
    public void minPainterPaintsTheHeldNodeLast() {
        buildModel();
        // A minimal client: link data comes from the link itself, and node data comes from the
        // model by the link's child.
        SPClient c = new SPClient() {
            public LinkData getLinkData(Link l, Graphics g) { return l.getLinkData(); }
            public NodeData getNodeData(Link l, Graphics g) { return model.getNodeData(l.getLinkChild()); }
            public void addBackground(Graphics g) { }
            public boolean imageUpdate(Image i, int f, int x, int y, int w, int h) { return false; }
        };
        final List<Object> order = new ArrayList<Object>();
        MinPainter p = new MinPainter(c) {
            // Records the painting order instead of drawing.
            protected void paintNode(PainterData pd) { order.add(pd.link.getLinkChild()); }
        };
        Graphics g = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics();
        g.setClip(0, 0, 100, 100);
        p.startPaint(g, false, false);
        // kids[0] gets the extra 8 bit and is posted first, yet it is expected to be painted after
        // kids[1].
        p.doNode(model.getLink(kids[0]), 30, 30, 30, 30, 5, 5, 0x200 | 8);
        p.doNode(model.getLink(kids[1]), 40, 40, 40, 40, 5, 5, 0x200);
        p.finishPaint();
        assertEquals(Arrays.asList(kids[1], kids[0]), order);
    }

    @Test
    public void mobiusInverseUndoesAComposedTransform() {
        // Applying the inverse to the image of (0.2, −0.1) must give that point back within 1e-9.
        MobiusTransform m = MobiusTransform.translation(0.3, 0).compose(MobiusTransform.translation(0, 0.4));
        DiscVector w = new DiscVector(), z = new DiscVector();
        m.transformPointAt(0.2, -0.1, w);
        m.inverse().transformPointAt(w.x, w.y, z);
        assertEquals(0.2, z.x, 1e-9);
        assertEquals(-0.1, z.y, 1e-9);
    }

    @Test
    public void clickDetectorDeliversBothOfTwoQuickClicksFarApart() throws Exception {
        final List<String> got = new java.util.Vector<String>();
        ClickDetector d = new ClickDetector(new MouseClickListener() {
            public void handleClick(int x, int y, MouseEvent e) { got.add("click " + x); }
            public void handleDoubleClick(int x, int y, MouseEvent e) { got.add("double " + x); }
        });
        d.start();
        Component c = new java.awt.Canvas();
        long now = System.currentTimeMillis();
        // Two releases 50 ms apart but at distant points must arrive as two single clicks, not as
        // a double click.
        d.post(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, 10, 10, 1, false));
        d.post(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now + 50, 0, 100, 100, 1, false));
        // The wait gives the detector thread time to deliver both clicks before shutdown.
        Thread.sleep(800);
        d.shutdown();
        assertEquals(Arrays.asList("click 10", "click 100"), got);
    }

    @Test
    public void clickTimerHandlesAShiftClickOnce() throws Exception {
        final List<String> got = new java.util.Vector<String>();
        ClickTimer timer = new ClickTimer(new ClickListener() {
            public void handleClick(int x, int y, MouseEvent e) { got.add("click " + x); }
        });
        timer.start();
        Component c = new java.awt.Canvas();
        long now = System.currentTimeMillis();
        // The first release is submitted with false and the shift release with true, and only the
        // shift click is expected to be reported, once.
        timer.submitEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, 10, 10, 1, false), false);
        timer.submitEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now + 50, InputEvent.SHIFT_DOWN_MASK,
                100, 100, 1, false), true);
        Thread.sleep(800);
        timer.shutdown();
        assertEquals(Arrays.asList("click 100"), got);
    }

    @Test
    public void messageDialogShowsItsMessage() throws Exception {
        // The dialog runs on its own thread, and the test expects that thread to end once the
        // dialog is disposed, checked with join and isAlive.
        Thread shower = new Thread(() -> MessageDialogs.showMessage(null, "Hello from the test", "Note",
                MessageDialogs.MESSAGE_INFO));
        shower.start();
        JDialog dialog = null;
        // Polls up to 100 times at 50 ms for any JDialog that is showing.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull("a dialog is shown", dialog);
        assertEquals("Note", dialog.getTitle());
        assertTrue(hasLabel(dialog, "Hello from the test"));
        dialog.dispose();
        shower.join(5000);
        assertFalse(shower.isAlive());
    }

    @Test
    public void stdPainterPaintsASpotlightOncePerImmediatePass() throws Exception {
        buildModel();
        final int[] painted = new int[1];
        // Counts paintNode calls and then still paints normally.
        StdPainter p = new StdPainter(new STPanel()) {
            protected void paintNode(PainterData pd) {
                painted[0]++;
                super.paintNode(pd);
            }
        };
        // An off-screen 300×300 tree using the counting painter.
        StarTree t = new StarTree(null, new StdTreeDataModel(), 300, 300, p);
        t.licensed = true;
        t.setTree(model);
        t.addSpotlight(kids[0]);
        Graphics g = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
        g.setClip(0, 0, 300, 300);
        // A first full paint with the third argument false; each later pass with true must call
        // paintNode exactly once.
        t.paint(g, true, false);
        for (int i = 0; i < 3; i++) {
            // i % 2 == 0 toggles the spotlighted node's selection: selected, not selected,
            // selected.
            t.setSelected(kids[0], i % 2 == 0);
            painted[0] = 0;
            t.paint(g, true, true);
            assertEquals("pass " + i, 1, painted[0]);
        }
    }

    @Test
    public void stPanel2SecondLabelEditClosesTheFirst() throws Exception {
        buildModel();
        STPanel2 panel = new STPanel2();
        StarTree t = show(panel, panel.getStarTree(), true);
        t.setTree(model);
        Thread.sleep(300);
        // Starting a second edit must commit the first field's text and remove that field.
        JTextField first = panel.startLabelEdit(model.getLink(kids[0]));
        first.setText("Edited");
        JTextField second = panel.startLabelEdit(model.getLink(kids[1]));
        assertNull("the first field leaves the panel", first.getParent());
        assertEquals("Edited", kids[0].getText());
        second.setText("Second");
        // postActionEvent acts as Enter: it commits the text and removes the field.
        second.postActionEvent();
        assertEquals("Second", kids[1].getText());
        assertNull(second.getParent());
    }

    /**
     * Searches nested containers depth-first for a JLabel whose text matches exactly.
     */
    static boolean hasLabel(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JLabel && text.equals(((JLabel) k).getText())) {
                return true;
            }
            if (k instanceof Container && hasLabel((Container) k, text)) {
                return true;
            }
        }
        return false;
    }
}
