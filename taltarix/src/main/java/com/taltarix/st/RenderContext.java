/*
 * Connects the tree model and the StarTree component to a NodeRenderer by keeping a LayoutNode for
 * each loaded Link in an LRU NodeRegistry. Nodes are created on demand: loadNode climbs to the
 * nearest loaded ancestor and loadChildren fills in every missing child on the way back down, so a
 * whole sibling set is loaded at once. TreeModelEvents rebuild the affected node's children and
 * either relayout or return an animation for the caller to run. Flag changes go through
 * setNodeFlag and clearNodeFlag, which keep ancestor spotlightCount in step, and init must run
 * first.
 */
package com.taltarix.st;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;

class RenderContext {
    // flags cleared by clearNodeFlags; a node carrying any of them is not removable
    private static int flagMask = 312;
    NodeRenderer renderer;
    StarTree starTree;
    TreeDataModel treeModel;
    STClient client;
    private NodeRegistry nodeMap;
    private LayoutNode rootNode = null;
    /**
     * Threshold passed to renderer.placeNode by paintPointToPoint and animateNodeTo.
     */
    static final double SNAP_THRESHOLD = 0.2;
    double getScale() {
	return this.renderer.getViewScale();
    }
    void setScale(double s) {
	this.renderer.setScale(s);
    }
    boolean usesCustomLinkLength() {
	return this.starTree.isUseCustomLinkLength();
    }

    Animator removeNodes(TreeModelEvent e) {
	Object p = e.getTreePath().getLastPathComponent();
	int[] indices = e.getChildIndices();
	ExpandAnimation expandAnimationResult = null; // the value to return
	Link pLink = this.treeModel.getLink(p);
	LayoutNode pNode = this.nodeMap.get(pLink);
	if (pNode != null) {
	    // When the parent is expanded on screen the removal is animated; otherwise the children
	    // are rebuilt and laid out at once. The returned value is null unless an animation was
	    // built.
	    if(this.renderer.isNodeExpanded(pNode)) {
		LayoutNode center = this.renderer.findNodeAt(this.starTree.getWidth()/2, this.starTree.getHeight()/2);
		// Walks up from the node at the view centre; if the changed parent is among its ancestors,
		// the parent becomes the centre passed to ExpandAnimation, otherwise the centre node is
		// kept.
		LayoutNode ancestor = center;
		while(ancestor != null) {
		    if(ancestor == pNode) {
			center = ancestor;
			break;
		    }
		    ancestor = ancestor.parent;
		}
		expandAnimationResult = new ExpandAnimation(this,
							    this.renderer,
							    pNode,
							    center,
							    adjustIndices(pNode,indices),
							    false);
            } else {
                rebuildChildren(pNode);
                this.renderer.invalidateLayout();
                moveRootToCenter();
                refreshHighlights();
            } 
	} else {
	    refreshHighlights();
	}
	return expandAnimationResult;
    }

    void rebuildChildren(LayoutNode node) {
	// Collapsed links must be gathered before unloadChildren discards the subtree; the fresh child
	// array is empty, and collapseLink reloads each saved link through loadNode to mark it
	// collapsed again. The node itself is included when it is collapsed.
	Vector collapsedLinks = collectCollapsedLinks(node);
	unloadChildren(node);
	int childCount = getChildCount(node.link);
	node.children = new LayoutNode[childCount];
    	node.childTotal = childCount;
	updateNodeFlags(node);
	int n = collapsedLinks.size();
	for (int i = 0; i < n; i++) {
	    collapseLink((Link)collapsedLinks.elementAt(i));
	}
    }

    Vector collectCollapsedLinks(LayoutNode node) {
	Vector result = new Vector();
	// push adds at one end of the CircularList and pop removes from the other, so the subtree is
	// visited breadth first.
	CircularList q = new CircularList();
	q.push(node);
	while (!q.isEmpty()) {
	    LayoutNode n = (LayoutNode)q.pop();
	    if (!n.childrenVisible) {
		result.addElement(n.link);
	    }
            LayoutNode[] children = n.children;
	    for (int i = 0, l = children.length; i < l; i++) {
		LayoutNode cn = children[i];
		if (cn != null) {
		    q.push(cn);
		}
	    }
	}
	return result;
    }

