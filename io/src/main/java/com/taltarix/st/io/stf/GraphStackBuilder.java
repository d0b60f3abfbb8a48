package com.taltarix.st.io.stf;

import com.taltarix.st.Link;
import com.taltarix.st.NodeTable;

import java.util.Stack;

/**
 * Handles tree construction for graphs. Links are added through the link builder, and
 * structure change notifications are sent once per run of links from the same node.
 */
class GraphStackBuilder extends StfTreeBuilder
{
	/**
	 * The node whose run of links still awaits one structure change notice, and the count of links
	 * in that run. The notice is sent when the from-node changes, on popNode, or in finish.
	 */
	private Object runNode = null;
	private int repeatCount = 0;

	/**
	 * Creates a new, empty node stack.
	 **/
	public void initialize()
	{
		// Only the stack is replaced; the pending node and count are not reset.
		nodeStack = new Stack();
	}

	/**
	 * Instantiates a new GraphStackBuilder object.
	 *
	 * @param linkBuilder The TreeStfBuilder used for adding links to the tree.
	 * @param nodeTable A table for storing node object during the extraction.
	 * @param nodeClass The class for the node objects contained in the nodeTable.
	 */
	public GraphStackBuilder( TreeStfBuilder linkBuilder, NodeTable nodeTable, Class nodeClass )
	{
		super( linkBuilder, nodeTable, nodeClass );
	}

    /**
     * Called to add a connection between two nodes in the STF.
     *
     * @param fromNodeId The ID of the first node being connected.
     * @param toNodeId The ID of the second node being connected.
     *
     * @return The Link object describing the link that is being created.
     */
	public Link createLink( String fromNodeId, String toNodeId, boolean isMainParent ) throws STFParseException
	{
		Object fromNode =  nodeTable.getNodeObject( fromNodeId );
		Object toNode  = nodeTable.getNodeObject( toNodeId );

		// When both IDs are unknown, nothing is linked and the pending run is left untouched. When
		// only one is unknown, the call still reaches addLink.
		if( fromNode == null && toNode == null )
			return null;

		if( runNode == null )
		{
			runNode = fromNode;
			repeatCount = 1;
		}
		else if( runNode.equals(fromNode) )
			repeatCount++;
		else
		{
			// The previous node is notified once for its whole run before the new run starts.
			flushPending();
			runNode = fromNode;
			repeatCount = 1;
		}

		return linkBuilder.addLink( fromNode, toNode, isMainParent );
	}

	private void flushPending()
	{
		linkBuilder.notifyStructureChanged( runNode );
	}


    /**
     * Called to add the link between a node and its current parent.
     * @param isMainParent Flag for indicating whether the link should be marked as a main parent link.
     * @return The Link object describing the link that was created.
     * @exception STFParseException Exception indicating an error in the STF syntax.
     */
    public Link linkToParent( boolean isMainParent )
    	throws STFParseException
	{
		Link l = super.linkToParent( isMainParent );
		if( l != null )
			repeatCount++;
		return l;
	}

    /**
     * Pushes a node onto the node stack.
     **/

    public void pushNode( Object newParent )
    {
		if( nodeStack.empty() )
		{
			// The first node pushed starts a run with a count of 0; links added later raise the
			// count.
			runNode = newParent;
			repeatCount = 0;
		}

		super.pushNode( newParent );
    }

    /**
     * Signals the closing of a node element from the STF.
     **/

	public void popNode()
	{
		// A notice is sent only if the run added at least one link.
		if ( repeatCount > 0 )
		{
			flushPending();
			repeatCount = 0;
		}
		super.popNode();
		// After the pop, the new top of the stack becomes the pending node.
		if( !nodeStack.empty() )
			runNode = nodeStack.peek();
		else
			runNode = null;
	}

    /**
     * Called to get the node representation used for the STF entity with the given ID.
     *
     * @param id The STF ID for the node to be created.
     *
     * @return The Node object that will be associated with this object.
     */
    public Object resolveNode( String id )
    	throws STFParseException
    {
		Object node = nodeTable.getNodeObject( id );

		if ( node == null )
	    {
			node = super.createNode( id );
	    }
	    else // Its an error, node should not have been allocated.
	    {
			// An ID that is already in the table is rejected with code 4 rather than reused.
			throw new STFParseException( STFParseException.ERROR_ID_ALREADY_EXISTS, "", node);
	    }

	    return node;
    }

	public Object registerRoot( String id, Object rootNode )
		throws STFParseException
	{
		// Recorded before the duplicate check, so the root stays set even when code 9 is thrown.
		this.rootNode = rootNode;
		Object node = nodeTable.getNodeObject( id );
		if ( node != null )
		{
			throw new STFParseException( STFParseException.ERROR_ROOT_ALREADY_SPECIFIED, "", node );
		}
		nodeTable.putID( rootNode, id );
		return rootNode;
	}

    /**
     * Called when the parsing process is complete and a tree structure is to be
     * generated.  Will apply appropriate cleanup or connect up remaining portions of the tree.
     */

    public void finish() throws STFParseException
    {
		super.finish();

		// If no run is pending, the root receives the final notice.
		if( runNode == null )
			runNode = rootNode;

		if( runNode != null)
			flushPending();
    }
}
