package com.taltarix.st;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 *  Implements the TreeNode interface for the TreeDataModel AND ALSO
 *  has a pointer to node data.
 *  Links decouple children from their TreeNode parents, and the
 *  children are held in an array.
 */
public class MinTreeDataNode implements NodeData, TreeDataNode
{
    
    /**
     * The parent is reached only through this link; null means the node has no parent.
     */
    protected Link parentLink = null;
    BasicNodeData state = new BasicNodeData();
    /**
     * The array stays null until a capacity is set or a child is inserted. Only the first
     * childCount slots hold children, and the slots after them are kept null.
     */
    protected TreeDataNode[] children=null;
    protected int childCount;

    /**
     *  Constructs a tree node with some basic data.
     *
     * @param label A label for the node.
     * @param text2 The second text of the node.
     * @param nodeColor The color of the node.
     * @param childTotal The initial capacity of the child array; none is
     *    allocated if this is not positive.
     */
    public MinTreeDataNode(String label, String text2, 
        Color nodeColor, int childTotal)
    {
        // A non-positive childTotal leaves the array unallocated; ensureCapacity creates it on the
        // first insert.
        if (childTotal > 0)
            children = new TreeDataNode[childTotal];
            
        childCount = 0;

        state.text = label;
        state.text2 = text2;
        state.nodeColor = nodeColor;
    }


    public MinTreeDataNode(String label, String text2, 
        Color nodeColor)
    {
        this(label, text2, nodeColor, 0);
    }


    public MinTreeDataNode(String label)
    {
        this(label, null, null);
    }


    public MinTreeDataNode()
    {
        this("");
    }


    /* (non-Javadoc)
     * @see com.taltarix.st.TreeDataNode#copyNodeData(com.taltarix.st.NodeData)
     */
    public void copyNodeData(NodeData newData)
    {
        // Only copy the node data we understand.
        final BasicNodeData nodeState = state;
        
        // Only these six fields are copied. Every other property of this node keeps its current
        // value.
        nodeState.nodeColor = newData.getNodeColor();
        nodeState.textColor = newData.getTextColor();
        nodeState.text = newData.getText();
        nodeState.text2 = newData.getText2();
        nodeState.thumbnail = newData.getThumbnail();
        nodeState.clientData = newData.getNodeClientData();
    }
    
    /**
     * Moves this node to a new parent at the given position and keeps
     * the data of its link.  Does nothing if this node has no parent.
     *
     * @exception IllegalArgumentException thrown if the
     *  new parent is this node or one of its descendants.
     */
    public void moveLink(TreeDataNode newParent, int position)
    {
        MutableTreeNode parent = (TreeDataNode)getParent();
        // A node without a parent is left where it is, even though newParent was given.
        if (parent == null)
        {
            return;
        }
        
        // This throws when newParent is this node or lies below it; attaching there would make a
        // cycle.
        if (isAncestor(newParent, this))
        {
            throw new IllegalArgumentException("Cycle detected.");
        }

        // Keep the old link so its data can be copied to the new one.
        StdLink oldLink = (StdLink)parentLink;

        // Remove us from the current parent.
        parent.remove(this);

        // Add us to the new parent.
        newParent.insert(this, position);

        // Use the just inserted link to copy this one.
        ((StdLink)parentLink).copyLinkData(oldLink);
    }


    public boolean isSurrogateAutomatic()
    {
        return false;
    }


    public boolean isSurrogate()
    {
        return false;        
    }


    /**
     * Returns true if <code>node</code> is <code>cycleTest</code> or one of its ancestors.
     */
    static boolean isAncestor(TreeNode cycleTest, TreeNode node)
    {
        // The walk goes from cycleTest up through its parents and compares with equals, so node
        // counts when it is cycleTest itself.
        TreeNode test = cycleTest;
        
        while (test != null)
        {
            if (test.equals(node))
            {
                return true;
            }
            
            test = test.getParent();
        }
        
        return false;
    }

    /**
     * Returns the cue background color.
     * @see #setCueBackgroundColor
     * @see #getCueColor
     * @see #setCueColor
     * @return the cue background color (<code>null</code> indicates default)
     */
    public Color getCueBackgroundColor()
    {
        return null;
    }


    /**
     * Sets the cue background color.  Ignored by this node.
     * @param newColor the cue background color.
     * @see #getCueBackgroundColor
     * @see #setCueColor
     * @see #getCueColor
     */
    public void setCueBackgroundColor(Color newColor)
    {
    }


