package com.taltarix.st;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

final class NodeRenderer {
	private ArcGeometry arcBuffer;
	private Rectangle bounds;
	// Clears the draw flags 0x40, 0x80 and 0x200
	private static int flagMask = -705;
	private Vector2 position;
	private boolean crossLinksEnabled;
	private Vector crossLinkNodes;
	private boolean collectingCrossLinkNodes = false;
	private Vector dirtyNodes;
	/**
	 * Nodes whose layoutVersionSeen differs need their parent's children arranged again before
	 * use.
	 */
	private long layoutVersion;
	/**
	 * A node counts as visible in the current pass only when its visitStamp equals this value;
	 * incrementing it invalidates every node at once.
	 */
	private long visitStamp;
	private boolean fromCache;
	private Painter painter;
	private LayoutNode currentNode;

	private LayoutNode sentinelNode;
	private LayoutEngine layout;
	private RenderContext model;

	void placeNode(LayoutNode nodeInfo,double x,double y,double maxDistance,Vector2 pos) {
		layout.placeNode(nodeInfo.layoutState,x,y,maxDistance,pos);
	}

	double layoutSize() {
		return layout.getLayoutSize();
	}

	double measureDistance(LayoutNode nodeInfo,double x,double y) {
		return layout.measureDistance(nodeInfo.layoutState,x,y);
	}

	void locateNode(double x1,double y1,double x2,double y2,double t,Vector2 pos) {
		layout.locateNode(x1,y1,x2,y2,t,pos);
	}

	LayoutNode pickNodeInArea(int fromX,int fromY,int toX,int toY,Vector2 pos) {
		LayoutNode node;

		// The node under the point is found by walking from the current node along the layout's
		// path iterator.
		node = findNodeAt(fromX,fromY);
		layout.pickNodeAt(node.layoutState,fromX,fromY,toX,toY,pos);
		return node;
	}

	double visibleDistance(LayoutNode first,double x,double y) {
		if(first.visitStamp != visitStamp)
			return Double.POSITIVE_INFINITY;
		return layout.measureVisible(first.layoutState,x,y);
	}

	double pairDistance(LayoutNode first,LayoutNode second) {
		boolean firstVisible;
		boolean secondVisible;

		firstVisible = first.visitStamp == visitStamp;
		secondVisible = second.visitStamp == visitStamp;

		if(firstVisible && secondVisible) { 
			// Both visible
			return layout.distanceBetween(first.layoutState,second.layoutState);
		} else {
			// NaN when neither node is visible, infinity when exactly one is, so callers can tell
			// the two cases apart.
			if(!firstVisible && !secondVisible)
				// Neither visible
				return Double.NaN;
			else {
				// One is visible
				return Double.POSITIVE_INFINITY;
			}
		}
	}

	double nodeRadius(LayoutNode node) {
		if(node.visitStamp == visitStamp)
			return layout.radiusOf(node.layoutState);
		return Double.POSITIVE_INFINITY;
	}

	double nodeDistanceFromCenter(LayoutNode node) {
		if(node.visitStamp == visitStamp)
			return layout.distanceFromCenter(node.layoutState);
		return Double.POSITIVE_INFINITY;
	}

	double nodeSize(LayoutNode nodeInfo) {
		if(nodeInfo.visitStamp == visitStamp) {
			return layout.sizeOf(nodeInfo.layoutState);
		}
		// Unlike width and height, size falls back to 0, not infinity, for a node outside the
		// current pass.
		return 0;
	}

	boolean isNodeExpanded(LayoutNode nodeInfo) {
		return nodeInfo.visitStamp == visitStamp && layout.isExpanded(nodeInfo.layoutState);
	}

	void drawLink(LayoutNode parent,LayoutNode child,Link link) {
		if(parent.visitStamp != visitStamp || child.visitStamp != visitStamp)
			return;
		drawLinkSegment(parent,child,link,Painter.LINK_CROSS_LINK);
	}
	void setScale(double f) {
		layout.setScale(f);
		invalidateLayout();
	}
	double getViewScale() {
		return layout.getScale();
	}
	boolean isVisible(LayoutNode node) {
		return node.visitStamp == visitStamp;
	}

	private LayoutNode findVisibleAncestor(LayoutNode node) {
		LayoutNode walk = node;
		while(walk != null && walk.visitStamp != visitStamp) {
			walk = walk.parent;
		}
		// Nodes with no visible ancestor are drawn at the sentinel.
		return walk == null ? sentinelNode : walk;
	}

