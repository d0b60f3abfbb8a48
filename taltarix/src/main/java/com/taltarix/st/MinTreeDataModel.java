package com.taltarix.st;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Some simple basic functionality for a minimum data model for a tree.
 * Links decouple children from their TreeNode parents.
 */
public class MinTreeDataModel implements TreeDataModel
{
    //
    // Data Members
    //
    Vector listeners;

    //the main root of the model
    protected Link rootLink;
    protected TreeDataNode root;

    /**
     * The root always answers null, even if the root node has a parent of its own; any other node
     * must be a TreeDataNode or the cast throws.
     */
    public Object getParent(Object node)
    {
        if (node == root)
            return null;

        return ((TreeDataNode)node).getParent();
    }
    
    /**
     * Returns all nodes between the root and the given node.
     * The array is allocated once the root is reached and filled
     * from the root down while the recursion unwinds.
     */
    private TreeDataNode[] buildPath(TreeDataNode node, int nodeIndex)
    {
        TreeNode nodeParent = node.getParent();
        
        TreeDataNode[] nodePath;
        
        // The recursion stops at the model root or at a node with no parent, and allocates the
        // array there, with one slot per node counted on the way up.
        if ((nodeParent == null) ||
            node.equals(root))
        {
            nodePath = new TreeDataNode[nodeIndex];
        }
        
        else
        {
            nodePath = buildPath((TreeDataNode)nodeParent, nodeIndex + 1);
        }
        
        // nodeIndex counts from the given node up, so it is placed from the end
        nodePath[nodePath.length - nodeIndex] = node;
        
        return nodePath;
    }


    public TreeDataNode[] getPathToRoot(TreeDataNode node)
    {
        return buildPath(node, 1);
    }

    /**
     * When children is null, they are looked up by index in the node as it is now. Call this after
     * an insert, when the children are in place. For a removal, pass the removed children, since
     * they can no longer be looked up.
     */
    TreeModelEvent createEvent(TreeDataNode node, 
        int[] indices, Object[] children)
    {
        int len = indices.length;
        TreeDataNode[] path = getPathToRoot(node);
        
        if (children == null)
        {
            children = new TreeDataNode[len];
            
            for (int i = 0; i < len; i++)
                children[i] = node.getChildAt(indices[i]);
        }

        return new TreeModelEvent(node, path, indices, children);
    }

    public void nodeStructureChanged(TreeDataNode node)
    {
        // Events, and the path walk they need, are skipped when no listener is registered.
        if (listeners.size() > 0)
            fireTreeStructureChanged(new TreeModelEvent(node, getPathToRoot(node)));
    }
    
    public void nodesWereRemoved(TreeDataNode node, int[] indices,
        Object[] removedChildren)
    {
        if (listeners.size() > 0)
            fireTreeDataNodesRemoved(createEvent(node, indices, 
                removedChildren));
    }

    public void nodesWereInserted(TreeDataNode node, int[] indices)
    {
        if (listeners.size() > 0)
            fireTreeDataNodesInserted(createEvent(node, indices, null));
    }

    public void nodesChanged(TreeDataNode node, int[] childIndices)
    {
        if (listeners.size() > 0)
            fireTreeDataNodesChanged(createEvent(node, childIndices, null));
    }
    
    public void nodeChanged(TreeDataNode node)
    {
        // The node must have a parent; the event is reported as a change at its index in that
        // parent.
        if (listeners.size() > 0)
        {
            TreeDataNode parent = (TreeDataNode)node.getParent();
            nodesChanged(parent, new int[] {parent.getIndex(node)});
        }
    }

    /*
     * Notifies all listeners that have registered interest for notification on this event type.  
     * @see TreeModelListener
     * @see EventListener
     */
    protected void fireTreeStructureChanged(TreeModelEvent e)
    {
        Enumeration iterator = listeners.elements();
        while (iterator.hasMoreElements())
        {
            final TreeModelListener listener = (TreeModelListener)iterator.nextElement();
            
            listener.treeStructureChanged(e);
        }
    }

