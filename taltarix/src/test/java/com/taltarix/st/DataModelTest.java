/*
 * Checks the standard tree and graph models and the tree node: child and parent lookups, links, id
 * removal and the TreeModel events they fire. Recorder turns each event into a line such as
 * "inserted root 0=a", giving the kind, the text of the event's parent, then index=child for each
 * child, so that whole event sequences compare as lists. The texts and links helpers turn
 * enumerations into sets, so their order does not matter.
 */
package com.taltarix.st;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.Test;

public class DataModelTest {

    /** Records the TreeModel events a StarTree listens to. */
    static class Recorder implements TreeModelListener {
        final List<String> events = new ArrayList<String>();
        final List<TreeModelEvent> raw = new ArrayList<TreeModelEvent>();
        /**
         * The last component of the event's path is the parent node. raw keeps each event so that
         * tests can check its full path.
         */
        private void add(String kind, TreeModelEvent e) {
            raw.add(e);
            StringBuilder b = new StringBuilder(kind).append(' ')
                    .append(((NodeData) e.getTreePath().getLastPathComponent()).getText());
            for (int i = 0; i < e.getChildIndices().length; i++) {
                b.append(' ').append(e.getChildIndices()[i]).append('=')
                        .append(((NodeData) e.getChildren()[i]).getText());
            }
            events.add(b.toString());
        }
        public void treeNodesChanged(TreeModelEvent e) { add("changed", e); }
        public void treeNodesInserted(TreeModelEvent e) { add("inserted", e); }
        public void treeNodesRemoved(TreeModelEvent e) { add("removed", e); }
        public void treeStructureChanged(TreeModelEvent e) { add("structure", e); }
    }

    static Set<String> texts(Enumeration e) {
        Set<String> s = new HashSet<String>();
        while (e.hasMoreElements()) {
            s.add(((NodeData) e.nextElement()).getText());
        }
        return s;
    }

    /**
     * Each link becomes "parent>child", with "-" for a link that has no parent, so the root's own
     * link reads "->root".
     */
    static Set<String> links(Enumeration e) {
        Set<String> s = new HashSet<String>();
        while (e.hasMoreElements()) {
            Link l = (Link) e.nextElement();
            NodeData p = (NodeData) l.getLinkParent();
            s.add((p == null ? "-" : p.getText()) + ">" + ((NodeData) l.getLinkChild()).getText());
        }
        return s;
    }

    static Set<String> set(String... v) {
        Set<String> s = new HashSet<String>();
        Collections.addAll(s, v);
        return s;
    }

    @Test
    public void treeModelAddsAndRemovesChildren() {
        StdTreeDataNode root = new StdTreeDataNode("root");
        StdTreeDataModel model = new StdTreeDataModel(root);
        Recorder rec = new Recorder();
        model.addTreeModelListener(rec);

        StdTreeDataNode a = new StdTreeDataNode("a");
        StdTreeDataNode b = new StdTreeDataNode("b");
        StdTreeDataNode a1 = new StdTreeDataNode("a1");
        model.addChild(root, a);
        model.addChild(root, b);
        model.addChild(a, a1);
        model.putID(a1, "id-a1");

        assertEquals(2, model.getChildCount(root));
        assertSame(b, model.getChild(root, 1));
        assertSame(a, model.getParent(a1));
        assertSame(root, model.getChildLink(root, 0).getLinkParent());
        assertSame(a1, model.getLink(a1).getLinkChild());
        assertEquals(set("root", "a", "b", "a1"), texts(model.getNodes()));
        assertEquals(set("->root", "root>a", "root>b", "a>a1"), links(model.getLinks()));
        // Event 2 is the insertion of a1, whose path runs from the root down to a.
        assertArrayEquals(new Object[] {root, a}, rec.raw.get(2).getPath());

        // Removing a takes a1 with it and drops a1's id, yet only one event is fired, for a
        // itself.
        model.removeNode(a);
        assertEquals(1, model.getChildCount(root));
        assertSame(b, model.getChild(root, 0));
        assertNull("ids of a removed subtree are dropped", model.getNodeObject("id-a1"));
        assertEquals(set("root", "b"), texts(model.getNodes()));

        model.removeAllChildren(root);
        assertTrue(model.isLeaf(root));
        assertEquals(set("->root"), links(model.getLinks()));

        assertEquals(java.util.Arrays.asList(
                "inserted root 0=a", "inserted root 1=b", "inserted a 0=a1",
                "removed root 0=a", "removed root 0=b"), rec.events);
        try {
            model.removeNode(root);
            fail("the root cannot be removed");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void graphModelGivesANodeASecondParent() {
        StdGraphDataNode root = new StdGraphDataNode("root");
        StdGraphDataModel model = new StdGraphDataModel(root);
        StdGraphDataNode p1 = new StdGraphDataNode("p1");
        StdGraphDataNode p2 = new StdGraphDataNode("p2");
        StdGraphDataNode c = new StdGraphDataNode("c");
        model.addChild(root, p1);
        model.addChild(root, p2);
        model.addChild(p1, c);
        // The recorder is added after the tree is built, so only the changes made after this point
        // are recorded.
        Recorder rec = new Recorder();
        model.addTreeModelListener(rec);

        Link second = model.addLink(c, p2);
        assertSame(p2, second.getLinkParent());
        assertSame(c, second.getLinkChild());
        assertEquals(2, model.getParentCount(c));
        // A node with two parents reports its first one as its parent.
        assertSame("the first parent stays preferred", p1, model.getParent(c));
        assertSame(p2, model.getParentAt(c, 1));
        assertSame(c, model.getChild(p2, 0));
        assertSame(second, model.getLink(c, p2));
        assertEquals(set("root", "p1", "p2", "c"), texts(model.getNodes()));
        assertEquals(set("->root", "root>p1", "root>p2", "p1>c", "p2>c"), links(model.getLinks()));

        // Moving p2 to index 0 makes it the preferred parent, and the event list shows that this
        // fires no event.
        model.moveParent(c, p2, 0);
        assertSame(p2, model.getParent(c));

        model.removeChild(c, p2);
        assertEquals(1, model.getParentCount(c));
        assertSame(p1, model.getParent(c));
        assertEquals(0, model.getChildCount(p2));
        assertEquals(java.util.Arrays.asList("inserted p2 0=c", "removed p2 0=c"), rec.events);
    }

    @Test
    public void addingAChildAgainMovesItToTheEnd() {
        StdTreeDataNode p = new StdTreeDataNode("p");
        StdTreeDataNode a = new StdTreeDataNode("a");
        StdTreeDataNode b = new StdTreeDataNode("b");
        p.add(a);
        p.add(b);
        // Adding a again moves it to the end rather than adding it twice, so the count stays at 2.
        p.add(a);
        assertArrayEquals(new Object[] {b, a}, new Object[] {p.getChildAt(0), p.getChildAt(1)});
        // addLink on the node itself also moves b to the end and returns the link.
        assertSame(p, p.addLink(b).getLinkParent());
        assertEquals(2, p.getChildCount());
        assertArrayEquals(new Object[] {a, b}, new Object[] {p.getChildAt(0), p.getChildAt(1)});
    }
}