	private void computePosition(LayoutNode node) {
		layout.positionOf(node.layoutState,position);
	}

	boolean getNodePoint(LayoutNode node,Point point) {
		boolean visible;
		Vector2 pos;
		LayoutNode ancestor;

		pos = new Vector2();
		visible = node.visitStamp == visitStamp;
		// Use the nearest visible ancestor if the node is not visible
		ancestor = visible ? node : findVisibleAncestor(node);
		// Guards against a null sentinel before one has been created.
		ancestor = ancestor == null ? currentNode : ancestor;
		layout.positionOf(ancestor.layoutState,pos);

		point.x = (int)pos.x;
		point.y = (int)pos.y;
		return visible;
	}

	void getNodePosition(LayoutNode node,Vector2 pos) {
		computePosition(node);
		pos.x = position.x;
		pos.y = position.y;
	}

	boolean getNodeBounds(LayoutNode node,Rectangle boundRect) {
		boolean bounded;

		bounded = node.visitStamp == visitStamp;
		if(bounded) {
			layout.boundsOf(node.layoutState,boundRect);
		} else {
			computePosition(findVisibleAncestor(node));
			boundRect.x = (int)position.x;
			boundRect.y = (int)position.y;
			boundRect.width = boundRect.height = 0;
		}
		return bounded;
	}

	LayoutNode findNodeAt(int x,int y) {
		LayoutNode node;
		int i;
		int length;
		int count;
		LayoutNode[] endNodes;
		NodePathIterator followBack;

		node = currentNode;
		followBack = layout.pathIterator(x,y,currentNode);
		while(!followBack.done()) {
			length = node.children.length;
			count = 0;
			// Slots of hidden or null children stay null, so the iterator sees the same indices as
			// node.children.
			endNodes = length == 0 ? LayoutNode.EMPTY_CHILDREN : new LayoutNode[length];
			for(i = 0;i < length;i++) {
				// Only visible children are passed on
				if(node.children[i] != null && node.children[i].visitStamp == visitStamp) {
					endNodes[i] = node.children[i];
					count++;
				}
			}
			// Without any visible child the shared empty array is passed instead of an all-null
			// one.
			if(count == 0)
				endNodes = LayoutNode.EMPTY_CHILDREN;
			// Go deeper
			node = followBack.next(endNodes);
		}
		return node;
	}

	private void drawLinkSegment(LayoutNode parent,LayoutNode child,Link link,int linkFlags) {
		int px; // parent x 
		int py; // parent y
		int cx; // child x
		int cy; // child y

		computePosition(parent);
		px = (int)position.x;
		py = (int)position.y;
		computePosition(child);
		cx = (int)position.x;
		cy = (int)position.y;

		// Falls back to a straight line when the painter declines an arc or the layout has no arc
		// for this pair.
		if(painter.shouldDrawArc(px,py,cx,cy,link,linkFlags)) {
			if(layout.arcBetween(parent.layoutState,child.layoutState,arcBuffer)) {
				painter.doArc((int)arcBuffer.x,(int)arcBuffer.y,(int)arcBuffer.width,(int)arcBuffer.height,arcBuffer.startAngle,arcBuffer.arcAngle,link,linkFlags);
				return;
			}
		}

		painter.doLine(px,py,cx,cy,link,linkFlags);
	}

	private void drawEdge(LayoutNode parent, LayoutNode child) {
		drawLinkSegment(parent,child,child.link,0);
	}

	// Draws a node together with its bounds
	private void drawNodeBox(LayoutNode node) {
		Rectangle boundRect;

		boundRect = bounds;
		layout.boundsOf(node.layoutState,boundRect);

		computePosition(node);
		int px = (int)position.x;
		int py = (int)position.y;
		// Half extents, so the centre passed to the painter is the rectangle's midpoint.
		int w = boundRect.width/2;
		int h = boundRect.height/2;

		painter.doNode(node.link,px,py,boundRect.x+w,boundRect.y+h,w,h,node.flags);
	}

	// Updates the draw flags of the node and draws it.
	private void drawNode(LayoutNode node) {
		node.flags &= flagMask;
		// Flag 0x80 marks a node with active children that are collapsed or hidden.
		if(node.spotlightCount > 0 && node.children.length > 0 && (!layout.isExpanded(node.layoutState) || !node.childrenVisible)) {
			// Node has children that are not shown
			node.flags |= Painter.NODE_SPOTLIGHTED_CHILDREN;
		}
		if(model.isClone(node)) {
			node.flags |= Painter.NODE_CLONE;
		}
		
		if(layout.isBoxed(node.layoutState)) {
			node.flags |= Painter.NODE_PAINTABLE;
			drawNodeBox(node);
		} else {
			drawNodeSimple(node);
		}
	}

