package com.taltarix.st.io.tre;

import com.taltarix.st.Link;
import com.taltarix.st.LinkData;
import com.taltarix.st.MinTreeDataNode;
import com.taltarix.st.NodeData;
import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;
import com.taltarix.st.io.STWriter;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Hashtable;

/**
 * TREWriter.java
 * <P>
 * A low level class for writing tree and node data out to a stream
 * in the TRE file format.  This format supports a one-line
 * per node format with the depth indicated by the number of leading spaces on
 * each line.  Multiple colors are provided, for node coloring and branch coloration.
 * </P>
 */
public class TREWriter implements Serializable, STWriter
{
    /**
     * Shared empty array standing in for a null client color list.
     */
    private static final Color[] EMPTY_COLORS = new Color[0];


    private Color[] clientColors = null;

    /** Number of built-in plus client colors. */
    private transient int colorCount;

    /** Maps each color to its index as a string. */
    private transient Hashtable colorIndexes = null;

    /**
     * The index table and count are transient and are rebuilt after deserialization from
     * clientColors.
     */
    private void readObject(ObjectInputStream in)
        throws ClassNotFoundException, java.io.IOException
    {
        in.defaultReadObject ();
        updateColorIndexes ();
    }


    /**
     * Returns the color index from its color.
     *
     * @param color The color value to be converted to its index.
     * @return The color index.
     */
    private String colorName (Color color)
    {
        if (color == null)
        {
            return null;
        }
        else
        {
            // A color in neither table yields null, and that field is written empty so the reader
            // keeps its own default.
            return (String) colorIndexes.get (color);
        }
    }

    /**
     * Create a Hash table of color indexes for the built-in colors
     * followed by the client colors.
     *
     * @return The color index table.
     */
    private Hashtable buildColorIndexes ()
    {
        // Sized at twice the entry count to keep the load factor low.
        Hashtable   table = new Hashtable ((TREReader.colors.length + clientColors.length) * 2);
        int         index = 0;

        for (int n = 0; n < TREReader.colors.length; n++)
        {
            // Indexes follow TREReader.colors so written files read back to the same colors.
            table.put (TREReader.colors[n], String.valueOf (index++));
        }
        for (int n = 0; n < clientColors.length; n++)
        {
            // A client color equal to a built-in one replaces its entry, so the later, client
            // index is written.
            table.put (clientColors[n], String.valueOf (index++));
        }
        return table;
    }

    /** Default Constructor
     */
    public TREWriter ()
    {
        this (null);
    }
    
    /**
     * The constructor for a node I/O class.
     *
     * @param clientColors Optional array of additional colors to use.
     */
    public TREWriter (Color[] clientColors)
    {
        if (clientColors == null)
        {
            clientColors = EMPTY_COLORS;
        }
        this.clientColors = clientColors;
        updateColorIndexes ();
    }

    //----------------------------- Encoding ----------------------------------
    
    private String encoding = null;

    /**
     * Set the encoding for the output streams, as a charset name accepted
     * by <code>OutputStreamWriter</code>.
     *
     * @param enc The encoding in use (null implies platform default)
     */
    public void setEncoding (String enc)
    {
        encoding = enc;
    }

    /**
     * Return the encoding for the output streams.
     *
     * @return The encoding in use, or null if the platform default
     */
    public String getEncoding ()
    {
        return encoding;
    }

    //------------------------ Writing ----------------------------------------

    /**
     * Write a tree to a text stream format.
     *
     * @param out The output stream to write the new tree to.
     * @param tree The model tree to write.
     * @param stnode The controlling Star Tree node of the tree.  This is
     *  the node to start output at.  Output continues through all children
     *  of this node.  If this node is null, starts from the root of the tree.
     */
    public void writeTree (OutputStream  out, TreeDataModel tree, Object  stnode)
            throws java.io.IOException
    {
        if (stnode == null && tree != null)
        {
            stnode = tree.getRoot();
        }
        OutputStreamWriter w = encoding == null ?
            new OutputStreamWriter (out) :
            new OutputStreamWriter (out, encoding);
        // The PrintWriter autoflushes on println, so output reaches the stream without closing it;
        // the stream stays open for the caller.
        writeTreeAtDepth (new PrintWriter (w, true), (TreeDataNode)stnode, 0);
    }

    /**
     * Write a tree to a text stream format.
     *
     * @param out The output stream to write the new tree to.
     * @param tree The Star Tree whose model to write.
     * @param stnode The controlling Star Tree node of the tree.  This is
     *  the node to start output at.  Output continues through all children
     *  of this node.  If this node is null, starts from the root of the tree.
     */
    public void write (OutputStream  out, StarTree tree, Object stnode)
            throws java.io.IOException
    {
        TreeDataModel treeData = tree == null ? null : tree.getTree ();
        if (stnode == null && treeData != null)
        {
            stnode = treeData.getRoot();
        }
        writeTree (out, treeData, stnode);
    }

    /**
     * Write a tree to a text stream format.
     *
     * @param out The writer to write the new tree to.
     * @param tree The model tree to write.
     * @param stnode The controlling Star Tree node of the tree.  This is
     *  the node to start output at.  Output continues through all children
     *  of this node.  If this node is null, starts from the root of the tree.
     */
    public void writeTree (Writer out, TreeDataModel tree, Object stnode)
            throws java.io.IOException
    {
        if (stnode == null && tree != null)
        {
            stnode = tree.getRoot();
        }
        writeTreeAtDepth (new PrintWriter (out, true), (TreeDataNode)stnode, 0);
        // Flushes the caller's writer, since the PrintWriter only flushes itself on println.
        out.flush ();
    }

