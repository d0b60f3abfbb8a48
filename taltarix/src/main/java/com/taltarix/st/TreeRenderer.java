/*
 * Lays out and paints the visible part of the tree around a focus node, with LayoutMath placing
 * nodes and Painter drawing them. Two counters drive it: a node whose layoutStamp equals
 * layoutStamp has current layout data, and one whose visitStamp equals paintStamp was reached in
 * the latest visit pass. A pass spreads upward through parents and siblings (expandUp) and
 * downward (expandSubtree), with LayoutMath deciding how far; paintTree does the same walk while
 * drawing. Public actions call prepareNode, then ensureLaidOut, then act, and queries answer from
 * layout data only for visited nodes, returning fixed fallbacks otherwise.
 */
package com.taltarix.st;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

final class TreeRenderer {
    private GraphModel model;
    private TreeNode2 rootNode;
    private TreeNode2 currentNode;
    private LayoutMath layout;
    private Painter painter;
    private boolean fastPaint;
    /**
     * Raised at the start of each visit pass; comparing it with visitStamp tells whether a node
     * was reached in the latest pass, so one increment forgets all earlier visits at once.
     */
    private long paintStamp;
    /**
     * Raised by bumpStamp; nodes with an older layoutStamp are laid out again lazily when next
     * reached.
     */
    private long layoutStamp;
    /**
     * Filled by markVisible; paint redraws these nodes in fast mode, and both paint and paintTree
     * empty the list when done.
     */
    private Vector pendingNodes;
    /**
     * True only during the repaintFrom inside an animated paintTree, so queueVisible records
     * nothing at other times.
     */
    private boolean collecting = false;
    /**
     * Nodes the model reported as needing an update during that collecting pass; paintTree applies
     * them after startPaint.
     */
    private Vector deferredNodes;
    private boolean animated;
    /**
     * Overwritten by every loadPosition call, so callers copy x and y out before the next one.
     */
    private Location scratchPoint = new Location();
    // clears the flags 0x40, 0x80 and 0x200
    private static int clearMask = -705;
    private Rectangle scratchRect = new Rectangle();
    /**
     * Filled by layout.computeArc and read immediately by drawLinkSegment.
     */
    private ArcRouter arcRouter = new ArcRouter();

    TreeRenderer(GraphModel model, LayoutMath layout) {
        this.model = model;
        this.layout = layout;
        rootNode = null;
        currentNode = null;
        paintStamp = 1; // don't allow paintStamp to be 0
        layoutStamp = 1;
        pendingNodes = new Vector();
        deferredNodes = new Vector();
        // Read once here; the field is not reassigned afterwards.
        animated = model.isAnimated();
    }

    void setLayout(LayoutMath layout) {
        this.layout = layout;
        // Need to recompute all
        bumpStamp();
    }

    /**
     * The root's data is rebuilt from its existing data and its size, then the root is stamped as
     * laid out; ensureLaidOut calls this for a node without a parent.
     */
    private void initRoot() {
        rootNode = model.getRoot();
        rootNode.data = layout.initRootData(rootNode.data, rootNode.size);
        rootNode.layoutStamp = layoutStamp;
    }

    /**
     * Lays out all children of parent as one batch: loads them, passes the parent's scale down
     * unless the parent's scale is fixed, stamps every child as laid out, then hands the batch to
     * LayoutMath. hasNewChildren is read after loadChildren, so it reflects that load. A parent
     * with no child slots returns before loading anything.
     */
    private void layoutChildren(TreeNode2 parent) {
        TreeNode2[] children = parent.children;
        int count = children.length;
        if (count == 0)
            return;

        model.loadChildren(parent);

        boolean newChildren = model.hasNewChildren();
        boolean fixedScale = parent.fixedScale;
        double scale = parent.scale;
        for (int i = 0; i < count; i++) {
            TreeNode2 child = children[i];
            if (!parent.fixedScale)
                child.scale = scale;
            child.layoutStamp = layoutStamp;
        }

        layout.layoutChildren(parent, children, fixedScale, newChildren);
    }