    void unhighlight(Object m) {
	clearFlag(m, Painter.NODE_SELECTED);
    }
    void highlight(Object m) {
	setFlag(m, Painter.NODE_SELECTED);
    }
    void unspotlight(Object m) {
	clearFlag(m, Painter.NODE_SPOTLIGHTED);
    }
    void spotlight(Object m) {
	setFlag(m, Painter.NODE_SPOTLIGHTED);
    }

    void unmarkLink(Link link) {
	// Looks up without loading, so marking or unmarking a link that is not loaded has no effect.
	LayoutNode node = this.nodeMap.get(link);
	if(null != node) {
	    node.flags &= ~Painter.NODE_HIGHLIGHTED;
	    this.renderer.queueForRepaint(node);
	}
    }
    void markLink(Link link) {
	LayoutNode node = this.nodeMap.get(link);
	if(null != node) {
	    node.flags |= Painter.NODE_HIGHLIGHTED;
	    this.renderer.queueForRepaint(node);
	}
    }

    void moveRootToCenter() {
	// Lays out again around whichever node is at the view centre, whatever its depth.
	LayoutNode root = this.renderer.findNodeAt(this.starTree.getWidth()/2, this.starTree.getHeight()/2);
	this.renderer.relayoutNode(root);
    }

    void markCollapsed(LayoutNode node) {
	node.childrenVisible = false;
	node.flags |= Painter.NODE_COLLAPSED;
    }

    void markExpanded(LayoutNode node) {
	node.childrenVisible = true;
	node.flags &= ~Painter.NODE_COLLAPSED;
    }

    void collapseLink(Link link) {
	LayoutNode node = this.loadNode(link);
	if(null != node) {
	    markCollapsed(node);
	}
    }

    void expandLink(Link link) {
	LayoutNode node = this.findNode(link);
	if(null != node) {
	    this.markExpanded(node);
	}
    }

    int paintPointToPoint(int fromX, int fromY, int toX, int toY, Painter painter, java.awt.Graphics g, int timeLimit) {
	Vector2 result = new Vector2();
	// pickNodeInArea chooses the node and a target point in result; placeNode then adjusts that
	// point with SNAP_THRESHOLD before one time-limited frame is drawn.
	LayoutNode node = this.renderer.pickNodeInArea(fromX, fromY, toX, toY, result);
	this.renderer.placeNode(node, result.x, result.y, SNAP_THRESHOLD, result);
	return this.renderer.animate(node, result.x, result.y, painter, g, timeLimit);
    }

    void movePointToPoint(int fromX, int fromY, int toX, int toY) {
        Vector2 result = new Vector2();
	LayoutNode node = this.renderer.pickNodeInArea(fromX, fromY, toX, toY, result);
	this.renderer.moveNode(node, result.x, result.y);
    }

    int paintLinkAt(Link link, int x, int y, Painter painter, java.awt.Graphics g, int timeLimit) {
	LayoutNode node = this.loadNode(link);
	return this.renderer.animate(node, x, y, painter, g, timeLimit);
    }
    void moveLinkTo(Link link, int x, int y) {
        LayoutNode node = this.loadNode(link);
	this.renderer.moveNode(node, x, y);
    }
    boolean placeLink(Link link) {
	LayoutNode pLinkNode = this.findNode(link);
	if(null != pLinkNode) {  // the node is loaded, make its ancestors visible
	    LayoutNode curExpand = pLinkNode.parent;
	    while(null != curExpand) {
		if(!curExpand.childrenVisible) this.markExpanded(curExpand);
		curExpand = curExpand.parent;
	    }
	    // Returns true only when the node is moved to the view centre; an expanded node stays put
	    // and false is returned. For an unloaded link, loadNode inside moveLinkTo loads the path
	    // first.
	    if(!renderer.isNodeExpanded(pLinkNode)) {
		this.moveLinkTo(link,starTree.getWidth()/2,starTree.getHeight()/2);
		return true;
	    } else {
		return false;  // no place
	    }
	} else { // node is not loaded, put it in the center
	    this.moveLinkTo(link,starTree.getWidth()/2,starTree.getHeight()/2);
	    return true;
	}
    }
    void setLayout (LayoutEngine layout) {
	renderer.setLayout(layout);
    }
    void paintLayout(Painter painter, Graphics g, boolean drawImmediately, boolean fromCache) {
	this.renderer.paint(painter, g, drawImmediately, fromCache);
    }
    void reset() {
	this.renderer.invalidateLayout();
    }
    boolean isPointOnLink(Link link, Point p) {
	LayoutNode linkNode = this.findNodeOrAncestor(link);
	boolean present = this.renderer.getNodePoint(linkNode, p);
	// When the link itself is not loaded, linkNode is its nearest loaded ancestor and the answer
	// is false even though that ancestor's point was filled in.
	if(!linkNode.link.equals(link)) return false;
	return present;
    }
    boolean showsCrossLinks(LayoutNode node) {
	return false;
    }
    boolean fillLinkBounds(Link link, Rectangle rect) {
	LayoutNode node = this.findNodeOrAncestor(link);
	// For an unloaded link the rectangle becomes zero-sized at the nearest loaded ancestor's point
	// and false is returned.
	if(link.equals(node.link)) return this.renderer.getNodeBounds(node,rect);
	Point p = new Point();
	this.renderer.getNodePoint(node,p);
	rect.x = p.x;
	rect.y = p.y;
	rect.width = 0;
	rect.height = 0;
	return false;
    } 
    void setCrossLinkVisibilityRadius(double radius) { }
    void drawCrossLinks(LayoutNode node) {}