    /**
     * Write a tree to a text stream format.
     *
     * @param out The writer to write the new tree to.
     * @param tree The Star Tree whose model to write.
     * @param stnode The controlling Star Tree node of the tree.  This is
     *  the node to start output at.  Output continues through all children
     *  of this node.  If this node is null, starts from the root of the tree.
     */
    public void write (Writer out, StarTree tree, Object stnode)
            throws java.io.IOException
    {
        if (stnode == null && tree != null)
        {
            // Unlike the stream version, a null tree with a null node is not guarded, and getTree
            // is only called when tree is non-null.
            stnode = tree.getTree ().getRoot();
        }
        writeTreeAtDepth (new PrintWriter (out, true), (TreeDataNode)stnode, 0);
        out.flush ();
    }

    /**
     * Write a tree to a text stream format.
     *
     * @param out The output filename to write the new tree to.
     * @param tree The model tree to write.
     * @param stnode The controlling Star Tree node of the tree.  This is
     *  the node to start output at.  Output continues through all children
     *  of this node.  If this node is null, starts from the root of the tree.
     */
    public void writeTree (String out, TreeDataModel tree, Object stnode)
            throws java.io.IOException
    {
        OutputStream os = new FileOutputStream (out);
        try {
            writeTree (os, tree, stnode);
        } finally {
            os.close ();
        }
    }

    /**
     * Write a tree to a text stream format.
     *
     * @param out The output filename to write the new tree to.
     * @param tree The Star Tree whose model to write.
     * @param stnode The controlling Star Tree node of the tree.  This is
     *  the node to start output at.  Output continues through all children
     *  of this node.  If this node is null, starts from the root of the tree.
     */
    public void write (String out, StarTree tree, Object stnode)
            throws java.io.IOException
    {
        TreeDataModel treeData = tree == null ? null : tree.getTree ();
        if (stnode == null && treeData != null)
        {
            stnode = treeData.getRoot();
        }
        writeTree (out, treeData, stnode);
    }

    /**
     * This method formats a node as a line of text.  The fields are delimited 
     * by semicolons.  The fields are:
     *
     * <UL>
     *    <LI>Primary label.</LI>
     *    <LI>Secondary label.</LI>
     *    <LI>Node color index.</LI>
     *    <LI>Link color index.</LI>
     *    <LI>Thumbnail image name.</LI>
     *    <LI>Data array entry.</LI>
     *    <LI>...</LI>
     *    <LI>Data array entry.</LI>
     * </UL>
     *
     * @param node The node whose string representation to use.
     * @param indent Number of character spaces to indent.
     * @return The string representation of the node
     */
    private String formatNode (TreeDataNode node, int indent)
    {
        // Firstly, identity the values to be stored in the line
        // of text
        Link link = node.getLink ();
        LinkData ldata = link == null ? null : link.getLinkData ();
        NodeData ndata = node.getNodeData ();
        String linkColorName = ldata == null ? null : colorName (ldata.getLinkColor ());
        String nodeColorName =  colorName (ndata.getNodeColor ());
        String primary = ndata.getText ();
        String secondary = ndata.getText2 ();
        String thumbnail = node instanceof MinTreeDataNode ?
            ((MinTreeDataNode)node).getThumbnailName() : null;

        // Now format them in a string delimited by semicolons
        StringBuffer    b = new StringBuffer ();
        int             n;

        // Firstly, indent
        for (n = 0; n < indent; n++)
        {
            b.append (' ');
        }

        // Write out the fields, separated by semicolons
        if (primary != null)
            b.append (primary);
        // Separators are always written for the first five fields, so empty fields keep their
        // positions for the reader.
        b.append (';');
        if (secondary != null)
            b.append (secondary);
        b.append (';');
        if (nodeColorName != null)
            b.append (nodeColorName);
        b.append (';');
        if (linkColorName != null)
            b.append (linkColorName);
        b.append (';');
        if (thumbnail != null)
            b.append (thumbnail);
        
        if (node instanceof TREDataNode)
        {
            TREDataNode treNode = (TREDataNode)node;
            // getDataLength includes unset slots, which are written as empty fields so later
            // values keep their index on reading.
            int count = treNode.getTREData ().getDataLength ();

            for (int i = 0; i < count; i++)
            {
                // Integer values come back as decimal text, matching what the reader parses.
                String str = treNode.getTREData ().getDataString (i);
                b.append (';');
                if (str != null)
                {
                    b.append (str);
                }
            }
        }
        return b.toString ();
    }

    /**
     * Write out a string representation of a node and all of its
     * children subordinate.  Does a recursive traversal of the tree.
     *
     * @param out The output stream to write the new tree to.
     * @param node The node whose string representation to use.
     * @param indent Number of character spaces to indent.
     */
    public void writeTreeAtDepth (PrintWriter out, TreeDataNode node, int indent)
    {
        // Write the node and all children subordinate
        int n;

        // Write the parent node out to the stream
        out.println (formatNode (node, indent));

        // Write all children nodes out to the stream
        int childCount = node.getChildCount ();
        for (n = 0; n < childCount; n++)
        {
            // Children are one space deeper; the reader counts each space as one level.
            writeTreeAtDepth (out, (TreeDataNode)node.getChildAt (n), indent + 1);
        }
    }

    /**
     * Rebuild whatever internal data structures are created from
     * or depend on the client colors.
     */
    private void updateColorIndexes ()
    {
        colorIndexes = buildColorIndexes ();
        // Kept alongside the table although nothing in this class reads it.
        colorCount = TREReader.colors.length + clientColors.length;
    }
}
