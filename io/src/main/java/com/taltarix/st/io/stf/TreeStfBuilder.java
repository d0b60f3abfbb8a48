package com.taltarix.st.io.stf;

import com.taltarix.st.GraphBuilder;
import com.taltarix.st.Link;
import com.taltarix.st.MinTreeDataModel;
import com.taltarix.st.StdLink;
import com.taltarix.st.TreeBuilder;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;

class TreeStfBuilder
{
	TreeBuilder treeBuilder;
	MinTreeDataModel treeModel;

	/**
	 * Create the STFBuilder which can be used for building trees.
	 * @param treeModel the MinTreeDataModel (or Tree Builder) which will be populated with the tree.
	 */
	TreeStfBuilder( TreeDataModel treeModel )
	{
		// Exactly one of the two fields ends up non-null. A model that implements both types is
		// treated as a MinTreeDataModel.
		if( treeModel instanceof MinTreeDataModel )
			this.treeModel = ( MinTreeDataModel ) treeModel;
		else if( treeModel instanceof TreeBuilder )
			this.treeBuilder = (TreeBuilder)treeModel;
		else
			throw new IllegalArgumentException( "The tree must be MinTreeDataModel or TreeBuilder.");
	}

	/**
	 * Adds a link betwen parent and childNode.
	 * @param parentNode The parent node.
	 * @param childNode The child node.
	 * @return the newly added link representing the parent child connection.
	 * @throws STFParseException
	 */
	Link addLink( Object parentNode, Object childNode, boolean isMainParent ) throws STFParseException
	{
		// If the childNode already has a parent, it is not allowed in a tree.
		if ( getParentOf(childNode) != null )
		{
			// Code 6 reports a second parent for a node and carries the rejected link.
			throw new STFParseException ( STFParseException.ERROR_DUPLICATES_NOT_SUPPORTED, "", new StdLink( parentNode, childNode ) );
		}

		Link l = null;
		try
		{
			l = linkChild( childNode, parentNode );
		}
		catch ( IllegalStateException isex )
		{
			throw new STFParseException ( STFParseException.ERROR_INVALID_TREE_STRUCTURE, isex.getMessage(), null );
		}
		catch ( IllegalArgumentException iaex )
		{
			throw new STFParseException ( STFParseException.ERROR_INVALID_TREE_STRUCTURE, iaex.getMessage(), null );
		}

		return l;
	}

	/**
	 * With a TreeBuilder, newParent becomes the root. Otherwise newParent's children move under
	 * curParent, newParent is removed again, and curParent is returned.
	 */
	Object attachAsParent(Object newParent, Object curParent) throws STFParseException
	{
		if( treeBuilder != null )
		{
			treeBuilder.assignRoot(newParent);
			return newParent;
		}
		// For example, if curParent has 3 children, newParent goes in at 3, its children are
		// placed from index 4 on, and index 3 is then removed.
		int insertIdx = ( (TreeDataNode) curParent).getChildCount();
		( (TreeDataNode) curParent).insertLink((TreeDataNode)newParent, insertIdx);
		moveChildLinks( (TreeDataNode) newParent, (TreeDataNode) curParent );
		( (TreeDataNode) curParent).remove(insertIdx);
		return curParent;
	}

	protected void moveChildLinks( TreeDataNode fromNode, TreeDataNode toNode ) throws STFParseException
	{
		int size = fromNode.getChildCount( );
		int insIdx = toNode.getChildCount( );
		// Same reverse walk as in GraphStfBuilder, which keeps the children in their original
		// order at the end of toNode.
		while( size > 0 )
		{
			TreeDataNode childNode = (TreeDataNode) fromNode.getChildAt( --size );
			try
			{
				childNode.moveLink( toNode, insIdx );
			}
			catch( IllegalArgumentException iaex )
			{
				throw new STFParseException( STFParseException.ERROR_INVALID_TREE_STRUCTURE, iaex.getMessage(), null );
			}
		}
	}


	Object getParentOf( Object node )
	{
		if( treeModel != null )
			return ( (TreeDataNode) node ).getParent();
		else
			return treeBuilder.getParentDuringEdit( node );
	}

	private Link linkChild( Object childNode, Object parentNode )
	{
		// The parent's type, not the builder's, decides the path. TreeDataNode parents are linked
		// directly even when a builder is in use.
		if( parentNode instanceof TreeDataNode )
			return ( (TreeDataNode) parentNode ).addLink( (TreeDataNode) childNode );
		else if( treeBuilder instanceof GraphBuilder )
			return ( (GraphBuilder) treeBuilder).insertLink( childNode, parentNode );
		else
			return treeBuilder.insertChild(childNode, parentNode);
	}


	public void notifyStructureChanged( Object node )
	{
		if( treeModel != null )
			treeModel.nodeStructureChanged( (TreeDataNode) node );
		else
			treeBuilder.nodeStructureChanged( node );
	}


	/**
	 * Assigns the root node to the tree that is being built.
	 * @param node the root node.
	 */
	public void setRootNode( Object node )
	{
		if( treeModel != null )
			treeModel.setRoot( (TreeDataNode) node );
		else
			treeBuilder.setRoot( node );
	}
}