    // collapse or expand the node
    Animator startFade(Link target, boolean expand, int steps) { 
	LayoutNode node = this.nodeMap.get(target);
	// Returns an animation only when the node is loaded and its visibility differs from the one
	// requested; collapsing an already collapsed node gives null.
	if((null != node)  && (node.childrenVisible != expand)) {
	    return new CollapseAnimation(this, this.renderer, node, expand);
	} else {
	    return null;
	}
    }
    Animator animateNodeTo(int fromX, int fromY, int toX, int toY, double scale, int frames) {
	Vector2 result = new Vector2();
	LayoutNode node = this.renderer.pickNodeInArea(fromX, fromY, toX, toY, result);
	this.renderer.placeNode(node, result.x, result.y, SNAP_THRESHOLD, result);
	Point oldPos = new Point();
	this.renderer.getNodePoint(node, oldPos);
	// A Manhattan distance below half a pixel counts as no movement and gives null: old point
	// (100,100) and snapped target (100.2,100.2) sum to 0.4.
	if((Math.abs(result.x - oldPos.x) + Math.abs(result.y - oldPos.y)) < .5) return null;
	return new NodeMoveAnimation(this.renderer, node, true, result.x, result.y, scale);
    }
    Animator animateLinkTo(Link link, int x, int y, double scale, int frames) {
	LayoutNode node = this.loadNode(link);
	if(null == node) return null;  // not loaded, as with no licence: nothing to animate
	Point oldPos = new Point();
	this.renderer.getNodePoint(node, oldPos);
	// With integer target and current points the sum is a whole number, so null comes back only
	// when the point is unchanged.
	if((Math.abs(x - oldPos.x) + Math.abs(y - oldPos.y)) < .5) return null;
	return new NodeMoveAnimation(this.renderer, node, false, x, y, scale);
    }

    void setFlag(Object o, int flag) {
	Link link = this.treeModel.getLink(o);
	if (link == null) {
	    return;
	}
	// Spotlighting loads the node so the ancestor counts can be kept; other flags are set only on
	// nodes already loaded.
	LayoutNode node = flag == Painter.NODE_SPOTLIGHTED ? loadNode(link) : this.nodeMap.get(link);
	if (node != null) {
	    setNodeFlag(node, flag);
	}
    }

    void clearAllFlags() {
	for(Enumeration en = this.nodeMap.elements(); en.hasMoreElements();) {
	    LayoutNode node = (LayoutNode)en.nextElement();
	    clearNodeFlags(node);
	}
    }
    /**
     * Resets only this node. clearAllFlags applies it to every loaded node so that all
     * spotlightCounts start from zero together.
     */
    void clearNodeFlags(LayoutNode node) {
	node.flags &= ~RenderContext.flagMask;
	node.spotlightCount = 0;
    }
    /**
     * Clearing must come first. Re-applying bit 32 increments spotlightCount along the ancestor
     * chain, so two runs without a clear would double the counts.
     */
    void refreshHighlights() {
	this.clearAllFlags();
	Link dropHighlight = this.starTree.getDropHighlight();
	if(null != dropHighlight) {
	    this.markLink(dropHighlight);
	}
	for(Enumeration en = this.starTree.getSpotlightedNodes(); en.hasMoreElements();) {
	    this.spotlight(en.nextElement());
	}
	for(Enumeration en = this.starTree.getSelectedNodes(); en.hasMoreElements();) {
	    this.highlight(en.nextElement());
	}
    }