    /**
     * Returns the cue color.
     * @see #setCueBackgroundColor
     * @see #getCueBackgroundColor
     * @see #setCueColor
     * @return the cue color (<code>null</code> indicates use default)
     */
    public Color getCueColor()
    {
        return null;
    }


    /**
     * Sets the cue color.  Ignored by this node.
     * @param newColor the cue color.
     * @see #getCueColor
     * @see #setCueBackgroundColor
     * @see #getCueBackgroundColor
     */
    public void setCueColor(Color newColor)
    {
    }


    /**
     * Returns the status color.
     * @see #setStatusColor
     * @return the status color (<code>null</code> indicates use default)
     */
    public Color getStatusColor()
    {
        return null;
    }


    /**
     * Sets the status color.  Ignored by this node.
     * @param statusColor the status color.
     * @see #getStatusColor
     */
    public void setStatusColor(Color statusColor)
    {
    }
    
    /**
     *  Returns the color used for tiny nodes; always null here.
     */
    public Color getTinyNodeColor()
    {
        return null;
    }
    

    public void setTinyNodeColor(Color newColor)
    {
    }
    
    /**
     *  Sets the node's client data.
     */
    public void setNodeClientData(Object client)
    {
        state.clientData = client;
    }


    /**
     *  Returns the node's client data.
     */
    public Object getNodeClientData()
    {
        return state.clientData;
    }



    public void setTooltipText(String tooltipText)
    {
    }


    public String getTooltipText()
    {
        return null;
    }


    public void setTextColor(Color color)
    {
        state.textColor = color;
    }

    public Color getTextColor()
    {
        return state.textColor;
    }

    /**
     * Sets the content URL.  Set to <code>null</code> to unset.
     * @param url the url
     * @see #getContentURL
     */
    public void setContentURL(String url)
    {
        state.contentURL = url;
    }


    /**
     * returns the content url or <code>null</code> if not set.
     * @see #setContentURL
     */
    public String getContentURL()
    {
        return state.contentURL;
    }


    /**
     * Sets the selected icon file name.  Ignored by this node.
     */
    public void setSelectedIconName(String selectedIconName)
    {
    }


    public String getSelectedIconName()
    {
        return null;
    }


    /**
     * Sets the selected icon image.  Ignored by this node.
     */
    public void setSelectedIcon(Image selectedIcon)
    {
    }


    public Image getSelectedIcon()
    {
        return null;
    }
    
    
    public void setQuantityColor(Color quantityColor)
    {
    }
    
    
    public Color getQuantityColor()
    {
        return null;
    }


    /**
     * Sets the icon file name (node drawing icon).  Ignored by this node.
     */
    public void setIconName(String iconName)
    {
    }


    public String getIconName()
    {
        return null;
    }


    /**
     * Sets the icon image (node drawing icon).  Ignored by this node.
     */
    public void setIcon(Image icon)
    {
    }


    public Image getIcon()
    {
        return null;
    }
    
    
    /**
     * Sets the expanded icon file name (node drawing icon).  Ignored by this node.
     */
    public void setExpandedIconName(String expandedIconName)
    {
    }


    /**
     * Gets the expanded icon file name (node drawing icon); always null here.
     */
    public String getExpandedIconName()
    {
        return null;
    }


    /**
     * Sets the expanded icon image (node drawing icon).  Ignored by this node.
     */
    public void setExpandedIcon(Image expandedIcon)
    {
    }


    /**
     * Gets the expanded icon image (node drawing icon); always null here.
     */
    public Image getExpandedIcon()
    {
        return null;
    }

    /**
     *  Sets the quantity value.  Ignored by this node.
     *
     * @param newValue The newValue to set.
     *
     */
    public void setQuantityValue(float newValue)
    {
    }

    /**
     *  This the float value associated with the node.
     *
     *  @return Always 0 here.
     */
    public float getQuantityValue()
    {
        return 0.0F;
    }


    /**
     * Sets the thumbnail name (bigger icon).
     */
    public void setThumbnailName(String thumbnailName)
    {
        state.thumbnailName = thumbnailName;
    }


    /**
     * Returns the thumbnail name (bigger icon).
     */
    public String getThumbnailName()
    {
        return state.thumbnailName;
    }


    /**
     * Sets the thumbnail image (bigger icon).
     */
    public void setThumbnail(Image thumbnail)
    {
        state.thumbnail = thumbnail;
    }