    /**
     * Visits descendants depth-first, going deeper only where shouldVisit agrees. A non-expandable
     * node is not descended, and the first null child slot ends the loop, so later siblings are
     * not visited from here.
     */
    private void expandSubtree(TreeNode2 parent) {
        if (!parent.expandable)
            return;

        TreeNode2[] children = parent.children;   
        int childCount = children.length;
        model.loadChildren(parent);

        for (int i = 0; i < childCount; i++) {
            TreeNode2 child = children[i];
            if (child == null)
                return;

            if (shouldVisit(parent, child))
                expandSubtree(child);
        }
    }

    /**
     * Brings the child's layout up to date (laying out all of parent's children together if it is
     * stale), marks it visited in this pass and queues it, then lets LayoutMath decide whether to
     * go deeper.
     */
    private boolean shouldVisit(TreeNode2 parent, TreeNode2 child) {
        if (child.layoutStamp != layoutStamp) {
            layoutChildren(parent);
        }

        child.visitStamp = paintStamp;
        queueVisible(child);
        if (parent == null)
            return false;
        else
            return layout.shouldExpand(parent.data, child.data);
    }

    /**
     * Marks the parent visited and makes it currentNode, so after a chain of upward visits
     * currentNode is the highest ancestor reached, which paint later refreshes from.
     */
    private boolean visitParent(TreeNode2 parent, TreeNode2 child) {
        parent.visitStamp = paintStamp;
        currentNode = parent;

        boolean bVisitParent = layout.shouldExpandParent(parent.data, child.data);
        queueVisible(parent);

        return bVisitParent;
    }

    /**
     * Visits node's parent and then every sibling subtree, skipping node itself by childIndex
     * because its own subtree is the caller's job, and keeps climbing while LayoutMath wants the
     * parent's parent.
     */
    private void expandUp(TreeNode2 node) {
        TreeNode2 parent = node.parent;
        if (parent == null)
            return;

        boolean bVisitParent = visitParent(parent, node);

        // Process the parent's children
        TreeNode2[] children = parent.children;
        int childCount = parent.children.length;
        model.loadChildren(parent);
        for (int i = 0; i < childCount; i++) {
            if (i == node.childIndex)
                continue;
            TreeNode2 child = children[i];
            if (shouldVisit(parent, child))
                expandSubtree(child);
        }

        // Expand the parent's parent if necessary
        if (bVisitParent)
            expandUp(parent);
    }

    /**
     * Lays out the path from the root down to node. Example: for a stale grandchild G of root R
     * through P, the calls recurse to R, where initRoot stamps R; layoutChildren(R) then stamps P,
     * and layoutChildren(P) stamps G. The recursion stops at the first ancestor already stamped.
     */
    private void ensureLaidOut(TreeNode2 node) {
        if (node.layoutStamp == layoutStamp)
            return;

        if (node.parent == null) {
            initRoot();
        } else {
            TreeNode2 parent = node.parent;
            ensureLaidOut(parent);
            layoutChildren(parent);
        }
    }

    /**
     * Layout is made current before moveTo, and the revisit afterwards recomputes what is shown
     * around the moved node.
     */
    void moveNode(TreeNode2 node, double x, double y) {
        prepareNode(node);
        if (node.layoutStamp != layoutStamp)
            ensureLaidOut(node);

        layout.moveTo(node.data, x, y);
        repaintFrom(node);
    }

    /**
     * Collects nodes the model says need updating, but only while collecting is set.
     */
    void queueVisible(TreeNode2 node) {
        if (collecting) {
            if (model.needsUpdate(node))
                deferredNodes.addElement(node);
        }
    }

    /**
     * Moves node to (x, y), paints from it with millis as the time budget (0 meaning no limit),
     * and returns the elapsed milliseconds.
     */
    int paintNodeTimed(TreeNode2 node, double x, double y, Painter painter,
                       Graphics g, int millis) {
        long startMs = System.currentTimeMillis();

        if (node.layoutStamp != layoutStamp)
            ensureLaidOut(node);
        layout.moveTo(node.data, x, y);
        paintTree(node, painter, g, millis);

        return (int)(System.currentTimeMillis() - startMs);
    }

    /**
     * Invalidates every node's layout at once; nodes are laid out again only as visits reach them.
     */
    void bumpStamp() {
        layoutStamp++;
    }