    /**
     * Bit 32 also adds one to spotlightCount on the node and on each ancestor up to the root. This
     * lets isRemovable refuse any node that has a spotlighted descendant.
     */
    void setNodeFlag(LayoutNode node, int flag) {
	node.flags |= flag;
	if (flag ==  Painter.NODE_SPOTLIGHTED) {
	    LayoutNode a = node;
	    while(a != null) {
		a.spotlightCount += 1;
		a = a.parent;
	    }
	}
	this.renderer.queueForRepaint(node);
    }

    void clearNodeFlag(LayoutNode node, int flag) {
	node.flags &= ~flag;
	// Decrements along the same chain that setNodeFlag incremented, so each clear pairs with an
	// earlier set of the spotlight flag on this node.
	if (flag == Painter.NODE_SPOTLIGHTED) {
	    LayoutNode a = node;
	    while (a != null) {
		a.spotlightCount -= 1;
		a = a.parent;
	    }
	}
        this.renderer.queueForRepaint(node);
    }

    void clearFlag(Object o, int flag) {
	Link link = this.treeModel.getLink(o);
	if(null == link) return;
	LayoutNode node = flag == Painter.NODE_SPOTLIGHTED ? loadNode(link) : this.nodeMap.get(link);
	if(null != node) {
	    clearNodeFlag(node, flag);
	}
    }

    boolean removeNode(LayoutNode node) {
	if(this.isRemovable(node)) {
	    // Only the parent's slot is emptied; hasChildSlots tells a later loadChildren to build the
	    // node again, and the client is told of the unload.
	    node.parent.children[node.indexInParent] = null;
	    node.parent.hasChildSlots = true;
	    if(null != client) client.unloadingNode(node.link);
	    return true;
	}
	return false;
    }
    void unloadChildren(LayoutNode node) {
	LayoutNode[] children = node.children;
	for (int i = 0, l = children.length; i < l; i++) {
	    LayoutNode child = children[i];
	    if(child != null) {
		// Each loaded child is passed to removeTree and its slot emptied; hasChildSlots is then
		// set so the next loadChildren creates them again.
		this.nodeMap.removeTree(child);
		children[i] = null;
	    }
	}
	node.hasChildSlots = true;
    }
    void markPathInUse(LayoutNode node) {
	// A node already in the registry returns at once; otherwise the node and each ancestor up to
	// the root are touched.
	if(this.nodeMap.contains(node)) return;
	LayoutNode curExp = node;
	while (null != curExp) {
	    this.nodeMap.touch(curExp);
	    curExp = curExp.parent;
	}
    }
    void markInUse(LayoutNode node) {
	this.nodeMap.touch(node);
    }
    /**
     * Never the root, never a collapsed node, and never a node that carries a flagMask bit. Also
     * never a node being moved by a NodeMoveAnimation (animating), or one with a spotlighted
     * descendant (spotlightCount > 0).
     */
    boolean isRemovable(LayoutNode node) {
	if(node.parent == null) return false;
	if(!node.childrenVisible) return false;
	return (node.flags & RenderContext.flagMask) == 0 && !node.animating && node.spotlightCount == 0;
    }

    void refreshParent(TreeModelEvent e) {
	LayoutNode node = this.findNode(this.getLinkOf(e.getTreePath().getParentPath() == null ?
					       null : e.getTreePath().getParentPath().getLastPathComponent(),
					       e.getTreePath().getLastPathComponent()
					       ));
	if(node != null) {
	    this.rebuildChildren(node);
	    // The node at the view centre is found before the layout is invalidated, then relayoutNode
	    // lays out around it. Highlights are refreshed even when the event's node is not loaded.
	    LayoutNode center = this.renderer.findNodeAt(this.starTree.getWidth()/2, this.starTree.getHeight()/2);
	    this.renderer.invalidateLayout();
	    this.renderer.relayoutNode(center);
	}
	this.refreshHighlights();
    }

