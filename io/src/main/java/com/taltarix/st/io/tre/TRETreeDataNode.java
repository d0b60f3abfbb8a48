package com.taltarix.st.io.tre;

import com.taltarix.st.MinTreeDataNode;

import java.awt.Color;

/**
 * TRETreeDataNode.java
 * <P>
 * The Node class for holding auxiliary data in nodes that use the
 * TRE file format.
 * Implements the TREDataNode interface for the tree I/O classes.
 * </P>
 */
public class TRETreeDataNode extends MinTreeDataNode implements TREDataNode
{        
    /**
     * Created lazily by getTREData, so readers and writers always get a non-null value here.
     */
    private TREData treData = null;

    /**
     * Set auxilliary data for this node.
     *
     * @param treeData The auxilliary data for this node.
     */
    public void setTREData (TREData treeData)
    {
        treData = treeData;
    }

    
    /**
     * Return the auxilliary data for this node, creating it if needed.
     *
     * @return The auxilliary data for this node.
     */
    public TREData getTREData ()
    {
        // Never returns null; the first call creates and keeps an empty data set.
        return treData != null ? treData : (treData = new TREData ());
    }


    /** Node Constructor */
    public TRETreeDataNode (String text1, String text2, Color nodeColor)
    {
        super (text1, text2, nodeColor);
    }
    
    /** Node Constructor */
    public TRETreeDataNode (String text1)
    {
        this (text1, null, null);
    }

    /** Default Node Constructor */
    public TRETreeDataNode ()
    {
        // An empty label rather than null, so the reader's createNode gets a usable node.
        this ("");
    }
}