	private void drawNodeSimple(LayoutNode node) {
		computePosition(node);
		int px = (int)position.x;
		int py = (int)position.y;

		painter.doNode(node.link,px,py,px,py,0,0,node.flags);
	}

	private void drawSentinel(LayoutNode node) {
		computePosition(node);
		sentinelNode.flags &= flagMask;

		int px = (int)position.x;
		int py = (int)position.y;

		painter.doNode(sentinelNode.link,px,py,px,py,0,0,sentinelNode.flags);
	}

	// Draws the visible tree starting at the current node.
	private void paintRoot() {
		updateChildren(currentNode);

		if(!fromCache)
			drawNode(currentNode);

		// When not painting from the cache, the sentinel is drawn at the parent when it was not
		// reached in this pass.
		if(!fromCache && sentinelNode.visitStamp != visitStamp) {
			// Draw the sentinel at the current node's parent
			layout.visitEdge(currentNode.parent.layoutState,currentNode.layoutState);
			drawSentinel(currentNode.parent);
		}
	}

	void paint(Painter painter,Graphics g,boolean drawImmediately,boolean fromCache) {
		int i;
		int length;
		LayoutNode node;

		this.painter = painter;
		this.fromCache = fromCache;
		painter.startPaint(g,drawImmediately,fromCache);
		paintRoot();

		// Refresh any dirty nodes
		if(fromCache) {
			// When painting from the cache, cached nodes only get their flags updated; the rest are
			// redrawn.
			for(length = dirtyNodes.size(),i = 0;i < length;++i) {
				node = (LayoutNode)dirtyNodes.elementAt(i);
				if(painter.isCached(node.link)) {
					painter.nodeFlagsChanged(node.link,node.flags);
				} else { 
					drawNodeSimple(node);
				}
			}

		}
		// The dirty list is emptied on every paint, from the cache or not.
		dirtyNodes.removeAllElements();

		painter.finishPaint();
		this.painter = null;
	}
	// Paint after some changes.
	void queueForRepaint(LayoutNode node) {
		// Only nodes reached in the current pass, or the sentinel, are queued; others are not
		// drawn anyway.
		if(node.visitStamp == visitStamp || node == sentinelNode) {
			dirtyNodes.addElement(node);
		}
	}

	private void updateChildren(LayoutNode node) {
		LayoutNode child;
		LayoutNode[] children;

		if(!node.childrenVisible)
			return;

		children = node.children;
		// Update children also
		for(int i = children.length-1;i >= 0;i--) {
			child = children[i];
			if(child != null && child.visitStamp == visitStamp && layout.isChildOf(node.layoutState,child.layoutState)) {
				// Regular link
				drawEdge(node,child);

				updateChildren(child);

				if(!fromCache)
					drawNode(child);
			}
		}

		if(crossLinksEnabled)
			if(node.hasCrossLinks) {
				if(model.showsCrossLinks(node))
					model.drawCrossLinks(node);
			}

	}