    /**
     * Returns the thumbnail image (bigger icon).
     */
    public Image getThumbnail()
    {
        return state.thumbnail;
    }

    /**
     * Setter for property text2.
     * @param newText2 New value of property text2.
     */
    public void setText2(java.lang.String newText2)
    {
        state.text2 = newText2;
    }

    /**
     * Getter for property text2.
     * @return Value of property text2.
     */
    public java.lang.String getText2()
    {
        return state.text2;
    }


    /**
     * Sets the label for the node.
    */
    public void setText(java.lang.String newLabel)
    {
        state.text = newLabel;
    }


    /**
     * Gets the label for the node.
     */
    public java.lang.String getText()
    {
        return state.text;
    }


    /**
     * Sets the color of the node.
     */
    public void setNodeColor(Color newColor)
    {
        state.nodeColor = newColor;
    }


    /**
     *  Gets the color of the node.  null is returned if not set.
     */
    public Color getNodeColor()
    {
        return state.nodeColor;
    }

    public String toString()
    {
        // This falls back to text2 when there is no label, and returns null when both are null.
        return state.text != null ? state.text : state.text2;
    }


    public void setParent(MutableTreeNode moveToParent)
    {
        // Each call makes a new StdLink, so link data from the old link is lost unless it is
        // copied, as moveLink does.
        parentLink = (moveToParent == null ? 
            null : new StdLink(moveToParent, this));
    }
    
    
    public void moveChild(TreeDataNode child, int newPosition)
    {
        if (child.getParent() != this)
        {
            throw new IllegalArgumentException("No such child.");
        }

        final int position = newPosition;
        // The position must name an existing slot, 0 to childCount-1; moving never changes the
        // count.
        if (position < 0 || position >= getChildCount())
        {
            throw new ArrayIndexOutOfBoundsException("Index out of bounds");
        }
        
        int currentPosition = getIndex(child);
        
        // The first copy closes the gap left by the child and the second opens a gap at the
        // target. Example: [A,B,C,D] with B moved to 3 gives [A,C,D,D] after the first copy,
        // nothing to shift in the second, then [A,C,D,B].
        System.arraycopy(children, currentPosition + 1, children, currentPosition,
            childCount - currentPosition - 1);
        System.arraycopy(children, position, children, position + 1,
            childCount - position - 1);
        
        // No parent link changes and no event is fired.
        children[position] = child;
    }

    //
    // Private Methods
    //
    void ensureCapacity(int newMinSize)
    {
        if (children == null)
        {
            // The first allocation holds at least 5 slots.
            children = new TreeDataNode[Math.max(5, newMinSize)];
        }
        
        else
        {
            if (newMinSize > children.length)
            {
                TreeDataNode[] newTable =
                    new TreeDataNode[Math.max(newMinSize, children.length * 2)];
                
                if (childCount > 0)
                {
                    System.arraycopy(children, 0, newTable, 0, childCount);
                }
                
                children = newTable;
            }
        }
    }    

    public Link insertLink(TreeDataNode child, int index)
    {
        if (!getAllowsChildren())
        {
            throw new IllegalStateException("node does not allow children");
        }

        else 
        if (isAncestor(this, child))
        {
            throw new IllegalArgumentException("new child is an ancestor");
        }

        MutableTreeNode oldParent = (TreeDataNode)child.getParent();
        // The child is detached from its old parent first. If that is this node, childCount drops
        // by one, and index must fall within 0..childCount after that drop, or the arraycopy
        // throws.
        if (oldParent != null)
        {
            oldParent.remove(child);
        }
        
        ensureCapacity(childCount + 1);
        System.arraycopy(children, index, children, index + 1, childCount - index);
        childCount++;
        children[index] = child;
        // setParent creates the new link, so the link returned here differs from any link the
        // child had before.
        child.setParent(this);
        
        return child.getLink();
    }
    
    
    public void insert(MutableTreeNode child, int index)
    {
        insertLink((TreeDataNode)child, index);
    }
    
    
    public Link addLink(TreeDataNode child)
    {
        // A child of this node is removed before the insert, so it goes at the last index.
        return insertLink(child, getChildCount() - (child.getParent() == this ? 1 : 0));
    }
    
    
    public void add(TreeDataNode newChild)
    {
        insert(newChild, getChildCount() - (newChild.getParent() == this ? 1 : 0));
    }

    public Link getChildLinkAt(int childIndex)
    {
        TreeDataNode child = (TreeDataNode)getChildAt(childIndex);
        return child.getLink();
    }