    /**
     * Starts a new visit pass centred on node: the fresh paintStamp makes all older visits stale,
     * the deferred list is emptied, and ancestors and siblings are visited before descendants.
     */
    private void repaintFrom(TreeNode2 node) {
        paintStamp++;

        currentNode = node;
        node.visitStamp = paintStamp;
        deferredNodes.removeAllElements();

        queueVisible(node);
        expandUp(node);
        expandSubtree(node);
    }

    private void prepareNode(TreeNode2 node) {
        model.startOperation();
        model.activate(node);
    }

    /**
     * Finds the node under (x, y) with nodeAt and lets LayoutMath adjust it by delta before
     * revisiting from it.
     */
    void adjustAt(int x, int y, int delta, int towards) {
        TreeNode2 node = nodeAt(x, y);
        prepareNode(node);
        layout.adjust(node.data, x, y, delta, towards);
        repaintFrom(node);
    }

    /**
     * Centres node and revisits from it without painting; paintFrom does the same setup but
     * paints.
     */
    void selectNode(TreeNode2 node) {
        prepareNode(node);
        if (node.layoutStamp != layoutStamp)
            ensureLaidOut(node);

        layout.center(node.data);
        repaintFrom(node);
    }

    void paintFrom(TreeNode2 node, Painter painter, Graphics g, int millis) {
        prepareNode(node);
        if (node.layoutStamp != layoutStamp)
            ensureLaidOut(node);

        layout.center(node.data);
        paintTree(node, painter, g, millis);
    }

    /**
     * A nonzero millis limits the walk: the clock is checked after each node and the loop stops
     * once the deadline has passed, leaving unreached nodes unpainted. With animation on, a
     * collecting visit pass runs first so that model updates are applied before drawing.
     */
    private void paintTree(TreeNode2 node, Painter painter, Graphics g,
                           int millis) {
        boolean quick = millis != 0;
        long stopTime = System.currentTimeMillis() + millis;

        if (animated) {
            collecting = true;
            repaintFrom(node);
            collecting = false;
        }

        this.painter = painter;
        painter.startPaint(g, true, false);

        if (animated) {
            // Updates are applied from the last collected node back to the first.
            for (int i = deferredNodes.size() - 1; i >= 0; i--) {
                model.updateNode((TreeNode2)deferredNodes.elementAt(i));
            }
        }

        // Opens a fresh pass, so nodes touched by the collecting pass above are visited and drawn
        // again here.
        paintStamp++;
        currentNode = node;
        node.visitStamp = paintStamp;

        model.startOperation();
        model.activate(node);

        NodeQueue queue = new NodeQueue();
        queue.push(node);

        while (!queue.isEmpty()) {
            TreeNode2 current = (TreeNode2)queue.pop();
            TreeNode2 parent = current.parent;
            // The visitStamp check keeps each parent, and the link to it, from being handled
            // twice; the parent is pushed only when LayoutMath wants to continue upward.
            if (parent != null && parent.visitStamp != paintStamp) {
                boolean expandParent = visitParent(parent, current);
                if (expandParent) {
                    queue.push(parent);
                }

                drawLink(parent, current);
            }

            if (current.expandable) {
                TreeNode2[] children = current.children;
                int childCount = children.length;
                model.loadChildren(current);

                // Children are taken from the highest index down, and each child not yet visited
                // gets its link drawn even when shouldVisit declines to go further.
                for (int i = childCount - 1; i >= 0; i--) {
                    TreeNode2 child = children[i];
                    if (child.visitStamp != paintStamp) {
                        if (shouldVisit(current, child)) {
                            queue.push(child);
                        }

                        drawLink(current, child);
                    }
                }
            }

            // The node itself is drawn here, through updateFlags.
            updateFlags(current);

            if (quick) {
                long newTime = System.currentTimeMillis();
                if (newTime > stopTime) break;
            }
        }

        pendingNodes.removeAllElements();
        painter.finishPaint();
        this.painter = null;
    }

    /**
     * Redraws the subtree visited in this pass from node downward, following only children whose
     * link LayoutMath reports visible. In fast mode updateFlags is skipped, because paint draws
     * the queued nodes itself; model updates for node run after its children.
     */
    private void refreshNode(TreeNode2 node) {
        if (!node.expandable)
            return;

        TreeNode2[] children = node.children;
        for (int i = children.length - 1; i >= 0; i--) {
            TreeNode2 child = children[i];
            if (child != null && child.visitStamp == paintStamp
                && layout.isLinkVisible(node.data, child.data)) {
                drawLink(node, child);
                refreshNode(child);
                if (!fastPaint)
                    updateFlags(child);
            }
        }

        if (animated && model.needsUpdate(node))
            model.updateNode(node);
    }