    void updateLinkLengths(TreeModelEvent e) {
	Object p = e.getTreePath().getLastPathComponent();
	int[] indices = e.getChildIndices();
	boolean needsRelayout = false;
	// Each changed child updates flags and repaints, but invalidateLayout runs at most once after
	// the loop: three children with one new link length give one invalidation. cachedExtent holds
	// the last length seen.
	for(int i : indices) {
	    Link pLink = getChildLinkAt(p,i);
	    LayoutNode pNode = this.nodeMap.get(pLink);
	    if(pNode != null) {
		this.updateNodeFlags(pNode);
		this.renderer.queueForRepaint(pNode);
		LinkData pData = pLink.getLinkData();
		if(null != pData) {
		    double pLength = pData.getLinkLength();
		    if(pLength != pNode.cachedExtent) {
			pNode.cachedExtent = pLength;
			needsRelayout = true;
		    }
		}
	    }
	}
	if(needsRelayout) this.renderer.invalidateLayout();
    }

    void onNodesRemoved(TreeModelEvent e) {
	this.refreshParent(e);
    }
    void onNodesInserted(TreeModelEvent e) {
	this.refreshParent(e);
    }

    double getDistanceFromCenter(Link target) {
        LayoutNode node = this.nodeMap.get(target);
        if (null == node) {
            return Double.POSITIVE_INFINITY;
        }
        return this.renderer.nodeDistanceFromCenter(node);
    }
    double getLinkDistance(Link first, Link second) {
        LayoutNode firstNode = this.nodeMap.get(first);
        LayoutNode secondNode = this.nodeMap.get(second);
        // Two unloaded links give NaN, one unloaded link gives positive infinity, and two loaded
        // links ask the renderer.
        if(null == firstNode && null == secondNode) {
            return Double.NaN;
        } else if(null == firstNode || null == secondNode) {
            return Double.POSITIVE_INFINITY;
        } else {
            return this.renderer.pairDistance(firstNode, secondNode);
        }
    }
    double getNodeSize(Link target) {
        LayoutNode node = this.nodeMap.get(target);
        if (null == node) {
            return 0;
        }
        return this.renderer.nodeSize(node);
    }