	/**<p>
	Lays out and draws the tree breadth first from the specified node.
	@param rootNode the node to start from.
	@param painter the painter.
	@param g the graphics to draw on.
	@param timeLimit the time in milliseconds after which drawing stops; 0 for no limit.
	*/
	private void animate(LayoutNode rootNode,Painter painter,Graphics g,int timeLimit) {
		LayoutNode node;
		LayoutNode[] relatives;
		LayoutNode parent;
		LayoutNode child;
		boolean limit = timeLimit != 0;
		int i;
		CircularList queue;
		long stop = System.currentTimeMillis()+timeLimit;
		int length;

		// With cross links enabled, a first layout pass only gathers the nodes that show cross
		// links; their cross links are drawn before the tree.
		if(crossLinksEnabled) {
			// Lay out once to gather the nodes that show cross links
			collectingCrossLinkNodes = true;
			finishLayout(rootNode);
			collectingCrossLinkNodes = false;
		}
		this.painter = painter;
		painter.startPaint(g,true,false);
		if(crossLinksEnabled) {
			for(i = crossLinkNodes.size()-1;i >= 0;--i) {
				model.drawCrossLinks((LayoutNode)crossLinkNodes.elementAt(i));
			}
		}

		// A new stamp starts the pass, so every node counts as unvisited until reached from the
		// queue.
		++visitStamp;
		currentNode = rootNode;
		currentNode.visitStamp = visitStamp;
		model.markAllUnused();
		model.markPathInUse(rootNode);
		queue = new CircularList();
		queue.push(rootNode);
		while(!queue.isEmpty()) {
			node = (LayoutNode)queue.pop();
			parent = node.parent;
			// Walks upward as well as down: a parent not yet reached is relaid out and queued
			// again if it moved.
			if(parent != null && parent.visitStamp != visitStamp) {
				// Draw first parent edge
				if(relayoutEdge(parent,node)) {
					// Parent moved
					queue.push(parent);
				}
				drawEdge(parent,node);
			}
			if(node.childrenVisible) {
				relatives = node.children;
				length = relatives.length;
				model.loadChildren(node);
				for(i = length-1;i >= 0;--i) {
					child = relatives[i];
					if(child.visitStamp != visitStamp) {
						if(relayoutChild(node,child)) {
							queue.push(child);
						}
						drawEdge(node,child);
					}
				}
			}
			drawNode(node);
			// With a time limit the pass stops after the first node past the deadline and leaves
			// the rest unvisited.
			if(limit && System.currentTimeMillis() > stop)
				break;
		}
		dirtyNodes.removeAllElements();

		painter.finishPaint();
		this.painter = null;
	}

	void animateFrom(LayoutNode node,Painter painter,Graphics g,int timedLimit) {

		prepareLayout(node);
		// Ancestors are rearranged only when the layout version changed since this node last saw
		// it.
		if(node.layoutVersionSeen != layoutVersion) {
			refreshAncestors(node);
		}

		layout.markForLayout(node.layoutState);
		animate(node,painter,g,timedLimit);
	}

	/**
	 Relayout the specified node and its children.
	 @param node the node to relayout.
	 */
	void relayoutNode(LayoutNode node) {
		prepareLayout(node);
		if(node.layoutVersionSeen != layoutVersion) {
			refreshAncestors(node);
		}
		layout.markForLayout(node.layoutState);
		// Relayout
		finishLayout(node);
	}

	void placeNodeAt(int fromX,int fromY,int toX,int toY) {
		LayoutNode node = findNodeAt(fromX,fromY);

		prepareLayout(node);
		layout.placeNodeAt(node.layoutState,fromX,fromY,toX,toY);
		// Relayout
		finishLayout(node);
	}

	private void prepareLayout(LayoutNode node) {
		model.markAllUnused();
		model.markPathInUse(node);
	}

	private void finishLayout(LayoutNode node) {
		// Relayout
		++visitStamp;
		currentNode = node;
		node.visitStamp = visitStamp;
		crossLinkNodes.removeAllElements();
		// Enqueue for cross-link drawing
		enqueueNode(node);

		// Relayout siblings
		relayoutSiblings(node);
		// Relayout descendants
		relayoutSubtree(node);
	}

	void invalidateLayout() {
		// Any node whose layoutVersionSeen differs is rearranged lazily the next time it is laid
		// out.
		++layoutVersion;
	}

	/**
	 Moves the node to the screen point (x, y) and draws the result.
	 @param node the node to relayout.
	 @param x the screen x to move the node to.
	 @param y the screen y to move the node to.
	 @param painter the painter.
	 @param g the graphics to draw on.
	 @param timeLimit the time limit for drawing; 0 for no limit.
	 @return the time taken in milliseconds.
	 */
	int animate(LayoutNode node,double x,double y,Painter painter,Graphics g,int timeLimit) {
		long time = System.currentTimeMillis();

		if(node.layoutVersionSeen != layoutVersion) {
			refreshAncestors(node);
		}
		layout.moveNode(node.layoutState,x,y);
		animate(node,painter,g,timeLimit);
		// Elapsed time includes the drawing done in animate.
		return (int)(System.currentTimeMillis()-time);
	}

	void enqueueNode(LayoutNode node) {
		if(collectingCrossLinkNodes && model.showsCrossLinks(node)) {
			crossLinkNodes.addElement(node);
		}
	}

	void moveNode(LayoutNode node,double x,double y) {
		prepareLayout(node);
		if(node.layoutVersionSeen != layoutVersion) {
			refreshAncestors(node);
		}
		layout.moveNode(node.layoutState,x,y);
		finishLayout(node);
	}