    /**
     * Queues a node for the next fast paint, but only if it was visited in this pass or is the
     * root.
     */
    void markVisible(TreeNode2 node) {
        if (node.visitStamp == paintStamp || node == rootNode) {
            pendingNodes.addElement(node);
        }
    }

    /**
     * Redraws from currentNode; in fast mode, queued nodes the painter has cached get only a flags
     * update and the rest are drawn in full.
     */
    void paint(Painter painter, Graphics g, boolean paintAll, boolean fastPaint) {
        this.painter = painter;
        this.fastPaint = fastPaint;

        painter.startPaint(g, paintAll, fastPaint);
        paintRoot();

        if (fastPaint) {
            int count = pendingNodes.size();
            for (int i = 0; i < count; i++) {
                TreeNode2 node = (TreeNode2)pendingNodes.elementAt(i);
                if (painter.isCached(node.link)) {
                    painter.nodeFlagsChanged(node.link, node.flags);
                }
                else {
                    drawNode(node);
                }
            }
        }

        pendingNodes.removeAllElements();
        painter.finishPaint();
        this.painter = null;
    }

    /**
     * When the root was not reached in this pass, the root's link is still drawn, placed at
     * currentNode's parent.
     */
    private void paintRoot() {
        refreshNode(currentNode);

        if (!fastPaint)
            updateFlags(currentNode);

        if (!fastPaint && rootNode.visitStamp != paintStamp) {
            layout.shouldExpandParent(currentNode.parent.data,
                     currentNode.data);
            paintRootNode(currentNode.parent);
        }
    }

    private void paintRootNode(TreeNode2 node) {
        loadPosition(node);
        rootNode.flags &= clearMask;
        int x = (int)scratchPoint.x, y = (int)scratchPoint.y;
        painter.doNode(rootNode.link, x, y, x, y, 0, 0, rootNode.flags);
    }

    /**
     * Draws a node as a point: position and centre coincide and both half-extents are 0.
     */
    private void drawNode(TreeNode2 node) {
        loadPosition(node);
        int x = (int)scratchPoint.x, y = (int)scratchPoint.y;
        painter.doNode(node.link, x, y, x, y, 0, 0, node.flags);
    }

    /**
     * Recomputes the three bits covered by clearMask from the current state and draws the node,
     * framed when LayoutMath reports it expanded. 0x80 is set only for a node above level 0 with
     * child slots that the layout hides or that is not expandable.
     */
    private void updateFlags(TreeNode2 node) {
        node.flags &= clearMask;

        if (node.level > 0 && node.children.length > 0
            && (!layout.isVisible(node.data) || !node.expandable)) {
            node.flags |= 0x80;
        }

        if (model.isIntermediate(node)) {
            node.flags |= 0x40;
        }

        if (layout.isExpanded(node.data)) {
            node.flags |= 0x200;
            drawFramedNode(node);
        }
        else {
            drawNode(node);
        }
    }

    /**
     * Frames the node by its bounds: for example, bounds (10, 20, 40, 30) give half-extents 20 and
     * 15 and centre (30, 35); integer division drops the odd pixel, so a width of 41 also gives
     * 20.
     */
    private void drawFramedNode(TreeNode2 node) {
        Rectangle r = scratchRect;
        layout.getBounds(node.data, r);
        loadPosition(node);
        int x = (int)scratchPoint.x, y = (int)scratchPoint.y;
        int hw = r.width / 2, hh = r.height / 2;
        int cx = r.x + hw, cy = r.y + hh;
        painter.doNode(node.link, x, y, cx, cy, hw, hh, node.flags);
    }

    /**
     * Draws the tree link ending at node, using the node's own link and chunk 0.
     */
    private void drawLink(TreeNode2 from, TreeNode2 node) {
        drawLinkSegment(from, node, node.link, 0);
    }