    public Link getChildLink(TreeDataNode child)
    {
        // Returns null when the child belongs to another parent or has none.
        return equals(child.getParent()) ? child.getLink() : null;
    }


    public Link getLink()
    {
        return parentLink;
    }


    public NodeData getNodeData()
    {
        // The node serves as its own node data.
        return this;
    }

    //
    // Impl. of MutableTreeNode
    //
    public void setUserObject(Object userObject)
    {
        setNodeClientData(userObject);
    }

    /**
     *  Returns the capacity of the child array, or 0 if none is allocated.
     */
    public int getChildCountEst()
    {
        // This is the array capacity, not the number of children.
        return children == null ? 0 : children.length;
    }

    /**
     *  Allocates the child array with the given capacity if none is
     *  allocated yet.
     *
     * @param newChildCount The capacity to allocate.
     */
    public void setChildCountEst(int newChildCount)
    {
        // Once an array exists this does nothing, even to grow it.
        if (children == null)
        {
            children = new TreeDataNode[newChildCount];
        }
    }
    
    public void removeAllChildren()
    {
        // Removing from the last child down means no entries shift.
        for (int i = childCount - 1; i >= 0; i--)
        {
            remove(i);
        }
    }
    
    public void removeFromParent()
    {
        // A node without a parent link is left alone.
        if (parentLink != null)
        {
            MutableTreeNode parent = (TreeDataNode)parentLink.getLinkParent();
            if (parent != null)
            {
                parent.remove(this);
            }
        }
    }


    public void remove(int index)
    {
        // Both ends are checked, so an index past the children, or a negative one, throws.
        if (index < childCount && index >= 0)
        {
            MutableTreeNode oldChild = children[index];
            
            childCount--;
            
            // Nothing needs shifting when the last child is removed.
            if (index < childCount)
            {
                System.arraycopy(children, index + 1, children, index, childCount -
                    index);
            }
            
            // The freed slot is cleared so the array keeps only live children and drops its
            // reference to the removed one.
            children[childCount] = null;
            // The removed child loses its parent link, and with it any link data.
            oldChild.setParent(null);
        }
        
        else
        {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    
    public void remove(final MutableTreeNode child)
    {
        int childIndex = getIndex(child);
        
        // Children are matched with equals; a node that is not found is rejected rather than
        // ignored.
        if (childIndex == -1)
        {
            throw new IllegalArgumentException("No such child.");
        }                
    
        remove(childIndex);
    }


    public Enumeration children()
    {
        // The enumeration runs over a copy, so later inserts or removals do not affect it.
        final Vector tempVector = new Vector(childCount);
        for (int i = 0; i < childCount; i++)
        {
            tempVector.addElement(children[i]);
        }
        return tempVector.elements();
    }


    /**
    *   Returns true if the receiver is a leaf.  This is the same result
    *   as returned by <code>(getChildCount() == 0)</code>.
    *   @return true if the receiver is a leaf
    */
    public boolean isLeaf()
    {
        return (getChildCount() == 0);
    }


    /**
    *   Returns true, always.
    *   @return true, always.
    */
    public boolean getAllowsChildren()
    {
        return true;
    }


    /**
    *   Returns the index of the specified node or -1 if the node is not a
    *   child of this node.
    *
    *   @param node The node to find.
    *
    *   @return The index (0...n) of the node.
    */
    public int getIndex(TreeNode node)
    {
        for (int i = 0; i < childCount; i++)
        {
            if (node.equals(children[i]))
            {
                return i;
            }
        }

        // Not found.
        return -1;
    }


    /**
    *   Returns the parent of the node, taken from the parent link.
    *
    *  @return The parent of this node, or null if there is no parent link.
    */
    public TreeNode getParent()
    {
        return (TreeNode)(parentLink == null ? null : parentLink.getLinkParent());
    }


    /**
    *   Returns the number of children.
    *
    *   @return The number of children.
    */
    public int getChildCount()
    {
        return childCount;
    }


    /**
    *   Returns the child with the specified index.
    *
    *   @param childIndex The index of the child to return.
    *
    *   @return The child with the specified index.
    *
    *   @throws ArrayIndexOutOfBoundsException Thrown if the childIndex is out of range.
    */
    public TreeNode getChildAt(int childIndex)
    {
        // A negative index is not checked here, but the array access below still throws for it.
        if (children == null ||
            childIndex >= childCount)
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        return children[childIndex];
    }
}