    void markAllUnused() {
	this.nodeMap.reset();
    }
    LayoutNode createNode(Link link, LayoutNode parent) { 
	if(null != client) {
	    client.loadingNode(link);
	}
	// An unlicensed StarTree gives every new node zero children, so nothing below it can be
	// loaded.
	int childCount= this.starTree.licensed ? getChildCount(link) : 0;
	LayoutNode p = new LayoutNode(link, parent, childCount);
        this.nodeMap.put(p);
	// initialize cache 
	LinkData pData = p.link.getLinkData();
	if (null != pData) {
	    p.cachedExtent = pData.getLinkLength();
	}
	this.updateNodeFlags(p);
	return p;
    }
    void loadRoot() {
	this.rootNode = this.createNode(this.getRootLink(), null);
	this.refreshHighlights();
    }
    Animator startExpansion(Object parentObject,  // Object representing the parent
				   int[] childIndices) { // indices of the children under node to add
	Link pLink = this.treeModel.getLink(parentObject);
        LayoutNode node = this.nodeMap.get(pLink);
	ExpandAnimation expandAnimationResult = null; // the value to return
	if(null != node) {
	    // Children are rebuilt before the expansion check, so ExpandAnimation receives the new
	    // child array with every slot empty. Highlights are refreshed in every case, after any
	    // rebuild.
	    this.rebuildChildren(node);
	    if(this.renderer.isNodeExpanded(node)) {
		LayoutNode center = this.renderer.findNodeAt(this.starTree.getWidth()/2, this.starTree.getHeight()/2);
		expandAnimationResult = new ExpandAnimation(this,
							    this.renderer,
							    node,
							    center,
							    this.adjustIndices(node,childIndices),
							    true);
	    } else {
		this.renderer.invalidateLayout();
		this.moveRootToCenter();
	    }
	}
	this.refreshHighlights();
	return expandAnimationResult;
    }
    Animator insertNodes(TreeModelEvent e) {
	return this.startExpansion(e.getTreePath().getLastPathComponent(),
				   e.getChildIndices());
    }
    long getNodeCount() {
	return this.nodeMap.size();
    }
    int getChildCount(Link pLink) {
	return this.treeModel.getChildCount(pLink.getLinkChild());
    }
    void updateNodeFlags(LayoutNode pNode) {
	// Root and leaf flags are recomputed from the node's parent and child count after clearing the
	// bits in 5; the selected flag is added when the tree reports the link's child selected.
	int flags = pNode.flags & ~5;
	if(null == pNode.parent) flags |= Painter.NODE_ROOT;
	if(0 == pNode.children.length) flags |= Painter.NODE_LEAF;
	if(this.starTree.isSelected(pNode.link.getLinkChild())) flags |= Painter.NODE_SELECTED;
	pNode.flags = flags;
    }
    boolean drawsCrossLinks() {
	return false;
    }
    int[] adjustIndices(LayoutNode node, int[] candidates) {
	return candidates;
    }
    Link getLinkAt(int x, int y) {
	LayoutNode n = this.renderer.findNodeAt(x,y);
	return n == null ? null : n.link;
    }
    Link getChildLinkAt(Object pParent, int index) {
	return this.treeModel.getChildLink(pParent, index);
    }
    Link getLinkOf(Object pParent, Object pChild) {
	return this.treeModel.getLink(pChild);
    }
    Link getRootLink() {
	Object root = this.treeModel.getRoot();
	return this.treeModel.getLink(root);
    }
    Link getParentLink(Link link) {
	Object p = link.getLinkParent();
	if(null == p) return null;
	return this.treeModel.getLink(p);
    }
    LayoutNode findNode(Link link) {
	return this.nodeMap.get(link);
    }
    LayoutNode findNodeOrAncestor(Link link) {
	LayoutNode node = this.nodeMap.get(link);
	// Climbs parent links until one is loaded; null when the climb passes the root without finding
	// a loaded node.
	while(node == null) {
	    link = this.getParentLink(link);
	    if(null == link) return null;
	    node = this.nodeMap.get(link);
	}
	return node;
    }
    LayoutNode getRootNode() {
	return this.rootNode;
    }
    LayoutNode loadNode(Link link) {
	// Recursion climbs the parent chain until a loaded node is found, and each level on the way
	// back loads all siblings of the next node, so the depth equals the number of unloaded
	// ancestors. The root has no parent link, so only loadRoot loads it; before that every call
	// returns null. null also comes back when the parent has no matching child, as with an
	// unlicensed parent that has zero children.
	LayoutNode node = this.findNode(link);
	if(null != node) return node;  // node is already loaded
	// node has either never been loaded or has been unloaded.  Time to load it...
	Link pLink = this.getParentLink(link);  // get the parent
	if(null == pLink) return null;   // no parent link, so can't load here.
	LayoutNode parentNode = this.loadNode(pLink);  // load the parent
	if(null != parentNode) {  // we have loaded a parent
	    this.markInUse(parentNode);  // mark the parent in use
	    this.loadChildren(parentNode);  // load its children
	    return this.findNode(link);  // re-pick up the target
	} else {
	    return null;
	}
    }
    void loadChildren(LayoutNode node) {
	LayoutNode[] children = node.children;
	int childCount = children.length;
	// hasChildSlots marks an array that may have empty slots. It is cleared first; each missing
	// child is then created with its index and every child is touched, while a full array only has
	// its children touched to keep them recently used.
	if(node.hasChildSlots) {
	    node.hasChildSlots = false;
	    if(0 >= childCount) {
		return;  // no children
	    }
	    Link pLink = node.link;
	    for(int i = 0; i < childCount; i++) {
		LayoutNode pChild = children[i];
		if(pChild == null) {
		    pChild = this.createNode(this.getChildLinkAt(pLink.getLinkChild(),i),
                                             node);
                    pChild.indexInParent = i;
                    children[i] = pChild;
		}
		this.nodeMap.touch(pChild);
	    }
	} else for(int i = 0; i < childCount; i++) {
	    this.nodeMap.touch(children[i]);
	}
    }
    boolean isClone(LayoutNode node) {
	return false;
    }

    boolean isExpanded(Link link) {
	LayoutNode node = this.findNode(link);
	// A link with no loaded node counts as expanded.
	return node == null ? true : node.childrenVisible;
    }

    void init(StarTree tree, LayoutEngine layout) {
	this.starTree = tree;
	this.treeModel = tree.getTree();
	this.client = tree.getClient();
	this.renderer = new NodeRenderer(this, layout);
        // init must run before any other method, as renderer and nodeMap are null until here.
        this.nodeMap = new LruNodeCache(this, 5003, 3000);
    }
}