    /**
     * Uses an arc when the painter asks for one and LayoutMath can compute it, otherwise a
     * straight line; from's coordinates are copied before loadPosition(node) overwrites
     * scratchPoint.
     */
    private void drawLinkSegment(TreeNode2 from, TreeNode2 node,
                                 Link link, int chunk) {
        loadPosition(from);
        int fx = (int)scratchPoint.x, fy = (int)scratchPoint.y;
        loadPosition(node);
        int tx = (int)scratchPoint.x, ty = (int)scratchPoint.y;
        
        if (painter.shouldDrawArc(fx, fy, tx, ty, link, chunk) 
            && layout.computeArc(from.data, node.data, arcRouter)) {
            painter.doArc((int)arcRouter.x, (int)arcRouter.y, (int)arcRouter.width, (int)arcRouter.height,
                          arcRouter.startAngle, arcRouter.arcAngle, link, chunk);
        }
        else {
            painter.doLine(fx, fy, tx, ty, link, chunk);
        }
    }

    /**
     * Finds the node under (x, y) by running the layout's PathSearch from currentNode, feeding it
     * at each step the children of the node it returned last. Only children visited in this pass
     * are offered, and the others stay null in their slots so indices match the children array. A
     * node with flag bit 2 set offers none, as does one with no visited child; the searcher then
     * gets an empty array, which makes it switch ends or finish.
     */
    TreeNode2 nodeAt(int x, int y) {
        TreeNode2 current = currentNode;
        PathSearch searcher = layout.createSearch(x, y, currentNode);

        while (!searcher.isFinished()) {
            TreeNode2[] children = current.children;
            int childCount = (current.flags & 2) == 0 ? children.length : 0;

            // build the visible child array for the searcher
            TreeNode2[] visibleChildren = childCount == 0
                ? TreeNode2.NO_CHILDREN : new TreeNode2[childCount];
            int n = 0;
            for (int i = 0; i < childCount; i++) {
                TreeNode2 child = children[i];
                if (child != null && child.visitStamp == paintStamp) {
                    visibleChildren[i] = child;
                    n++;
                }
            }
            if (n == 0)
                visibleChildren = TreeNode2.NO_CHILDREN;

            // get the next hit
            current = searcher.next(visibleChildren);
        }

        return current;
    }

    boolean fillBounds(TreeNode2 node, Rectangle result) {
        // returns false if bounds is closed node location
        if (node.visitStamp == paintStamp) {
            layout.getBounds(node.data, result);
            return true;
        }
        else {
            // An unvisited node gets a zero-sized rectangle at its nearest visited ancestor, or at
            // the root.
            loadPosition(findVisibleAncestor(node));
            result.x = (int)scratchPoint.x;
            result.y = (int)scratchPoint.y;
            result.height = 0;
            result.width = 0;
            return false;
        }
    }

    /**
     * An unvisited node is first connected to its nearest visited ancestor, which visits every
     * node between them, so its position is current before it is read.
     */
    void getLocation(TreeNode2 node, Location result) {
        if (node.visitStamp != paintStamp)
            locateNode(node);
        loadPosition(node);
        result.x = scratchPoint.x;
        result.y = scratchPoint.y;
    }

    void locateNode(TreeNode2 node) {
        TreeNode2 current = findVisibleAncestor(node);
        connectNodes(current, node);
    }

    /**
     * Visits the chain from parent down to node, top first. Example: with node C, C.parent B and
     * B.parent A, connectNodes(A, C) recurses into connectNodes(A, B), which calls shouldVisit(A,
     * B); shouldVisit(B, C) follows.
     */
    void connectNodes(TreeNode2 parent, TreeNode2 node) {
        TreeNode2 child = node.parent;
        if (child != null && child != parent)
            connectNodes(parent, child);
        shouldVisit(child, node);
    }

    /**
     * Writes the position of node, or of its nearest visited ancestor, into result, truncated to
     * int, and returns whether node itself was visited; it uses its own Location and leaves
     * scratchPoint alone.
     */
    boolean getScreenPoint(TreeNode2 node, Point result) {

        Location location = new Location();
        boolean visible = node.visitStamp == paintStamp;

        if (visible) {
            layout.getPosition(node.data, location);
        }
        else {
            TreeNode2 parent = findVisibleAncestor(node);
            // findVisibleAncestor yields null only while rootNode is still unset.
            if (parent == null)
                parent = currentNode;
            layout.getPosition(parent.data, location);
        }

        result.x = (int)location.x;
        result.y = (int)location.y;

        return visible;
    }