    /*
     * Notifies all listeners that have registered interest for notification on this event type.  
     * @see TreeModelListener
     * @see EventListener
     */
    protected void fireTreeDataNodesRemoved(TreeModelEvent e)
    {
        Enumeration iterator = listeners.elements();
        while (iterator.hasMoreElements())
        {
            final TreeModelListener listener = (TreeModelListener)iterator.nextElement();
            listener.treeNodesRemoved(e);
        }
    }

    /*
     * Notifies all listeners that have registered interest for notification on this event type.  
     * @see TreeModelListener
     * @see EventListener
     */
    protected void fireTreeDataNodesInserted(TreeModelEvent e)
    {
        Enumeration iterator = listeners.elements();
        while (iterator.hasMoreElements())
        {
            final TreeModelListener listener = (TreeModelListener)iterator.nextElement();
            listener.treeNodesInserted(e);
        }
    }

    /*
     * Notifies all listeners that have registered interest for notification on this event type.  
     * @see TreeModelListener
     * @see EventListener
     */
    protected void fireTreeDataNodesChanged(TreeModelEvent e)
    {
        Enumeration iterator = listeners.elements();
        while (iterator.hasMoreElements())
        {
            final TreeModelListener listener = (TreeModelListener)iterator.nextElement();
            listener.treeNodesChanged(e);
        }
    }


    public void removeNode(TreeDataNode node)
    {
        if (node == root)
        {
            throw new IllegalArgumentException("Cannot remove root.");
        }
    
        final TreeDataNode parent = (TreeDataNode)node.getParent();
        // The index is taken before the removal, because afterwards getIndex no longer finds the
        // node.
        int childIndex = parent.getIndex(node);
        parent.remove(node);
        nodesWereRemoved(parent, new int[] {childIndex}, new Object[] {node});
    }

    public void insertChildAt(final TreeDataNode parent, 
        final TreeDataNode child, final int childIndex)
    {
        // The event is built after the insert so that createEvent can read the new child at
        // childIndex.
        parent.insert(child, childIndex);
        fireTreeDataNodesInserted(createEvent(parent, 
            new int[] {childIndex}, null));
    }

    
    public void addChild(final TreeDataNode parent, final TreeDataNode child)
    {
        // The current child count as the index appends the child at the end.
        insertChildAt(parent, child, getChildCount(parent));
    }


    public NodeData getNodeData(Object node)
    {
        return ((TreeDataNode)node).getNodeData();
    }


    public Link getLink(Object node)
    {
        // The root's link belongs to the model; every other node carries the link to its parent.
        if (node == root)
            return rootLink;

        return ((TreeDataNode)node).getLink();
    }


    //
    // Implementation of TreeDataModel interface.
    //
    public void removeTreeModelListener(TreeModelListener l)
    {
        listeners.removeElement(l);
    }


    public void addTreeModelListener(TreeModelListener l)
    {
        listeners.addElement(l);
    }


    //
    // Implementation of TreeModel interface.
    //
    public int getIndexOfChild(Object parent, Object child)
    {
        return ((TreeDataNode)parent).getIndex((TreeDataNode)child);    
    }


    public void valueForPathChanged(TreePath path, Object newValue)
    {
    }


    public boolean isLeaf(Object node)
    {
        return ((TreeDataNode)node).isLeaf();
    }


    public int getChildCount(Object node)
    {
        return ((TreeDataNode)node).getChildCount();
    }


    public Link getChildLink(Object parent, int index)
    {
        return ((TreeDataNode)parent).getChildLinkAt(index);
    }


    public Object getChild(Object parent, int index)
    {
        return ((TreeDataNode)parent).getChildAt(index);
    }

    //
    // Public access methods
    //
    public void setRoot(TreeDataNode newRoot)
    {
        StdLink oldRootLink = (StdLink)rootLink;
        root = newRoot;
        // The root link has a null parent. Listeners see the whole structure change.
        rootLink = new StdLink(null, newRoot);
        nodeStructureChanged(newRoot);
    }

    public Object getRoot()
    {
        return root;
    }

    //
    // Constructors
    //
    public MinTreeDataModel(TreeDataNode newRoot)
    {
        root = newRoot;
        rootLink = new StdLink(null, root);
        listeners = new Vector();
    }

    public MinTreeDataModel()
    {
        // The default root has an empty label and no children.
        this(new MinTreeDataNode());
    }
}
