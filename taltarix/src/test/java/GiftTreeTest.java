/*
 * Runs the GiftTree applet in an AppletHost that records every status message, against a GiftHost
 * on a free local port that serves a temporary data file. Each test writes or keeps the five-line
 * data file, starts the applet and waits until the status list shows "Done" and the tree root has
 * children. It then reads the panel's private fields by reflection to compare the built tree, the
 * level lists, the saved setting and the stretch factor. The last test also captures screen pixels
 * with Robot, so it needs a real display.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.List;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.taltarix.st.StarTree;
import com.taltarix.st.StdTreeDataModel;
import com.taltarix.st.StdTreeDataNode;

import stubs.AppletHost;
import stubs.GiftHost;

/** GiftTree as the applet host starts it against the gift host stand-in. */
public class GiftTreeTest {
    /**
     * Holds the data and settings files, so each test starts with fresh files that are deleted
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    GiftHost giftHost;
    File data;
    File settings;
    /**
     * Every host a test opens, so that close() can dispose of its window even when an assertion
     * failed.
     */
    java.util.List<AppletHost> opened = new ArrayList<AppletHost>();
    /**
     * Status messages in the order they were shown, across all hosts of a test; waitForBuild looks
     * in it for "Done", so a test clears it before waiting for a second build.
     */
    java.util.List<String> status = new ArrayList<String>();
    /** Milliseconds the build thread is held at each gift line it reads (it shows a status then). */
    volatile int pause;

    /**
     * Builds the 19 tab-separated fields of one gift line, with every field blank except the key
     * (0), a fixed date (4) and method (6), campaign (8), year (9), solicitation (11), a fixed
     * code (12) and type (14), the donor (16) and the amount (17).
     */
    static String gift(String key, String campaign, String year, String solicitation, String amount) {
        String[] f = new String[19];
        Arrays.fill(f, "");
        f[0] = key;
        f[4] = "01/02/2005";
        f[6] = "Check";
        f[8] = campaign;
        f[9] = year;
        f[11] = solicitation;
        f[12] = "A-1";
        f[14] = "Cash";
        f[16] = "Doe, Jane";
        f[17] = amount;
        return String.join("\t", f);
    }

    @Before
    public void startGiftHost() throws Exception {
        // The ID and type columns in front of each line are stripped by GiftHost, and only ID 7 is
        // requested, so K5 with its 9999.00 must not show up anywhere in the tree.
        data = tmp.newFile("gifts.tsv");
        FileWriter w = new FileWriter(data);
        w.write("# test gifts\n");
        w.write("7\tgift\t" + gift("K1", "Annual Fund", "2005", "Mail", "100.00") + "\n");
        w.write("7\tgift\t" + gift("K2", "Annual Fund", "2005", "Mail", "50.50") + "\n");
        w.write("7\tgift\t" + gift("K3", "Annual Fund", "2004", "", "25.00") + "\n");
        w.write("7\tgift\t" + gift("K4", "Building", "2005", "Phone", "1000.00") + "\n");
        w.write("8\tgift\t" + gift("K5", "Other", "2005", "Mail", "9999.00") + "\n");
        w.close();
        // The settings file is not created, so GiftHost finds no stored setting and the first
        // start uses the applet's defaults.
        settings = new File(tmp.getRoot(), "settings.properties");
        // Port 0 lets the system choose a free port, which open() reads back through getPort().
        giftHost = new GiftHost(0, data, settings);
    }

    @After
    public void close() {
        for (AppletHost h : opened) {
            h.getFrame().dispose();
        }
        giftHost.stop();
    }

    /** Opens the applet as the start command does; returns its panel once the gifts are built. */
    GTPanel start() throws Exception {
        GTPanel panel = open();
        waitForBuild(panel);
        return panel;
    }