    // private api

    private void loadPosition(TreeNode2 node) {
        layout.getPosition(node.data, scratchPoint);
    }

    /**
     * Checks node itself first, so a visited node is its own answer; with no visited ancestor the
     * root is returned.
     */
    private TreeNode2 findVisibleAncestor(TreeNode2 node) {
        TreeNode2 current = node;
        while (current != null && current.visitStamp != paintStamp)
            current = current.parent;
        if (current == null)
            current = rootNode;
        return current;
    }

    // general api

    boolean isVisited(TreeNode2 node) {
        return node.visitStamp == paintStamp;
    }

    double getZoom() {
        return layout.getZoom();
    }

    /**
     * A zoom change invalidates all layouts.
     */
    void setZoom(double zoom) {
        layout.setZoom(zoom);
        bumpStamp();
    }

    /**
     * Draws a link between any two nodes with chunk 1, replacing each unvisited end by its nearest
     * visited ancestor.
     */
    void drawLinkBetween(TreeNode2 from, TreeNode2 to, Link link) {
        TreeNode2 fromParent = from;
        TreeNode2 toParent = to;

        if (from.visitStamp != paintStamp)
            fromParent = findVisibleAncestor(from);

        if (to.visitStamp != paintStamp)
            toParent = findVisibleAncestor(to);

        drawLinkSegment(fromParent, toParent, link, 1);
    }

    boolean isVisible(TreeNode2 node) {
        return node.visitStamp == paintStamp && layout.isVisible(node.data);
    }

    boolean isExpanded(TreeNode2 node) {
        return isVisible(node) && layout.isExpanded(node.data);
    }

    /**
     * Unvisited nodes report opacity 0 here, size positive infinity and scale 1 in the two methods
     * below.
     */
    double getOpacity(TreeNode2 node) {
        if (node.visitStamp == paintStamp)
            return layout.getOpacity(node.data);
        else
            return 0;
    }

    double getSize(TreeNode2 node) {
        if (node.visitStamp == paintStamp)
            return layout.getSize(node.data);
        else
            return Double.POSITIVE_INFINITY;
    }

    double getScale(TreeNode2 node) {
        if (node.visitStamp == paintStamp)
            return layout.getScale(node.data);
        else
            return 1;
    }

    /**
     * NaN when neither node was visited, positive infinity when only one was.
     */
    double distanceBetween(TreeNode2 boundsA, TreeNode2 boundsB) {
        boolean visibleA = boundsA.visitStamp == paintStamp;
        boolean visibleB = boundsB.visitStamp == paintStamp;
        if (visibleA && visibleB) {
            return layout.distance(boundsA.data, boundsB.data);
        }
        else if (!visibleA && !visibleB) {
            return Double.NaN;   // both "undefined"
        }
        else {
            return Double.POSITIVE_INFINITY;
        }
    }

    double distanceTo(TreeNode2 node, double x, double y) {
        if (node.visitStamp != paintStamp)
            return Double.POSITIVE_INFINITY;
        else
            return layout.distanceTo(node.data, x, y);
    }

    /**
     * Picks the node with nodeAt, then lets LayoutMath fill location for that hit.
     */
    TreeNode2 hitTest(int x, int y, int mode, int start, Location location) {
        TreeNode2 hit = nodeAt(x, y);
        layout.hitTest(hit.data, x, y, mode, start, location);
        return hit;
    }

    void transform(double fx, double fy, double fz,
                   double tx, double ty, Location location) {
        layout.transform(fx, fy, fz, tx, ty, location);
    }

    double projectPoint(TreeNode2 node, double x, double y) {
        return layout.project(node.data, x, y);
    }

    double getCurrentZoom() {
        return layout.getCurrentZoom();
    }

    void transformPoint(TreeNode2 node, double fx, double fy, double fz, Location location) {
        layout.transformPoint(node.data, fx, fy, fz, location);
    }

    void mapPoint(TreeNode2 node, double nx, double ny, Location location) {
        layout.mapPoint(node, nx, ny, location);
    }

}
