/*
 * Adds graph links for the STF reader, either through the model's GraphBuilder interface or
 * directly on GraphDataNode and TreeDataNode objects. It turns the runtime exceptions those calls
 * raise into STFParseException with ERROR_INVALID_TREE_STRUCTURE.
 */
package com.taltarix.st.io.stf;

import com.taltarix.st.GraphBuilder;
import com.taltarix.st.GraphDataNode;
import com.taltarix.st.Link;
import com.taltarix.st.StdLink;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;

/**
 * Extends TreeStfBuilder for graph building.
 */
class GraphStfBuilder extends TreeStfBuilder
{
	/**
	 * Set only when the model passed in implements GraphBuilder; while it is null, addLink casts
	 * the nodes itself.
	 */
	private GraphBuilder graphBuilder;

	GraphStfBuilder( TreeDataModel treeModel )
	{
		// The base constructor throws IllegalArgumentException for a model that is neither
		// MinTreeDataModel nor TreeBuilder, before the GraphBuilder test runs.
		super( treeModel );
		
		if( treeModel instanceof GraphBuilder )
			graphBuilder = ( GraphBuilder ) treeModel;
	}

	Link addLink( Object fromNode, Object toNode, boolean isMainParent ) throws STFParseException
	{
		Link l = null;
		try
		{
			if ( graphBuilder == null )
			{
				if ( isMainParent ) // If its a main parent, link it immediately
				{
					GraphDataNode parent = (GraphDataNode) fromNode;
					GraphDataNode child = (GraphDataNode) toNode;
					// The main-parent link goes after the existing children, so a parent with 3
					// children gets it at index 3.
					l = parent.insertLink( child, parent.getChildCount(), 0 );
				}
				else
				{
					l = ( (TreeDataNode) fromNode ).addLink( (TreeDataNode) toNode );
				}
			}
			else // TreeDataModel is a GraphBuilder
			{
				if( isMainParent )
				{
					// GraphBuilder takes the child first and the parent second, the reverse of
					// this method's parameters.
					l = graphBuilder.insertLink( toNode, fromNode );
					graphBuilder.makeMainParent( toNode, fromNode );
				}
				else
					l = graphBuilder.insertLink( toNode, fromNode );
			}
		}
		catch ( IllegalStateException isex )
		{
			throw new STFParseException ( STFParseException.ERROR_INVALID_TREE_STRUCTURE, isex.getMessage(), null );
		}
		catch ( IllegalArgumentException iaex )
		{
			// Only this branch reports the offending pair, wrapped in a StdLink; the
			// IllegalStateException branch passes null.
			throw new STFParseException ( STFParseException.ERROR_INVALID_TREE_STRUCTURE, iaex.getMessage(), new StdLink( fromNode, toNode ) );
		}
		return l;
	}

	protected void moveChildLinks( TreeDataNode fromNode, TreeDataNode toNode ) throws STFParseException
	{
		int size = fromNode.getChildCount( );
		int insIdx = toNode.getChildCount( );
		// Counts down from the original child count rather than re-reading it, so the loop runs
		// once per child as links move. Every move targets insIdx, which is toNode's child count
		// before the loop.
		while( size > 0 )
		{
			GraphDataNode childNode = (GraphDataNode) fromNode.getChildAt( --size );
			try
			{
				childNode.moveLink( (GraphDataNode) fromNode, (GraphDataNode) toNode, insIdx );
			}
			catch( IllegalArgumentException iaex )
			{
				throw new STFParseException( STFParseException.ERROR_INVALID_TREE_STRUCTURE, iaex.getMessage(), null );
			}
		}
	}
}