    GTPanel open() throws Exception {
        // From /applets/gifttree/, the applet's two-folders-up requests resolve to /scripts/mill/
        // on the gift host.
        URL codeBase = new URL("http://127.0.0.1:" + giftHost.getPort() + "/applets/gifttree/");
        // user=jdoe is the key for the saved setting, id=7 and type=gift select the data lines,
        // and width and height size the applet to 600 by 500.
        AppletHost host = new AppletHost(new GiftTree(), codeBase, new String[] { "user=jdoe", "id=7",
                "username=Jane+Doe", "type=gift", "width=600", "height=500" }) {
            // Each message is recorded before it is shown, and "Reading data..." holds the thread
            // that reports it for pause milliseconds, which gives a test time to act while a build
            // is running.
            public void showStatus(String message) {
                status.add(message);
                if (message.equals("Reading data...")) {
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                    }
                }
                super.showStatus(message);
            }
        };
        opened.add(host);
        host.run();
        // The applet is the frame's first component, added before the status label, and the test
        // takes the applet's first component to be its GTPanel.
        return (GTPanel) ((GiftTree) host.getFrame().getComponent(0)).getComponent(0);
    }

    void waitForBuild(GTPanel panel) throws Exception {
        // Polls up to 100 times at 50 ms, so it waits at most about 5 s, and it does not fail on a
        // timeout: the assertions that follow report it. The extra 300 ms leaves room for work
        // done after "Done" is shown.
        for (int i = 0; i < 100 && !(status.contains("Done") && root(panel).getChildCount() > 0); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    /**
     * Searches the class and then each superclass for the field. If no class declares it, c
     * becomes null and getDeclaredField throws a NullPointerException.
     */
    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    static StdTreeDataModel model(GTPanel panel) throws Exception {
        return (StdTreeDataModel) field(panel, "data_model");
    }

    static StdTreeDataNode root(GTPanel panel) throws Exception {
        return (StdTreeDataNode) model(panel).getRoot();
    }

    /** The tree as text: each node, indented by its depth. */
    static String outline(StdTreeDataNode node, String indent) {
        StringBuilder b = new StringBuilder(indent).append(node.getText()).append('\n');
        for (int i = 0; i < node.getChildCount(); i++) {
            b.append(outline((StdTreeDataNode) node.getChildAt(i), indent + "  "));
        }
        return b.toString();
    }

    static java.util.List<String> items(GTPanel panel, String list) throws Exception {
        return Arrays.asList(((List) field(panel, list)).getItems());
    }

    /**
     * Sends only a button-1 release at (2,2), dispatched synchronously on the calling thread; the
     * tests rely on this alone to trigger the control.
     */
    static void release(Component c) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                InputEvent.BUTTON1_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void startsUnlicensedWithDefaultsAndBuildsTheGiftsOfItsId() throws Exception {
        GTPanel panel = start();
        // The host answers the licence request with 404, so the tree is expected to report a bad
        // licence and stay unlicensed.
        assertTrue(status.toString(), status.contains("Bad License"));
        assertFalse(panel.getStarTree().isLicensed());
        assertEquals(Arrays.asList("Campaign", "Campaign Year", "Solicitation"), items(panel, "listB"));
        assertEquals(Arrays.asList("Amount"), items(panel, "listD"));
        assertEquals(OUTLINE, outline(root(panel), ""));
    }

    /**
     * Groups follow the order in which the lines come. Annual Fund is 100.00 + 50.50 + 25.00 =
     * 175.50, and the total adds Building's 1000.00 to give 1,175.50. K3 has a blank solicitation
     * and is filed under UNKNOWN.
     */
    static final String OUTLINE = "TOTAL = $1,175.50\n"
            + "  Annual Fund ~ $175.50\n"
            + "    2005 ~ $150.50\n"
            + "      Mail ~ $150.50\n"
            + "        $100.00\n"
            + "        $50.50\n"
            + "    2004 ~ $25.00\n"
            + "      UNKNOWN ~ $25.00\n"
            + "        $25.00\n"
            + "  Building ~ $1,000.00\n"
            + "    2005 ~ $1,000.00\n"
            + "      Phone ~ $1,000.00\n"
            + "        $1,000.00\n";

    @Test
    public void amountsAndTotalsAreShownInDollarsAndCents() throws Exception {
        FileWriter w = new FileWriter(data);
        w.write("7\tgift\t" + gift("K1", "Annual Fund", "2005", "Mail", "10.10") + "\n");
        w.write("7\tgift\t" + gift("K2", "Annual Fund", "2005", "Mail", "20.20") + "\n");
        w.write("7\tgift\t" + gift("K3", "Building", "2005", "Phone", "9.999") + "\n");
        w.write("7\tgift\t" + gift("K4", "Building", "2005", "Phone", "9999999.00") + "\n");
        w.close();
        GTPanel panel = start();
        assertEquals("TOTAL = $10,000,039\n"
                + "  Annual Fund ~ $30.30\n"
                + "    2005 ~ $30.30\n"
                + "      Mail ~ $30.30\n"
                + "        $10.10\n"
                + "        $20.20\n"
                + "  Building ~ $10,000,009\n"
                + "    2005 ~ $10,000,009\n"
                + "      Phone ~ $10,000,009\n"
                + "        $10.00\n"
                + "        $9,999,999.00\n", outline(root(panel), ""));
    }

    @Test
    public void aGroupNameInOtherLetterCaseGoesToThatGroup() throws Exception {
        FileWriter w = new FileWriter(data);
        w.write("7\tgift\t" + gift("K1", "Annual Fund", "2005", "Mail", "100.00") + "\n");
        w.write("7\tgift\t" + gift("K2", "Annual Fund", "2005", "Phone", "50.00") + "\n");
        w.write("7\tgift\t" + gift("K3", "Annual Fund", "2005", "MAIL", "25.00") + "\n");
        w.close();
        StdTreeDataNode year = (StdTreeDataNode) root(start()).getChildAt(0).getChildAt(0);
        assertEquals("MAIL ~ $125.00", ((StdTreeDataNode) year.getChildAt(0)).getText());
        assertEquals(2, year.getChildAt(0).getChildCount());
        assertEquals("Phone ~ $50.00", ((StdTreeDataNode) year.getChildAt(1)).getText());
    }

    @Test
    public void okWhileTheFirstBuildRunsWaitsForItAndBuildsTheTreeOnce() throws Exception {
        pause = 300;
        GTPanel panel = open();
        for (int i = 0; i < 100 && root(panel).getChildCount() == 0; i++) {
            Thread.sleep(20);
        }
        pause = 0;
        release((Component) field(panel, "button1"));
        ((Thread) field(panel, "builder")).join(10000);
        assertEquals(OUTLINE, outline(root(panel), ""));
    }

    @Test
    public void settingsDialogRegroupsSavesAndTheNextStartLoadsIt() throws Exception {
        GTPanel panel = start();
        Button treeSettings = null;
        // The Tree Settings button is found by its label among the panel's direct components.
        for (Component c : panel.getComponents()) {
            if (c instanceof Button && "Tree Settings".equals(((Button) c).getLabel())) {
                treeSettings = (Button) c;
            }
        }
        release(treeSettings);
        Dialog options = (Dialog) field(panel, "options");
        assertTrue(options.isVisible());
        assertEquals("Giving Tree Options", options.getTitle());

        // move Solicitation up one level, then Ok
        List levels = (List) field(panel, "listB");
        // Index 2 is Solicitation; button6 moves the selection up one level, above Campaign Year.
        levels.select(2);
        release((Component) field(panel, "button6"));
        assertEquals(Arrays.asList("Campaign", "Solicitation", "Campaign Year"), items(panel, "listB"));
        // The status list is cleared so that waitForBuild waits for the rebuild's "Done" rather
        // than the first one.
        status.clear();
        release((Component) field(panel, "button1"));
        assertFalse(options.isVisible());
        waitForBuild(panel);
        StdTreeDataNode annual = (StdTreeDataNode) root(panel).getChildAt(0);
        assertEquals("Mail ~ $150.50", ((StdTreeDataNode) annual.getChildAt(0)).getText());
        assertEquals("2005 ~ $150.50", ((StdTreeDataNode) annual.getChildAt(0).getChildAt(0)).getText());
        assertEquals("UNKNOWN ~ $25.00", ((StdTreeDataNode) annual.getChildAt(1)).getText());
        assertEquals("TOTAL = $1,175.50", root(panel).getText());

        java.util.Properties saved = new java.util.Properties();
        saved.load(new java.io.FileInputStream(settings));
        // The setting is stored under the user parameter jdoe; the next start of the applet below
        // reads it back through the same gift host.
        assertEquals("csy~~t~~", saved.getProperty("jdoe"));

        status.clear();
        GTPanel next = start();
        assertEquals(Arrays.asList("Campaign", "Solicitation", "Campaign Year"), items(next, "listB"));
        assertEquals("Mail ~ $150.50", ((StdTreeDataNode) root(next).getChildAt(0).getChildAt(0)).getText());
    }

    @Test
    public void expansionScrollbarSetsTheStretch() throws Exception {
        GTPanel panel = start();
        assertEquals(1.0, panel.getStarTree().getStretchFactor(), 1e-9);
        Scrollbar expand = (Scrollbar) field(panel, "expand");
        // Scrollbar.setValue fires no AdjustmentEvent, so the event is dispatched by hand; a value
        // of 32 is expected to double the stretch factor from 1.0.
        expand.setValue(32);
        expand.dispatchEvent(new AdjustmentEvent(expand, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                AdjustmentEvent.TRACK, 32));
        assertEquals(2.0, panel.getStarTree().getStretchFactor(), 1e-9);
    }

    @Test
    public void behindTheLicenceTheGiftTreeIsDrawnAndHoverShowsATooltip() throws Exception {
        GTPanel panel = start();
        StarTree tree = panel.getStarTree();
        // Licensing is forced through the private field, and setTree is called again so that the
        // tree is laid out and drawn; the sleep leaves time for painting.
        Field licensed = StarTree.class.getDeclaredField("licensed");
        licensed.setAccessible(true);
        licensed.set(tree, true);
        tree.setTree(model(panel));
        Thread.sleep(1500);

        StdTreeDataNode group = (StdTreeDataNode) root(panel).getChildAt(1);
        Point at = new Point();
        // getNodePosition gives the node's position in the panel's coordinates, which are also
        // pixel coordinates in the captured image.
        assertTrue(tree.getNodePosition(model(panel).getLink(group), at));
        Point leaf = new Point();
        assertTrue("leaves are laid out", tree.getNodePosition(
                model(panel).getLink(group.getChildAt(0).getChildAt(0).getChildAt(0)), leaf));
        BufferedImage before = screen(panel);
        assertEquals("the group node is painted in its colour", 0xC5D5A9, before.getRGB(at.x, at.y) & 0xFFFFFF);

        // The pointer is moved onto the Building node's position to open its tooltip.
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0,
                at.x, at.y, 0, false));
        Thread.sleep(1500);
        BufferedImage after = screen(panel);
        // the tooltip box (backcolor 168,180,0) opens 20 pixels below the pointer
        assertEquals(0xA8B400, after.getRGB(at.x + 3, at.y + 23) & 0xFFFFFF);
    }

    /**
     * Captures the screen area the component occupies, so any window lying over it changes the
     * pixels.
     */
    static BufferedImage screen(Component c) throws Exception {
        Point p = c.getLocationOnScreen();
        return new Robot().createScreenCapture(new Rectangle(p.x, p.y, c.getWidth(), c.getHeight()));
    }
}
