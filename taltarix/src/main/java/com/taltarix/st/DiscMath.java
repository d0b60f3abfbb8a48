/*
 * Lays a tree out inside the unit disc and maps it onto a screen rectangle, with disc coordinates
 * in −1..1 stretched by half the width and height and disc y pointing up. Distances are 2·atanh of
 * a disc length, the Poincaré-disc hyperbolic measure, and points are moved with MobiusTransform.
 * arrangeChildren gives each child an angle, span and extents, and propagateDown places its layout
 * frame; relayoutChild then positions a child from its parent and visitEdge rebuilds a parent from
 * its child, each writing the node's screenPosition. Dragging goes through pickNodeAt, moveNode
 * and isWithinBounds, which refresh one node and the engine-wide circle state (direction, offset,
 * hyperDist, angle). updateCenter adjusts that state, and computeDistance, placeNode and
 * getLayoutSize read it. setSize and setScale recompute the screen scale, the boundSq and
 * clipRadius limits and the hyperbolic terms that every later call uses.
 */
package com.taltarix.st;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Object vertex parameters are cast straight to VertexState in every method except isChildOf and
 * createSentinelNode, so any other state type throws ClassCastException there; arrangeChildren and
 * createSentinelNode make new VertexState objects when needed.
 */
final 
class DiscMath
extends LayoutEngine
{
    /**
     * Multiplied by the scale in setScale to give edgeLength, the hyperbolic distance used for
     * child rings and outer extents.
     */
    private final static double DEFAULT_FACTOR  = .7;        //the layout factor.
    /**
     * Times the scale gives spacing, the least arc each child claims in arrangeChildren.
     */
    private final static double DEFAULT_GAP     = .25;
    /**
     * Times the scale gives padding, which is added to the children's half arc before span2 is
     * derived.
     */
    private final static double DEFAULT_PADDING = .1;
    /**
     * Just under pi/2. It caps child spans and each child's halfWedge in layoutChildren.
     */
    private final static double ANGLE_CAP       = 1.5079644737231006;
    private final static double HALF            = 0.5;
    /**
     * Squared disc-length ceiling: visitEdge returns false once a rebuilt parent reaches it, and
     * propagateDown pulls layout offsets back onto it along their own ray.
     */
    private final static double MAX_LENGTH_SQ   = 0.999984741210938d;

    /**
     * Squared radius that toDisk clamps every converted point to, and the inside test for
     * isExpanded, relayoutChild and isWithinBounds; the radius in the formula is max(scaleX,
     * scaleY).
     */
    private double boundSq;    	// = 1 - 2*eps + eps^2 (eps = 8/radius)
    /**
     * Squared radius past which boundsOf returns an empty box and isBoxed returns false; its
     * margin is four times that of boundSq.
     */
    private double clipRadius;  // = 1 - 2*eps + eps^2 (eps = 32/radius)
    /**
     * Hyperbolic distance, DEFAULT_FACTOR times the scale; sinTerm, cosTerm, each child's
     * outerExtent and the sentinel's extents come from it.
     */
    private double edgeLength;
    /**
     * Half the width and height: toScreen maps disc x to (x + 1)·scaleX and disc y to (1 −
     * y)·scaleY, so the unit circle fills the component and disc y grows upward.
     */
    private double scaleX;
    private double scaleY;
    /**
     * Radius of a circle centred at offset. setDirection and updateCenter both keep |offset|² = 1
     * + hyperDist², which makes that circle cross the unit circle at right angles.
     */
    private double hyperDist;
    /**
     * atan(hyperDist) or its supplement; for such a circle it is the half-angle, seen from the
     * disc centre, between offset's ray and each point where the circle meets the rim.
     */
    private double angle;
    private DiscVector offset;
    /**
     * direction turned by +angle and −angle gives the unit vectors to the shared circle's two rim
     * points; computeDistance rebuilds both, because updateCenter changes angle without touching
     * them.
     */
    private DiscVector rotPlus;
    private DiscVector rotMinus;
    /**
     * Unit ray of offset as last set by setDirection; updateCenter may move offset to the opposite
     * ray but leaves this unchanged.
     */
    private DiscVector direction;
    private double padding = DEFAULT_PADDING;
    /**
     * Read only by arrangeChildren when it turns a child's span into span1; setScale sets both
     * terms together.
     */
    private double sinTerm;
    private double cosTerm;
    /**
     * Spacing times the child's scale is d, the least arc each child gets in arrangeChildren.
     */
    private double spacing;
    /**
     * Floor for span2 in arrangeChildren before it is multiplied by maxScale; setScale sets it to
     * half the scale.
     */
    private double minGap;

    double
    radiusOf( Object vertexState )
    //------------------------------------------------------------------------------
    {
        // Euclidean length in the disc, between 0 and 1; distanceFromCenter returns the hyperbolic
        // counterpart.
        DiscVector position = ( (VertexState)vertexState ).position;
        return position.length();
    }

    double
    measureVisible( Object vertexState, double x, double y )
    //------------------------------------------------------------------------------
    {
        // Converts (x, y) to a clamped disc point, takes its difference from the node with
        // solveInverse, and returns 2·atanh of that length, the same measure distanceBetween gives
        // for two nodes.
        VertexState point = ( (VertexState)vertexState );
        DiscVector diff = new DiscVector();
        DiscVector position = point.position;
        DiscVector dest = new DiscVector();
        toDisk( x, y, dest );
        MobiusTransform.solveInverse( position.x, position.y, dest.x, dest.y, diff );
        return 2d * LayoutEngine.atanh( diff.length() );
    }

    double
    distanceBetween( Object leftState, Object rightState )
    //------------------------------------------------------------------------------
    {
        VertexState left  = ( (VertexState)leftState );
        VertexState right = ( (VertexState)rightState );
        DiscVector diff = new DiscVector();
        DiscVector leftPos = left.position;
        DiscVector rightPos = right.position;
        MobiusTransform.solveInverse( leftPos.x, leftPos.y, rightPos.x, rightPos.y, diff );
        return 2d * LayoutEngine.atanh( diff.length() );
    }

    double
    distanceFromCenter( Object vertex )
    //------------------------------------------------------------------------------
    {
        DiscVector position = ( (VertexState)vertex ).position;
        // Poincaré-disc distance from the centre: a node at radius 0.5 gives 2·atanh(0.5) ≈
        // 1.0986, and the value grows without bound toward the rim.
        return 2d * LayoutEngine.atanh( position.length() );
    }

    double
    sizeOf( Object vertex )
    //------------------------------------------------------------------------------
    {
        VertexState vertexState = ( (VertexState)vertex );
        DiscVector position = vertexState.position;
        // 1 − r², which is 1 at the centre and falls to 0 at the rim, e.g. 0.75 at radius 0.5.
        return 1d - position.lengthSquared();
    }

    /**
     * Halves the signed angle between two vectors and returns the share of the unit disc's area
     * that lies inside a circle orthogonal to the rim subtending that half-angle on each side at
     * the centre; a negative angle yields the complementary share. Worked: +π/2 gives half-angle
     * π/4, tan 1, area π/2 − 1 ≈ 0.5708 and a result ≈ 0.1817, while −π/2 gives ≈ 0.8183.
     */
    static double
    angleBetween( DiscVector left, DiscVector right )
    //------------------------------------------------------------------------------
    {
        double angle = DiscVector.signedAngle( left.x, left.y, right.x, right.y );
        double absAngle = Math.abs( angle ) * HALF;
        // area fraction for the half angle, mirrored for negative angles
        double tan = Math.tan( absAngle );
        // The terms are the unit-disc sector of half-angle a, plus the orthogonal circle's sector
        // (π − 2a)·tan²a/2, minus the kite of area tan a that joins both centres to the two
        // crossing points.
        double area = ( absAngle + ( ( ( HALF * Math.PI ) - absAngle ) * tan ) * tan )
            - tan;
        if ( angle < 0d )
        {
            area = 1d - area / Math.PI;
        }
        else
        {
            area /= Math.PI;
        }
        return area;
    }

    /**
     * Fits the circle through both node positions that meets the unit circle at right angles, i.e.
     * their geodesic arc, and fills arcGeometry with its start and extent in whole degrees and its
     * screen bounding square. Returns false and leaves arcGeometry untouched when the points are
     * nearly in line with the disc centre, when the circle's radius exceeds 16, or when the raw
     * end angles differ by under 0.2 rad.
     */
    boolean
    arcBetween( Object vertex1s, Object vertex2s, ArcGeometry arcGeometry )
    //------------------------------------------------------------------------------
    {
        VertexState state1 = (VertexState)vertex1s;
        VertexState state2 = (VertexState)vertex2s;
        DiscVector v1 = state1.position;
        DiscVector v2 = state2.position;
        double x1 = v1.x;
        double y1 = v1.y;
        double x2 = v2.x;
        double y2 = v2.y;
        double deltax = x1 - x2;
        double deltay = y1 - y2;
        // d is twice the cross product of the two positions; near zero, the points and the disc
        // centre are collinear and the geodesic is a straight segment with no finite circle.
        double d = 2d * ( ( y1 * x2 ) - ( x1 * y2 ) );
        if ( Math.abs( d ) < 0.00001 )
        {
            return false;
        }
        double ux = ( ( ( x1 + x2 ) * deltax ) + ( ( y1 + y2 ) * deltay ) );
        double u1 = 1d + ( x1 * x1 ) + ( y1 * y1 );
        // Solves 2c·v1 = 1 + |v1|² (the right-angle condition with the unit circle) and 2c·(v1 −
        // v2) = ux (the perpendicular bisector) for the centre c. Worked: v1 = (0.5, 0) and v2 =
        // (0, 0.5) give d = −0.5, ux = 0, u1 = 1.25, centre (1.25, 1.25) and radius √2.125 ≈
        // 1.4577, and |c|² = 3.125 = 1 + r².
        double centerx = ( u1 * deltay - ( ux * y1 ) ) / d;
        double centery = ( ( ux * x1 ) - ( u1 * deltax ) ) / d;
        deltax = x1 - centerx;
        deltay = y1 - centery;
        double radius = Math.sqrt( ( deltax * deltax ) + ( deltay * deltay ) );
        if ( radius > 16d )
        {
            return false;
        }
        // d < 0, as when v2 is counter-clockwise of v1 around the disc centre, swaps the two
        // degree values before arcAngle is taken.
        boolean inverted = d < 0d;
        double startAngle = Math.atan2( y1 - centery, x1 - centerx );
        double endAngle   = Math.atan2( y2 - centery, x2 - centerx );
        if ( Math.abs( startAngle - endAngle ) < 0.2 )
        {
            return false;
        }
        if ( startAngle < 0d )
        {
            startAngle += ( 2d * Math.PI );
        }
        if ( endAngle < 0d )
        {
            endAngle += ( 2d * Math.PI );
        }
        // Angles are in [0, 2π) by now, so adding 0.5 and truncating rounds to the nearest whole
        // degree, e.g. 4.1720 rad → 239.04° → 239.
        int startDegrees = (int) ( ( ( 180d / Math.PI ) * startAngle ) + 0.5d );
        int endDegrees = (int) ( ( ( 180d / Math.PI ) * endAngle ) + 0.5d );
        // recompute start/endAngle from the rounded degree measure
        startAngle = startDegrees / ( 180d / Math.PI );
        endAngle   = endDegrees   / ( 180d / Math.PI );
        // x3..y4 are where the rounded angles land on the fitted circle.
        double x3 = centerx + radius * Math.cos( startAngle );
        double y3 = centery + radius * Math.sin( startAngle );
        double x4 = centerx + radius * Math.cos( endAngle );
        double y4 = centery + radius * Math.sin( endAngle );
        // u1 is reused for the squared true chord v1–v2 and u2 is the squared rounded chord; the
        // square root of their ratio scales the radius, and the centre is moved using both chord
        // midpoints.
        u1 = ( ( (x1-x2) * (x1-x2) ) + ( (y1-y2) * (y1-y2) ) );
        double u2 = ( ( (x3-x4) * (x3-x4) ) + ( (y3-y4) * (y3-y4) ) );
        double factor = Math.sqrt( u1 / u2 );
        double newCenterX = ( ( ( ( x2 + x1 ) * HALF ) + ( factor * ( centerx - ( ( x2 + x1 ) * HALF ) ) )
            + ( ( x2 + x1 ) * HALF ) ) - ( ( ( x3 + x4 ) * HALF ) ) );
        double newCenterY = ( ( ( ( y2 + y1 ) * HALF ) + ( factor * ( centery - ( ( y2 + y1 ) * HALF ) ) )
            + ( ( y2 + y1 ) * HALF ) ) - ( ( ( y3 + y4 ) * HALF ) ) );
        double radius2 = factor * radius;
        if ( inverted )
        {
            int temp = startDegrees;
            startDegrees = endDegrees;
            endDegrees   = temp;
        }
        // Worked, continuing the example: start 239 and end 211 are swapped because d < 0, giving
        // startDegrees 211 and arcAngle 28; a negative difference such as 10 − 350 wraps to 20.
        int arcAngle = endDegrees - startDegrees;
        if ( arcAngle < 0 )
        {
            arcAngle += 360;
        }
        arcGeometry.startAngle = startDegrees;
        arcGeometry.arcAngle   = arcAngle;
        // Bounding square of the scaled circle, converted as toScreen does: left = (cx − r +
        // 1)·scaleX and top = (1 − (cy + r))·scaleY, since disc y is flipped.
        arcGeometry.width      = 2d * radius2 * scaleX;
        arcGeometry.height     = 2d * radius2 * scaleY;
        arcGeometry.x = ( newCenterX - radius2 + 1D ) * scaleX;
        arcGeometry.y = ( 1d - ( newCenterY + radius2 ) ) * scaleY;
        return true;
    }

    void
    getNodePoint( Object vertexState, Point p )
    //------------------------------------------------------------------------------
    {
        Vector2 screenPosition = ( (VertexState)vertexState ).screenPosition;
        // Truncates the screenPosition cached by the last toScreen for this node (from
        // isWithinBounds, visitEdge or relayoutChild); nothing is recomputed here.
        p.x = (int)screenPosition.x;
        p.y = (int)screenPosition.y;
    }

    void
    positionOf( Object vertexState, Vector2 dest )
    //------------------------------------------------------------------------------
    {
        Vector2 screenPosition = ( (VertexState)vertexState ).screenPosition;
        dest.x = screenPosition.x;
        dest.y = screenPosition.y;
    }

    boolean
    isChildOf( Object vertex1, Object vertex2 )
    //------------------------------------------------------------------------------
    {
        // Returns true for every pair without reading either argument.
        return true;
    }

    boolean
    isExpanded( Object vertexState )
    //------------------------------------------------------------------------------
    {
        VertexState vertex = ( (VertexState)vertexState );
        DiscVector position = vertex.position;
        // Strict test against boundSq, the same bound that toDisk clamps points to.
        return position.lengthSquared() < boundSq;
    }

    /**
     * Finds the screen point a drag toward (x, y) should reach. It is the node's own spot when
     * the angular weight is below maxDistance and the target scores under it. It is the target
     * itself when the target is beyond maxDistance or the weight. Otherwise it is the point found
     * by bisection where computeDistance meets maxDistance.
     */
    void
    placeNode( Object vertexState, double x, double y, double maxDistance, Vector2 dest )
    //------------------------------------------------------------------------------
    {
        VertexState vertex = ( (VertexState)vertexState );
        DiscVector position = vertex.position;
        DiscVector a = new DiscVector();
        toDisk( x, y, a );
        // Both scores come from the engine-wide circle state and not from this node alone:
        // angleWeight is getLayoutSize for the current angle, and computeDistance scores the
        // target against that state.
        double angleWeight = getLayoutSize();
        double distance = computeDistance( vertex, a );
        if ( angleWeight < maxDistance && distance < angleWeight )
        {
            toScreen( position.x, position.y, dest );
        }
        else if ( distance > maxDistance || distance > angleWeight )
        {
            dest.x = x;
            dest.y = y;
        }
        else
        {
            // binary search along the path from the node's position towards a
            // for the point at maxDistance
            DiscVector b = new DiscVector();
            double low = 0d;
            double high = 1d;
            double r = maxDistance;
            double epsilon = r * 0.01;
            int passes = 0;
            double d = Double.MAX_VALUE;
            // Stops once the score is within 1% of maxDistance or after at most 17 evaluations; d
            // starts at Double.MAX_VALUE, so the first test never ends the loop, and each pass
            // halves [low, high].
            while ( !( Math.abs( d - r ) < epsilon ) && !( passes++ > 16 ) )
            {
                double mid = HALF * ( low + high );
                interpolateVec( position, a, mid, b );
                d = computeDistance( vertex, b );
                // A score above maxDistance moves the lower end up, toward the target a; otherwise
                // the upper end comes down toward the node.
                if ( d > r )
                {
                    low = mid;
                }
                else
                {
                    high = mid;
                }
            }
            // b is the last midpoint tried, including when the pass limit ended the search.
            toScreen( b.x, b.y, dest );
        }
    }

    void
    locateNode( double ax, double ay, double bx, double by, double t, Vector2 dest )
    //------------------------------------------------------------------------------
    {
        // Both screen points go through toDisk, so each is clamped to boundSq before
        // interpolation.
        DiscVector a = new DiscVector();
        DiscVector b = new DiscVector();
        DiscVector ret = new DiscVector();
        toDisk( ax, ay, a );
        toDisk( bx, by, b );
        interpolateVec( a, b, t, ret );
        toScreen( ret.x, ret.y, dest );
    }

    /**
     * Moves from position1 toward position2 by the fraction strength of their 2·atanh distance:
     * the solveInverse difference, of length L, is rescaled to length tanh(strength·atanh L) and
     * mapped back with solveForward. Worked: L = 0.5 and strength 0.5 give distance 1.0986,
     * tanh(0.2747) ≈ 0.268 and scale ≈ 0.536.
     */
    private void
    interpolateVec( DiscVector position1, DiscVector position2, double strength, DiscVector dest )
    //------------------------------------------------------------------------------
    {
        double x0 = position1.x;
        double y0 = position1.y;
        MobiusTransform.solveInverse( x0, y0, position2.x, position2.y, dest );
        double length = dest.length();
        // Zero length means the points coincide; copying position2 here also keeps the scale step
        // from dividing by zero.
        if ( length == 0d )
        {
            dest.x = position2.x;
            dest.y = position2.y;
            return;
        }
        double distance = 2d * LayoutEngine.atanh( length );
        double scale = ( LayoutEngine.tanh( distance * HALF * strength ) / length );
        dest.x *= scale;
        dest.y *= scale;
        MobiusTransform.solveForward( x0, y0, dest.x, dest.y, dest );
    }

    /**
     * (toX, toY) is the target screen point. The node is moved toward it, and placeNode then
     * writes the node's new position.
     */
    boolean
    placeNodeAt( Object vertexState, double fromX, double fromY, double toX, double toY )
    //------------------------------------------------------------------------------
    {
        // pickNodeAt finds the screen point the node should reach; moveNode stores it as the
        // node's disc position, and its result is returned.
        Vector2 tmpV = new Vector2();
        pickNodeAt( vertexState, fromX, fromY, toX, toY, tmpV );
        return moveNode( vertexState, tmpV.x, tmpV.y );
    }

    void
    pickNodeAt( Object vertexState, double screenFromX, double screenFromY, double screenToX, double screenToY, Vector2 dest )
    //------------------------------------------------------------------------------
    {
        VertexState vertex = ( VertexState ) vertexState;
        DiscVector position = vertex.position;
        DiscVector from = new DiscVector();
        DiscVector to = new DiscVector();
        toDisk( screenFromX, screenFromY, from );
        toDisk( screenToX, screenToY, to );
        // Grabbing the node at its own position sends it straight to the target point.
        if ( from.equalsVector( position ) )
        {
            dest.x = screenToX;
            dest.y = screenToY;
        }
        else
        {
            // Otherwise the node is carried along with the grabbed point: trans1 relates its
            // layoutPosition to its position, trans2 is built from the from and to points with
            // trans1's offset, and the node's position is mapped through trans2.
            DiscVector newPosition = new DiscVector();
            DiscVector work = vertex.layoutPosition;
            MobiusTransform trans1 = MobiusTransform.fromPair( work.x, work.y,
                position.x, position.y );
            MobiusTransform trans2 = MobiusTransform.fromPairRotated( from.x,
                from.y, to.x, to.y, trans1.offsetX, trans1.offsetY );
            trans2.transformPointAt( position.x, position.y, newPosition );
            toScreen( newPosition.x, newPosition.y, dest );
        }
    }

    NodePathIterator
    pathIterator( double x, double y, LayoutNode start )
    //------------------------------------------------------------------------------
    {
        // The search gets the clamped disc point, not the screen one.
        DiscVector position = new DiscVector();
        toDisk( x, y, position );
        return new AngularNodeSearch( position, start );
    }

    boolean
    boundsOf( Object vertexState, Rectangle bounds )
    //------------------------------------------------------------------------------
    {
        VertexState vertex = ( (VertexState)vertexState );
        DiscVector position = vertex.position;
        // A node beyond clipRadius gets an empty box at its truncated screen point, and the method
        // returns false.
        if ( position.lengthSquared() > clipRadius )
        {
            Vector2 screenPosition = vertex.screenPosition;
            bounds.x = (int)screenPosition.x;
            bounds.y = (int)screenPosition.y;
            bounds.height = 0;
            bounds.width = 0;
            return false;
        }
        DiscVector originDirection = vertex.direction;
        DiscVector p1 = new DiscVector();
        DiscVector p2 = new DiscVector();
        DiscVector p3 = new DiscVector();
        DiscVector p4 = new DiscVector();
        // tanh(e/2) is the Euclidean radius at hyperbolic distance e from the centre; each extent
        // becomes such a length before solveForward places it around the node.
        double dz = LayoutEngine.tanh( vertex.prevSideExtent * HALF );
        double dx = LayoutEngine.tanh( vertex.nextSideExtent * HALF );
        double dy = LayoutEngine.tanh( vertex.innerExtent * HALF );
        double dw = LayoutEngine.tanh( vertex.outerExtent * HALF );
        // Four points lie along the node's direction and its perpendicular, each at its own
        // extent.
        rotateVector( position, -originDirection.x, -originDirection.y, dy, p1 );
        rotateVector( position,  originDirection.x,  originDirection.y, dw, p2 );
        rotateVector( position,  originDirection.y, -originDirection.x, dz, p3 );
        rotateVector( position, -originDirection.y,  originDirection.x, dx, p4 );
        // cx1, cy1 and b1 are the midpoint and half-length of the p1–p2 axis; a2 is the squared
        // half-length of p3–p4.
        double cx1 = HALF * ( p1.x + p2.x );
        double cy1 = HALF * ( p1.y + p2.y );
        double xDiff1 = p1.x - cx1;
        double yDiff1 = p1.y - cy1;
        double a1 = ( xDiff1 * xDiff1 + yDiff1 * yDiff1 );
        double b1 = Math.sqrt( a1 );
        double cx2 = HALF * ( p3.x + p4.x );
        double cy2 = HALF * ( p3.y + p4.y );
        double xDiff2 = p3.x - cx2;
        double yDiff2 = p3.y - cy2;
        double a2 = ( xDiff2 * xDiff2 + yDiff2 * yDiff2 );
        // distX and distY are the distances from the centre to an ellipse with semi-axes b1 along
        // p1–p2 and √a2 across it, measured along the screen's x and y axes: A·B/√(B²cos²φ +
        // A²sin²φ), written with the axis direction's components.
        double distX = b1 / Math.sqrt( ( xDiff1 * xDiff1 ) / a1 + ( yDiff1 * yDiff1 ) / a2 );
        double distY = b1 / Math.sqrt( ( yDiff1 * yDiff1 ) / a1 + ( xDiff1 * xDiff1 ) / a2 );
        // The box centre is the mean of both axis midpoints, which need not coincide once
        // solveForward has moved the points.
        double centerx = HALF * ( cx1 + cx2 );
        double centery = HALF * ( cy1 + cy2 );
        distX *= scaleX;
        distY *= scaleY;
        Vector2 tmpV = new Vector2();
        toScreen( centerx, centery, tmpV );
        // The box is centred on the converted point and spans twice each distance.
        double xtop  = tmpV.x - distX;
        double ytop  = tmpV.y - distY;
        distX *= 2D;
        distY *= 2D;
        bounds.x = (int)xtop;
        bounds.y = (int)ytop;
        bounds.width = (int)distX;
        bounds.height = (int)distY;
        return true;
    }

    boolean
    visitEdge( Object vertex1, Object vertex2 )
    //------------------------------------------------------------------------------
    {
        VertexState parent = ( (VertexState)vertex1 );
        VertexState child = ( (VertexState)vertex2 );
        // The parent's position, direction and screenPosition are rebuilt from the child's and
        // overwritten in place.
        DiscVector childPosition = child.position;
        DiscVector childDirection = child.direction;
        DiscVector parentPosition = parent.position;
        DiscVector parentDirection = parent.direction;
        // Runs relayoutChild's steps backwards: it steps from the child along its reversed
        // direction by halfSpan to reach the parent, then flips the direction and turns it back by
        // the child's angle.
        rotateAround( childPosition, -childDirection.x, -childDirection.y, child.halfSpan, parentPosition,
            parentDirection );
        parentDirection.x = -parentDirection.x;
        parentDirection.y = -parentDirection.y;
        parentDirection.rotateInto( -child.angle, parentDirection );
        toScreen( parentPosition.x, parentPosition.y, parent.screenPosition );
        double dist = parentPosition.lengthSquared();
        // updateCenter may adjust the shared circle to take in the parent's position.
        updateCenter( parentPosition.x, parentPosition.y );
        // Reports false once the rebuilt parent is at or beyond MAX_LENGTH_SQ.
        return dist < MAX_LENGTH_SQ;
    }

    boolean
    relayoutChild( Object vertex1, Object vertex2 )
    //------------------------------------------------------------------------------
    {
        VertexState parent = ( (VertexState)vertex1 );
        VertexState child = ( (VertexState)vertex2 );
        DiscVector parentPosition = parent.position;
        DiscVector parentDirection = parent.direction;
        DiscVector childPosition = child.position;
        DiscVector childDirection = child.direction;
        // Writes vertex2's direction, position and screenPosition in place. Returns true if vertex2
        // ends inside boundSq or nearer the centre than vertex1.
        parentDirection.rotateInto( child.angle, childDirection );
        rotateAround( parentPosition, childDirection.x, childDirection.y, child.halfSpan, childPosition,
            childDirection );
        toScreen( childPosition.x, childPosition.y, child.screenPosition );
        double xa = childPosition.lengthSquared();
        updateCenter( childPosition.x, childPosition.y );
        // A child nearer the disc centre than its parent counts as in range even beyond boundSq.
        return ( xa < boundSq ) || xa < parentPosition.lengthSquared();
    }

    boolean
    markForLayout( Object vertexState )
    //------------------------------------------------------------------------------
    {
        // Runs the same refresh as moveNode without changing the position: direction,
        // screenPosition and the shared circle are recomputed from the current position.
        return isWithinBounds( (VertexState)vertexState );
    }

    /**
     * Writes the disc point for (x, y) into the node's position, clamped to boundSq, and
     * refreshes the derived state.
     */
    boolean
    moveNode( Object vertexState, double x, double y )
    //------------------------------------------------------------------------------
    {
        VertexState state = (VertexState)vertexState;
        // Writes straight into the node's position, so the old position is gone even when
        // isWithinBounds then returns false.
        toDisk( x, y, state.position );
        return isWithinBounds( state );
    }

    double
    measureDistance( Object vertexState, double x, double y )
    //------------------------------------------------------------------------------
    {
        VertexState state = (VertexState)vertexState;
        DiscVector position = new DiscVector();
        toDisk( x, y, position );
        // A point nearer the disc centre than the node scores the current layout size, with no
        // transform computed.
        if ( position.lengthSquared() < state.position.lengthSquared() )
        {
            return getLayoutSize();
        }

        return computeDistance( state, position );
    }

    private double
    computeDistance( VertexState vertex, DiscVector b )
    //------------------------------------------------------------------------------
    {
        // Rebuilt first, because updateCenter may have changed angle since setDirection last set
        // rotMinus and rotPlus.
        direction.rotateInto( -angle, rotMinus );
        direction.rotateInto( angle, rotPlus );
        DiscVector workSpace = vertex.layoutPosition;
        DiscVector position = vertex.position;
        // Dropping the node on its own position scores the unchanged layout size.
        if ( position.equalsVector( b ) )
        {
            return getLayoutSize();
        }
        MobiusTransform trans1 = MobiusTransform.fromPair( workSpace.x, workSpace.y,
            position.x, position.y );
        MobiusTransform trans2 = MobiusTransform.fromPairRotated( position.x, position.y,
                b.x, b.y, trans1.offsetX, trans1.offsetY );

        DiscVector bp1 = new DiscVector();
        DiscVector bp2 = new DiscVector();
        // Maps the shared circle's two rim points as the move from position to b would map them;
        // angleBetween then turns the angle between their images into a disc-area share.
        trans2.transformPointAt( rotMinus.x, rotMinus.y, bp1 );
        trans2.transformPointAt( rotPlus.x, rotPlus.y, bp2 );
        return angleBetween( bp1, bp2 );
    }

    double
    getLayoutSize()
    //------------------------------------------------------------------------------
    {
        // Gives the same area share as angleBetween, taken for the shared circle: past π/2 the
        // supplement is measured and the share complemented. Worked: angle = atan(0.75) ≈ 0.6435
        // with tan 0.75 gives area (0.6435 + 0.9273·0.5625 − 0.75)/π ≈ 0.1321.
        double s = ( angle > HALF * Math.PI ) ? Math.PI - angle : angle;
        double tex = Math.tan( s );
        double area = ( s + ( ( ( HALF * Math.PI ) - s ) * tex * tex ) - tex ) / Math.PI;
        return angle > ( HALF * Math.PI ) ? 1d - area : area;
    }

    /**
     * Moves the shared circle to pass through (x, y) when that point lies outside it (angle below
     * π/2) or inside it (angle π/2 or more); otherwise nothing changes. The centre stays on
     * offset's ray or flips to the opposite one, and |offset|² = 1 + hyperDist² still holds.
     */
    private void
    updateCenter( double x, double y )
    //------------------------------------------------------------------------------
    {
        double d1 = x - offset.x;
        double d2 = y - offset.y;
        double r = Math.sqrt( d1 * d1 + d2 * d2 );
        if ( !( ( angle >= ( HALF * Math.PI ) ) ? r < hyperDist : r > hyperDist ) )
        {
            return;
        }
        double cenx = offset.x, ceny = offset.y, len = offset.length();
        // From 2c·p = 1 + |p|² with c = r2 times offset's unit vector, r2 = s/t. Worked: unit
        // vector (1, 0) and point (0.5, 0) give s 0.625, t 0.5, r2 1.25 and hyperDist 0.75.
        double s = ( 1 + ( x * x ) + ( y * y ) ) * HALF;
        double t = ( cenx * x + ceny * y ) / len;
        double r2 = s / t;
        hyperDist = Math.sqrt( ( r2 * r2 ) - 1 );
        double phi = Math.atan( hyperDist );
        angle = ( ( angle > ( HALF * Math.PI ) ) ? ( Math.PI - phi ) : phi );
        // A negative r2 means the point lies on the far side of the disc centre, so the circle
        // moves to the opposite ray and angle takes its supplement.
        if ( r2 < 0 )
        {
            r2 = -r2;
            cenx = -cenx;
            ceny = -ceny;
            angle = Math.PI - angle;
        }
        offset.x = ( cenx * r2 ) / len;
        offset.y = ( ceny * r2 ) / len;
    }

    /**
     * Builds the shared circle for the point at Euclidean distance L along (x, y): hyperDist =
     * (1/L − L)/2 and offset lies L + hyperDist along the unit direction, so the circle passes
     * through that point and meets the rim at right angles. Worked: L = 0.5 gives hyperDist 0.75,
     * offset length 1.25 and angle atan 0.75 ≈ 0.6435.
     */
    private void
    setDirection( double x, double y )
    //------------------------------------------------------------------------------
    {
        double length = Math.sqrt( x * x + y * y );
        hyperDist = HALF * ( ( 1 / length ) - length );
        direction.x = x / length;
        direction.y = y / length;
        offset.x = direction.x * ( length + hyperDist );
        offset.y = direction.y * ( length + hyperDist );
        angle = Math.atan( hyperDist );
        direction.rotateInto( -angle, rotMinus );
        direction.rotateInto( angle, rotPlus );
    }

    /**
     * Refreshes the node's direction and screenPosition, and the disc-wide circle state, from its
     * position. setDirection must run before updateCenter, which reads what setDirection sets.
     */
    private boolean
    isWithinBounds( VertexState vertex )
    //------------------------------------------------------------------------------
    {
        DiscVector workSpace = vertex.layoutPosition;
        DiscVector disp = vertex.layoutDirection;
        DiscVector dispFromCenter = vertex.direction;
        DiscVector position = vertex.position;
        double x = position.x;
        double y = position.y;
        // s1 relates the node's layoutPosition to its position; its offset feeds setDirection, and
        // the node's layoutDirection carried through it becomes vertex.direction.
        MobiusTransform s1 = MobiusTransform.fromPair( workSpace.x, workSpace.y, x, y );
        s1.transformDirection( workSpace.x, workSpace.y, disp.x, disp.y, dispFromCenter );
        toScreen( x, y, vertex.screenPosition );
        setDirection( s1.offsetX, s1.offsetY );
        updateCenter( x, y );
        return position.lengthSquared() < boundSq;
    }

    /**
     * dest is point moved by (u, v)·factor through solveForward; destDirection is the solveInverse
     * of (u, v)'s image taken from dest, i.e. the way toward that image as seen from dest. u and v
     * arrive as values, so callers may pass the same vector's components as destDirection.
     */
    private static void
    rotateAround( DiscVector point, double u, double v, double factor, DiscVector dest, DiscVector destDirection )
    //------------------------------------------------------------------------------
    {
        double x = u * factor;
        double y = v * factor;
        double px = point.x;
        double py = point.y;
        MobiusTransform.solveForward( px, py, x, y, dest );
        MobiusTransform.solveForward( px, py, u, v, destDirection );
        MobiusTransform.solveInverse( dest.x, dest.y, destDirection.x, destDirection.y, destDirection );
    }

    /**
     * A single solveForward step of (u, v)·factor from point, with no direction output; boundsOf
     * uses it for the four axis ends.
     */
    private static void
    rotateVector( DiscVector point, double u, double v, double factor, DiscVector dest )
    //------------------------------------------------------------------------------
    {
        MobiusTransform.solveForward( point.x, point.y, u * factor, v * factor, dest );
    }

    private void
    propagateDown( VertexState parentVertex, VertexState vertex )
    //------------------------------------------------------------------------------
    {
        DiscVector direction = vertex.layoutDirection;
        DiscVector offset = vertex.layoutPosition;
        // The child's direction is the parent's turned by angle; its offset is the parent's
        // moved by halfSpan along that direction.
        parentVertex.layoutDirection.rotateInto( vertex.angle, direction );
        rotateAround( parentVertex.layoutPosition, direction.x, direction.y, vertex.halfSpan, offset, direction );
        // Rescales the direction to unit length before the child's own children turn it with
        // rotateInto.
        DiscVector.normalize( direction );
        double scaleSquared = offset.lengthSquared();
        // Offsets past MAX_LENGTH_SQ are scaled back onto that squared length along the same ray.
        if ( scaleSquared > MAX_LENGTH_SQ )
        {
            double s = Math.sqrt( MAX_LENGTH_SQ / scaleSquared );
            offset.x *= s;
            offset.y *= s;
        }
    }

    private void
    resetNode( VertexState vertex )
    //------------------------------------------------------------------------------
    {
        // Root state: the offset sits at the centre and the direction is a unit vector at the
        // orientation angle.
        DiscVector workSpace = vertex.layoutPosition;
        workSpace.y = 0;
        workSpace.x = 0;
        DiscVector disp = vertex.layoutDirection;
        disp.x = Math.cos( super.orientation );
        disp.y = Math.sin( super.orientation );
    }

    /**
     * Two passes over the children, both reversed when clockwise. The first sizes the arc each child
     * needs. The second turns running arc lengths into angles and extents on each child's
     * VertexState. Does nothing for an empty array.
     */
    void
    arrangeChildren( LayoutNode parent, LayoutNode children[], boolean fixedSize, boolean useLinkLength )
    //------------------------------------------------------------------------------
    {
        int length = children.length;
        if ( length == 0 )
        {
            return;
        }
        double prevHyp = 0.0;
        double prevAdj = 0.0;
        double[] hyp = new double[ length ];
        double total = 0.0;
        double[] adj = new double[ length ];
        double[] arclen = new double[ length ];
        double maxScale = 0d;
        double parentScale = parent.scale;
        int jj = -1;
        // i is the pass position and childNo the array index; hyp, adj and arclen are indexed by
        // i, so both loops must map i to childNo the same way.
        for ( int i = 0; i < length; i++ )
        {
            int childNo = i;
            if ( clockwise )
            {
                childNo = length - i - 1;
            }
            LayoutNode childNode = children[ childNo ];
            // The child's scale times the parent's; maxScale keeps the largest, which later
            // multiplies span2.
            double scale = fixedSize ? childNode.scale : 1d;
            scale *= parentScale;
            if ( scale > maxScale )
            {
                maxScale = scale;
            }
            double d = spacing * scale;
            // span grows by 0.08π per unit of childTotal and is capped at ANGLE_CAP, e.g.
            // childTotal 5 gives 1.2566 at scale 1.
            double span = Math.min( ANGLE_CAP, childNode.childTotal * Math.PI * 0.08 ) * scale;
            // span1 combines span with edgeLength through sinTerm and cosTerm.
            double span1 = Math.atan2( Math.sin( span ) * sinTerm, 1d + ( Math.cos( span ) * cosTerm ) );
            // An angle times sinh of a hyperbolic radius is the arc length on that circle, so max
            // is span1's arc at distance edgeLength·scale.
            double max = ( span1 * LayoutEngine.sinh( edgeLength * scale ) );
            Math.max( d, max );
            // arc is the gap needed between the previous child and this one: the larger of the
            // spacing sum and the span sum.
            double arc = Math.max( d + prevAdj, max + prevHyp );
            // d1 splits the slack in arc evenly: this child's hyp grows by it, and the previous
            // child's hyp is held to at most prevHyp + d1; adj below works the same way with the
            // spacing terms.
            double d1 = HALF * ( arc - prevHyp - max );
            hyp[ i ] = max + d1;
            if ( jj >= 0 )
            {
                hyp[ jj ] = Math.min( hyp[ jj ], prevHyp + d1 );
            }
            d1 = HALF * ( arc - prevAdj - d );
            adj[ i ] = d + d1;
            if ( jj >= 0 )
            {
                adj[ jj ] = Math.min( adj[ jj ], prevAdj + d1 );
            }
            total += arc;
            arclen[ i ] = arc;
            jj = i;
            prevHyp = max;
            prevAdj = d;
        }
        if ( jj == -1 )
        {
            return;
        }
        //  fetch parents properties
        double halfTotal = ( total + Math.max( prevAdj, prevHyp ) ) * HALF;
        VertexState nodeState = ( (VertexState)parent.layoutState );
        double halfWedge = nodeState.halfWedge;
        // The parent's halfWedge must be non-zero; span2 never goes below minGap times maxScale.
        double span2 = Math.max( minGap, LayoutEngine.asinh( ( halfTotal + padding ) / halfWedge ) ) * maxScale;
        double paramMaxSpan = 0d;
        // span4 is span2's Euclidean disc radius, and cosh and sinh of span2 come from a single
        // exp.
        double span4 = LayoutEngine.tanh( span2 * HALF );
        double elh = Math.exp( span2 );
        double elh2 = 1d / elh;
        double cosh = ( elh + elh2 ) * HALF;
        double sinh = ( elh - elh2 ) * HALF;
        double tot = 0d;
        int j = -1;
        VertexState vertex, prevVertex = null;
        for ( int i = 0; i < length; i++ )
        {
            int childNo = i;
            if ( clockwise )
            {
                childNo = length - i - 1;
            }
            LayoutNode childNode = children[ childNo ];
            // A child whose layoutState is missing or of another type gets a fresh VertexState,
            // replacing what was there.
            if ( ( ( !( childNode.layoutState instanceof VertexState ) ) ) )
            {
                childNode.layoutState = new VertexState();
            }
            vertex = ( (VertexState)childNode.layoutState );
            tot += arclen[ i ];
            // Maps the running arc to an angle within −halfWedge..+halfWedge around the parent's
            // direction. Worked: arclen 1 and 1 with halfTotal 1.5 give −halfWedge/3 and
            // +halfWedge/3.
            vertex.angle = ( tot - halfTotal ) / halfTotal * halfWedge;
            double childSpan = span2;
            double childHalf = span4;
            double childSinh = sinh;
            double childCosh = cosh;
            // With useLinkLength, a positive cachedExtent times the scales replaces span2 for this
            // child only and its hyperbolic terms are recomputed; paramMaxSpan keeps the largest
            // for the parent's outerExtent.
            if ( useLinkLength )
            {
                double extent = childNode.cachedExtent * ( fixedSize ? childNode.scale : 1d )
                    * parentScale * getScale();
                if ( extent > 0d )
                {
                    // use the child's own extent as its span
                    childSpan = extent;
                    if ( childSpan > paramMaxSpan )
                    {
                        paramMaxSpan = childSpan;
                    }
                    double ehl = Math.exp( childSpan );
                    double el2h = 1d / ehl;
                    childCosh = ( ehl + el2h ) * HALF;
                    childSinh = ( ehl - el2h ) * HALF;
                    childHalf = LayoutEngine.tanh( HALF * childSpan );
                }
            }
            vertex.span = childSpan;
            vertex.halfSpan = childHalf;
            // f1 is the child's hyp share as an angle and f3 its adj share as an arc at the
            // child's span; the child's own halfWedge comes from f1 through cosh and sinh of that
            // span and is capped at ANGLE_CAP.
            double f1 = hyp[ i ] / halfTotal * halfWedge;
            double f3 = adj[ i ] / halfTotal * halfWedge * childSinh;
            vertex.halfWedge = Math.min( ANGLE_CAP, Math.atan2( Math.sin( f1 ), ( childCosh * Math.cos( f1 ) ) - childSinh ) );
            if ( j == -1 )
            {
                vertex.prevSideExtent = vertex.nextSideExtent = Math.max( arclen[ i ] * childSinh / halfTotal
                    * halfWedge, f3 );
            }
            else
            {
                // Neighbours share the larger of this child's f3 and half the previous child's arc
                // term, and the previous nextSideExtent is overwritten with it.
                double ht = Math.max( f3, arclen[ j ] * childSinh * HALF / halfTotal * halfWedge );
                prevVertex.nextSideExtent = ht;
                vertex.prevSideExtent = ht;
                vertex.nextSideExtent = ht;
            }
            // innerExtent reaches halfway back along the edge and outerExtent two edge lengths
            // out; boundsOf reads all four extents.
            vertex.innerExtent = childSpan * HALF;
            vertex.outerExtent = 2 * edgeLength;
            // Reads the parent's layoutPosition and layoutDirection, so those must be current
            // before its children are arranged.
            propagateDown( nodeState, vertex );
            j = i;
            prevVertex = vertex;
        }
        // The parent's outerExtent becomes half the largest span used: paramMaxSpan with
        // useLinkLength (0 when no child had a positive extent), span2 otherwise.
        nodeState.outerExtent = ( useLinkLength ? paramMaxSpan : span2 ) * HALF;
    }

    /**
     * Reuses filler when it is a VertexState and otherwise makes one, then sets it up as the root:
     * zero span and angle, halfWedge = fraction·π (π for fraction 1, so children spread over the
     * full circle), every extent equal to edgeLength, and a layout frame at the centre facing
     * orientation.
     */
    Object
    createSentinelNode( Object filler, double rotor )
    //------------------------------------------------------------------------------
    {
        VertexState v;
        if ( ( !( filler instanceof VertexState ) ) )
        {
            v = ( new VertexState() );
        }
        else
        {
            v = ( (VertexState)filler );
        }
        v.span = 0d;
        v.angle = 0d;
        v.halfWedge = super.fraction * Math.PI;
        v.nextSideExtent = v.outerExtent = v.prevSideExtent = v.innerExtent = edgeLength;
        resetNode( v );
        return v;
    }

    /**
     * Worked at a 100 × 100 size: disc (0, 0) becomes (50, 50) and disc (0.5, 0.5) becomes (75,
     * 25).
     */
    private void
    toScreen( double x, double y, Vector2 dest )
    //------------------------------------------------------------------------------
    {
        dest.x = ( x + 1d ) * scaleX;
        dest.y = ( 1d - y ) * scaleY;
    }

    /**
     * Inverse of toScreen, followed by a clamp onto boundSq along the same ray. Worked at 100 ×
     * 100: screen (100, 50) gives disc (1, 0), which lies beyond boundSq 0.7056 and is scaled to
     * (0.84, 0).
     */
    private void
    toDisk( double x, double y, DiscVector dest )
    //------------------------------------------------------------------------------
    {
        x = ( x / scaleX ) - 1d;
        y = 1d - ( y / scaleY );

        double l = x * x + y * y;

        if ( l > boundSq )
        {
            l = Math.sqrt( boundSq / l );
            x *= l;
            y *= l;
        }
        dest.x = x;
        dest.y = y;
    }

    /**
     * A node is boxed when it lies inside clipRadius and its two side extents add up to more than
     * a tenth of the engine scale.
     */
    boolean
    isBoxed( Object node )
    //------------------------------------------------------------------------------
    {
        VertexState vertexState = ( (VertexState)node );
        return ( vertexState.position.lengthSquared() < clipRadius &&
        ( vertexState.prevSideExtent + vertexState.nextSideExtent ) > ( 1d / 10d ) * super.scale );
    }

    /**
     * The base class gets the size first; updateScale must come after the new scaleX and scaleY,
     * because it reads them.
     */
    void
    setSize( double width, double height )
    //------------------------------------------------------------------------------
    {
        super.setSize( width, height );
        scaleX = HALF * width;
        scaleY = HALF * height;
        updateScale();
    }

    /**
     * Both margins are a fixed pixel count over the larger half-dimension: 8 for boundSq and 32
     * for clipRadius. Worked at 800 × 600: max 400 gives boundSq 0.98² = 0.9604 and clipRadius
     * 0.92² = 0.8464.
     */
    private void
    updateScale()
    //------------------------------------------------------------------------------
    {
        double eps = 1d / Math.max( scaleX, scaleY );
        eps *= 8d;
        double temp = 1d - eps;
        boundSq = ( temp * temp );
        eps = 1d / Math.max( scaleX, scaleY );
        eps *= 32d;
        temp = 1d - eps;
        clipRadius = ( temp * temp );
    }

    /**
     * All four layout lengths scale linearly with value; value 1 gives edgeLength 0.7, spacing
     * 0.25, padding 0.1 and minGap 0.5.
     */
    void
    setScale( double value )
    //------------------------------------------------------------------------------
    {
        super.setScale( value );
        minGap = HALF * value;
        edgeLength = DEFAULT_FACTOR * value;
        spacing = DEFAULT_GAP * value;
        padding = DEFAULT_PADDING * value;
        // setup all anoying hyperbolic scales
        double temp = LayoutEngine.tanh( HALF * edgeLength );
        double temp2 = 2d * temp;
        double tm = temp * temp;
        // With t = tanh(edgeLength/2), (1 − t²)/2t equals 1/sinh(edgeLength) and (1 + t²)/2t
        // equals coth(edgeLength).
        sinTerm = ( 1d - tm ) / temp2;
        cosTerm = ( 1d + tm ) / temp2;
    }

    /**
     * offset, rotPlus, rotMinus and direction are allocated once here and only written into
     * afterwards; scaleX and scaleY are set before updateScale, which reads them.
     */
    DiscMath( double width, double height, double scale, boolean clockwise, double fraction, double orientation )
    //------------------------------------------------------------------------------
    {
        super( width, height, scale, clockwise, fraction, orientation );
        minGap = HALF;
        spacing = DEFAULT_GAP;
        edgeLength = DEFAULT_FACTOR;
        offset = new DiscVector();
        rotPlus = new DiscVector();
        rotMinus = new DiscVector();
        direction = new DiscVector();
        scaleX = HALF * width;
        scaleY = HALF * height;
        setScale( scale );
        updateScale();
    }

    /**
     * Defaults: 100 × 100, scale 1, clockwise, fraction 1 and orientation 0.
     */
    public DiscMath()
    //------------------------------------------------------------------------------
    {
        this( 100d, 100d, 1d, true, 1d, 0d );
    }

}

// End of DiscMath.java