	private void refreshAncestors(LayoutNode node) {
		if(node.layoutVersionSeen == layoutVersion) {
			return;
		}
		// Reaching the root rebuilds the sentinel, which takes the root's place as the topmost
		// layout node.
		if(node.parent == null) {
			createSentinel();
		} else {
			// Ancestors are refreshed top down, so each parent is arranged before its children.
			refreshAncestors(node.parent);
			layoutChildren(node.parent);
		}
	}

	private void relayoutSiblings(LayoutNode node) {
		LayoutNode sibling;
		LayoutNode[] children;
		LayoutNode parent;
		int length;
		int i;
		boolean moved;

		// Relayout the parent's edge.
		parent = node.parent;
		if(parent == null) {
			// root of relayout
		} else {
			moved = relayoutEdge(parent,node);
			// Go through all the parent's children (other than node)
			children = parent.children;
			length = parent.children.length;
			model.loadChildren(parent);
			for(i = 0;i < length;i++) {
				// The node itself was already relaid out by the caller.
				if(i == node.indexInParent)
					// Don't process node
					continue;
				sibling = children[i];
				if(relayoutChild(parent,sibling)) {
					relayoutSubtree(sibling);
				}
			}

			// Continue with the parent if it moved
			if(moved)
				relayoutSiblings(parent);
		}
	}

	private boolean relayoutEdge(LayoutNode parent, LayoutNode node) {
		parent.visitStamp = visitStamp;
		currentNode = parent;
		boolean wasMoved = layout.visitEdge(parent.layoutState,node.layoutState);
		enqueueNode(parent);
		return wasMoved;
	}

	private boolean relayoutChild(LayoutNode parent,LayoutNode child) {
		// A stale child makes the whole sibling group be arranged again first.
		if(child.layoutVersionSeen != layoutVersion) {
			layoutChildren(parent);
		}
		child.visitStamp = visitStamp;
		boolean wasMoved = layout.relayoutChild(parent.layoutState,child.layoutState);
		enqueueNode(child);
		return wasMoved;
	}

	private void relayoutSubtree(LayoutNode node) {
		LayoutNode child;
		LayoutNode[] children;
		int length;

		if(!node.childrenVisible)
			return;
		children = node.children;
		length = children.length;
		model.loadChildren(node);
		for(int i = 0;i < length;i++) {
			child = children[i];
			// Descends only into children the layout reports as moved.
			if(relayoutChild(node,child)) {
				relayoutSubtree(child);
			}
		}
	}


	private void layoutChildren(LayoutNode nodeInfo) {
		LayoutNode child;
		double scale;
		boolean useLinkLength;
		LayoutNode[] nodes;
		int length;
		boolean fixedSize;

		nodes = nodeInfo.children;
		length = nodes.length;
		if(length == 0)
			return;

		// This does not set the visitStamp.
		model.loadChildren(nodeInfo);
		useLinkLength = model.usesCustomLinkLength();
		fixedSize = nodeInfo.fixedSize;
		scale = nodeInfo.scale;

		for(int i = 0;i < length;i++) {
			child = nodes[i];
			// Children inherit the parent's scale unless the parent has a fixed size.
			if(!nodeInfo.fixedSize)
				child.scale = scale;
			child.layoutVersionSeen = layoutVersion;
		}

		layout.arrangeChildren(nodeInfo,nodes,fixedSize,useLinkLength);
	}

	private void createSentinel() {
		sentinelNode = model.getRootNode();
		sentinelNode.layoutState = layout.createSentinelNode(sentinelNode.layoutState,sentinelNode.childTotal);
		sentinelNode.layoutVersionSeen = layoutVersion;
	}
	void setLayout(LayoutEngine layout) {
		this.layout = layout;
		invalidateLayout();
	}

	NodeRenderer(RenderContext model,LayoutEngine layout) {
		position = new Vector2();
		bounds = new Rectangle();
		arcBuffer = new ArcGeometry();

		this.model = model;
		this.layout = layout;
		sentinelNode = null;
		currentNode = null;

		// Both counters start at 1 while new LayoutNodes start at 0, so fresh nodes read as
		// unvisited and stale.
		visitStamp = 1;
		layoutVersion = 1;
		dirtyNodes = new Vector();
		crossLinkNodes = new Vector();
		crossLinksEnabled = model.drawsCrossLinks();
	}

}
