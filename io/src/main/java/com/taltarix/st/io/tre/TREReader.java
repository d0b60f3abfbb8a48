package com.taltarix.st.io.tre;

import com.taltarix.st.Link;
import com.taltarix.st.MinTreeDataModel;
import com.taltarix.st.MinTreeDataNode;
import com.taltarix.st.NodeData;
import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;
import com.taltarix.st.io.STReader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;

/**
 * TREReader.java
 * <P>
 * A class for reading nodes using the TRE file format.
 * This format supports a one-line per node format with the depth indicated
 * by the number of leading tabs and spaces on each line.  Multiple colors
 * are provided for node and branch coloring.
 * </P>
 */
public class TREReader implements Serializable, STReader
{
    /**
     * A color's position here is its index in the file; entries past the end of this table come
     * from the client colors. TREWriter uses the same table, so reordering it changes how existing
     * files read.
     */
    public static final Color[] colors = {
        Color.black,
        Color.white,
        Color.darkGray,
        Color.red,
        Color.green,
        Color.blue,
        Color.cyan,
        Color.magenta,
        Color.yellow
    };

    /** Reports a problem found while reading. */
    protected void warning(String message)
    {
        System.err.println (message);
    }

    // true when running the minimal package
    private static boolean minPackage =
        StarTree.getPackageName().equals("stjmin");
    
    private static final Color[] EMPTY_COLORS = new Color[0];

    /**
     * Never null after construction; null from the caller is replaced with an empty array so the
     * length arithmetic always works.
     */
    private Color[] clientColors = null;

    /** Number of built-in plus client colors. */
    private transient int colorCount;


    /**
     * colorCount is transient and must be recomputed after deserialization, or every color index
     * would be rejected.
     */
    private void readObject(ObjectInputStream in)
        throws ClassNotFoundException, java.io.IOException
    {
        in.defaultReadObject();
        updateColorCount();
    }

    /**
     * This method returns the number of leading spaces on a string.
     *
     * @param line The line to be processed.
     * @return The number of leading whitespace characters.
     */
    private static int countLeadingWhitespace (String line)
    {
        int         spaces = 0;
        char        ch;
        int         length = line.length ();
    
        while (spaces < length)
        {
            ch = line.charAt (spaces);
            // Only spaces and tabs count as indentation, and each one counts as one level, so a
            // tab and a space are the same depth.
            if (ch != ' ' && ch != '\t')
            {
                break;
            }
            spaces++;
        }
        return spaces;
    }

    /**
     * This method reads a node from a line of text.
     * The fields are delimited by semicolons.  The fields are:
     *
     * <UL>
     *    <LI>Primary label.</LI>
     *    <LI>Secondary label.</LI>
     *    <LI>Node color index.</LI>
     *    <LI>Link color index.  (color of the link to the parent node)</LI>
     *    <LI>Thumbnail image name.</LI>
     *    <LI>Data array entry.</LI>
     *    <LI>...</LI>
     *    <LI>Data array entry.</LI>
     * </UL>
     *
     * @param node The node to store the data in.
     * @param link The link to store the link color in, or null.
     * @param tokens The tokenized set of fields in the line of text.
     */
    private void readNode (TreeDataNode node, Link link, Tokenizer tokens)
    {
        String     field;
        int        index;

        NodeData nodeData = node.getNodeData ();
        
        // Load the fields in order

        // Field 1: Primary text field.
        if (tokens.hasMoreTokens ())
        {
            field = tokens.nextToken ();
        }
        else
        {
            // A line with no fields still gets a node with empty text, so the tree shape is kept.
            warning ("Invalid TRE node entry.");
            field = "";
        }
        nodeData.setText (field);
        
        // Field 2: Secondary text field.
        if (!tokens.hasMoreTokens ())
        {
            // Each missing trailing field stops parsing and leaves the remaining node values
            // unchanged.
            return;
        }
        field = tokens.nextToken ();
        nodeData.setText2(field);

        // Field 3: Node color index 
        if (!tokens.hasMoreTokens ())
        {
            return;
        }
        field = tokens.nextToken ();
        Color color = parseColor(field);
        if (color != null)
        {
            nodeData.setNodeColor(color);
        }
        
        // Field 4: Parent link color index.
        if (!tokens.hasMoreTokens ())
        {
            return;
        }
        field = tokens.nextToken ();
        // The root is read with a null link, so its link color field is consumed but ignored.
        if (link != null)
        {
            color = parseColor(field);
            if (color != null)
            {
                link.getLinkData().setLinkColor(color);
            }
        }

        // Field 5: Thumbnail image name.
        if (!tokens.hasMoreTokens ())
        {
            return;
        }
        field = tokens.nextToken ();
        if (node instanceof MinTreeDataNode)
        {
            ((MinTreeDataNode)node).setThumbnailName(field);
        }

        // Field 6+: Data fields.
        if (node instanceof TREDataNode)
        {
            TREDataNode treNode = (TREDataNode)node;
            int         nbr;
            
            String s;
            index = 0;
            while (tokens.hasMoreTokens ())
            {
                s = tokens.nextToken ();

                // In string mode non-empty fields are kept as text; empty fields fall through and
                // only advance the index.
                if (dataInStringFormat && s.length () != 0)
                {
                    treNode.getTREData ().setDataString(s, index);
                }
                else
                {
                    if (s.length () != 0)
                    {
                        try
                        {
                            nbr = Integer.parseInt (s);
                            // Zero is never stored, since an unset slot already reads as 0; this
                            // keeps the data vector short.
                            if (nbr != 0)
                            {
                                TREData data = treNode.getTREData();
                                if (data == null)
                                {
                                    // Only reached for TREDataNode implementations whose
                                    // getTREData can return null.
                                    treNode.setTREData(data = new TREData());
                                }
                                data.setDataValue(nbr, index);
                                // A negative first value is an estimated child count
                                if (index == 0 && nbr < 0 && treNode instanceof MinTreeDataNode)
                                {
                                    ((MinTreeDataNode)treNode).setChildCountEst(-nbr);
                                }
                            }
                        }
                        catch (NumberFormatException ex)
                        {
                            warning ("Invalid data value: " + s);
                        }
                    }
                }
                // The index advances for empty and invalid fields too, so each value keeps its
                // column position.
                index++;
            }
        }
    }

    /**
     * Parse a color index number from a string.
     *
     * @param val The color index value.
     * @return The color reference, or null indicating no change
     *  in the color.
     */
    private Color parseColor (String val)
    {
        if (val.length() == 0)
        {
            return null;
        }
        
        Color retcol = null;
        try
        {
            int index = Integer.parseInt (val);
            // With 9 built-in colors and 2 client colors, index 10 maps to the second client color
            // and 11 is rejected.
            if (index >= 0 && index < colorCount)
            {
                if (index < colors.length)
                {
                    retcol = colors[index];
                }
                else
                {
                    retcol = clientColors[index - colors.length];
                }
            }
        }
        catch (NumberFormatException ex)
        {
            // ignored -- error logged below
        }
        // A non-numeric or out-of-range index warns and returns null so the current color is left
        // as it was.
        if (retcol == null)
        {
            warning ("Invalid color index: " + val);
        }
        return retcol;
    }
    
    //----------------------------- Encoding ----------------------------------
    
    private String encoding = null;

    /**
     * When false, data fields are parsed as integers; when true, kept as strings.
     */
    private boolean dataInStringFormat = false;

    /**
     * Set the encoding for the input streams, as a charset name accepted
     * by <code>InputStreamReader</code>.
     *
     * @param enc The encoding in use (null implies platform default)
     */
    public void setEncoding (String enc)
    {
        encoding = enc;
    }

    /**
     * Return the encoding for the input streams.
     *
     * @return The encoding in use, or null if the platform default
     */
    public String getEncoding ()
    {
        return encoding;
    }
    
    //----------------------------- Tree Reading ----------------------------------

    /**
     * Creates a reader with no client colors.
     */
    public TREReader ()
    {
        this (null);
    }
    
    /**
     * The constructor for a node I/O class.
     *
     * @param clientColors Optional array of additional colors to use.
     */
    public TREReader (Color[] clientColors)
    {
        if (clientColors == null)
        {
            // Normalized so updateColorCount and parseColor never see a null array.
            clientColors = EMPTY_COLORS;
        }
        this.clientColors = clientColors;
        updateColorCount();
    }

    /**
     * This method reads the remaining lines of text and creates a node from
     * each.  It scans over leading spaces to find the depth of the node and
     * adds it below the matching ancestor.
     *
     * @param in The input stream reader to read lines from.
     * @param tokens The Tokenizer to use for fields of the line.
     * @param treeModel The tree model to add the new nodes to.
     * @param starTree The Star Tree to synchronize on, or null.
     * @param stnode The node that the new nodes are added below.
     * @param nodeClass The class of the nodes to create.
     */
    private void readLines (BufferedReader in, Tokenizer tokens,
        MinTreeDataModel treeModel, StarTree starTree, TreeDataNode stnode, Class nodeClass)
            throws java.io.IOException
    {
        TreeDataNode parent = stnode;
        int spaces = 0;
        int prevSpaces = 0;
        String line;

        while ((line = in.readLine()) != null)
        {
            spaces = countLeadingWhitespace (line);
            // strip the indentation
            line = line.substring (spaces);

            // Ignore empty lines
            if (line.length() == 0)
                continue;

            // Implement tree structure
            if (spaces <= prevSpaces)
            {
                // This goes for levels of equal depth as well.
                for (; spaces <= prevSpaces; prevSpaces--)
                {
                    // Climbing stops at the start node, so a line shallower than the first child
                    // level is attached to that node after a warning.
                    if (parent.equals (stnode))
                    {
                        warning ("Invalid TRE Node depth.");
                        break;
                    }
                    parent = (TreeDataNode) parent.getParent();
                }
            }
            else if (spaces > prevSpaces + 1)
            {
                warning ("Invalid TRE node depth.");
                // A jump of more than one level is clamped so the node becomes a child of the
                // previous line rather than creating empty levels.
                spaces = prevSpaces + 1;
            }

            TreeDataNode child = createNode(nodeClass);
            tokens.setString (line);
            if (starTree != null)
            {
                // Adding the node and filling its fields happen together under the tree's lock so
                // a painter never sees a half-read node.
                synchronized (starTree)
                {
                    treeModel.addChild(parent, child);
                    readNode (child, child.getLink(), tokens);
                }
            }
            else
            {
                treeModel.addChild(parent, child);
                readNode (child, child.getLink(), tokens);
            }
            // The newest node is the parent candidate for the next line, which climbs from here as
            // needed.
            parent = child;
            prevSpaces = spaces;
        }
    }

    /**
     * This method reads a tree from a text input stream.
     * The root node of the tree is read from the first line and then
     * the subsequent lines are read as children showing depth by leading
     * spaces.
     *
     * @param in The input stream reader to read the tree from.
     * @param tree The existing tree model, or null to create a new one.
     * @param starTree The Star Tree to synchronize on, or null.
     * @param stnode The node to read the first line into, or null to use
     *  the root of the model.
     * @return The tree model the nodes were read into.
     */
    private TreeDataModel readTreeData (BufferedReader in, TreeDataModel tree, 
        StarTree starTree, TreeDataNode stnode)
            throws java.io.IOException
    {
        MinTreeDataModel treeModel = null;

        String         line;
        Class nodeClass;

        // With no model and no start node, nodes are created as TRETreeDataNode; otherwise new
        // nodes copy the class of the start node or of the model's root.
        if (tree == null && stnode == null)
        {
            nodeClass = TRETreeDataNode.class;
        }
        else if (tree == null)
        {
            nodeClass = stnode.getClass();
        }
        else
        {
            nodeClass = tree.getRoot().getClass();
        }

        if (tree != null)
        {
            treeModel = (MinTreeDataModel)tree;
            if (stnode == null)
            {
                // An existing model without a start node gets a fresh root, replacing what the
                // model held.
                stnode = createNode(nodeClass);
                treeModel.setRoot(stnode);
            }
        }
        else
        { 
            // The full model is looked up by name; if it is unavailable treeModel stays null and
            // the getRoot or setRoot call below throws.
            if (minPackage) 
            {
                treeModel = new MinTreeDataModel ();
            }
            else
            {
                try {
                    treeModel = (MinTreeDataModel)Class.forName("com.taltarix.st.StdTreeDataModel").newInstance();
                } catch (ClassNotFoundException ex) {
                    // ignored
                } catch (InstantiationException ex) {
                    // ignored
                } catch (IllegalAccessException ex) {
                    // ignored
                }
            }

            if (stnode == null)
            {
                stnode = (TreeDataNode)treeModel.getRoot ();
            }
            else
            {
                treeModel.setRoot(stnode);
            }
        }

        // Read the root node first
        if ((line = in.readLine()) == null)
        {
            // An empty input leaves the model as set up above, with no node fields read.
            warning ("Root not found.");
            return treeModel;
        }

        // The same tokenizer is reused for the child lines
        Tokenizer tokens = new Tokenizer (';');
        tokens.setString (line);
        readNode (stnode, null, tokens);
        
        // Now read the collection of child nodes and create the tree structure
        readLines (in, tokens, treeModel, starTree, stnode, nodeClass);
        
        return treeModel;
    }

    /**
     * Create a node from a class.
     * If the class cannot be instantiated, a TRETreeDataNode will be returned.
     *
     * @param nodeClass The class to instantiate.
     * @return The new node.
     */
    private TreeDataNode createNode(Class nodeClass)
    {
        TreeDataNode child;
        try
        {
            // The node class needs a public no-argument constructor; failing that, a
            // TRETreeDataNode is used instead.
            child = (TreeDataNode) nodeClass.newInstance ();
        }
        catch (InstantiationException ex)
        {
            child = new TRETreeDataNode();
        }
        catch (IllegalAccessException ex)
        {
            child = new TRETreeDataNode();
        }
        return child;
    }

    /**
     * This method reads a tree from a text stream.
     * The root node of the tree is read from the first line and then
     * the subsequent lines are read as children showing depth by leading
     * spaces.
     *
     * @param r The reader to read the tree from.
     * @param treeData The existing tree model, or null to create a new one.
     * @param starTree The Star Tree to synchronize on, or null.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return the tree model the nodes were read into.
     */
    public TreeDataModel read (java.io.Reader r, TreeDataModel treeData, StarTree starTree, TreeDataNode stnode)
        throws java.io.IOException
    {
        BufferedReader  in;
        if (r instanceof BufferedReader)
            in = (BufferedReader) r;
        else
            in = new BufferedReader(r);

        return readTreeData (in, treeData, starTree, stnode);
    }

    /**
     * This method reads a tree from an input stream, using the
     * configured encoding.
     *
     * @param in The input stream to read the tree from.
     * @param treeData The existing tree model, or null to create a new one.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return the tree model the nodes were read into.
     */
    public TreeDataModel readTree (InputStream  in, TreeDataModel treeData, Object stnode)
            throws java.io.IOException
    {
        InputStreamReader r = encoding == null ?
            new InputStreamReader (in) :
            new InputStreamReader (in, encoding);
        return readTreeData (new BufferedReader (r), treeData, null, (TreeDataNode)stnode);
    }

    /**
     * This method reads a tree from an input stream into the tree model
     * of a Star Tree, using the configured encoding.
     *
     * @param in The input stream to read the tree from.
     * @param starTree The Star Tree whose model is used, or null to create
     *  a new model.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return the tree model the nodes were read into.
     */
    public TreeDataModel read (InputStream in, StarTree starTree, Object stnode)
            throws java.io.IOException
    {
        TreeDataModel tree = starTree==null?null:starTree.getTree ();
        InputStreamReader r = encoding == null ?
            new InputStreamReader (in) :
            new InputStreamReader (in, encoding);
        return readTreeData(new BufferedReader (r), tree, starTree, (TreeDataNode)stnode);
    }

    /**
     * This method reads a tree from a reader.
     *
     * @param in The reader to read the tree from.
     * @param treeData The existing tree model, or null to create a new one.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return the tree model the nodes were read into.
     */
    public TreeDataModel readTree (Reader  in, TreeDataModel treeData, Object stnode)
            throws java.io.IOException
    {
        return readTreeData(
            in instanceof BufferedReader?(BufferedReader)in:new BufferedReader (in),
            treeData, null, (TreeDataNode)stnode);
    }

    /**
     * This method reads a tree from a reader into the tree model of a
     * Star Tree.
     *
     * @param in The reader to read the tree from.
     * @param starTree The Star Tree whose model is used, or null to create
     *  a new model.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return the tree model the nodes were read into.
     */
    public TreeDataModel read (Reader  in, StarTree starTree, Object stnode)
            throws java.io.IOException
    {
        TreeDataModel tree = starTree==null?null:starTree.getTree ();
        return readTreeData (in instanceof BufferedReader?(BufferedReader)in:new BufferedReader (in),
                tree, starTree, (TreeDataNode)stnode);
    }

    /**
     * This method reads a tree from a URL.
     *
     * @param url The URL to read the tree from.
     * @param treeData The existing tree model, or null to create a new one.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return the tree model the nodes were read into.
     */
    public TreeDataModel readTree (java.net.URL url, TreeDataModel treeData, Object stnode)
            throws java.io.IOException
    {
        InputStream in = url.openConnection().getInputStream();
        try {
            return readTree(in, treeData, stnode);
        } finally {
            in.close ();
        }
    }

    /**
     * This method reads a tree from a URL into the tree model of a
     * Star Tree.
     *
     * @param url The URL to read the tree from.
     * @param starTree The Star Tree whose model is used, or null to create
     *  a new model.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return The tree model the nodes were read into.
     */
    public TreeDataModel read (java.net.URL url, StarTree starTree, Object stnode)
            throws java.io.IOException
    {
        InputStream in = url.openConnection().getInputStream();
        try {
            return read(in, starTree, stnode);
        } finally {
            in.close ();
        }
    }

    /**
     * This method reads a node tree from a file.
     *
     * @param filename The file to read the tree from.
     * @param treeData The existing tree model, or null to create a new one.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return the tree model the nodes were read into.
     */
    public TreeDataModel readTree (String filename, TreeDataModel treeData, Object stnode)
            throws java.io.IOException
    {
        InputStream in = new FileInputStream (filename);
        try {
            return readTree(in, treeData, stnode);
        } finally {
            in.close();
        }
    }

    /**
     * This method reads a node tree from a file into the tree model of a
     * Star Tree.
     *
     * @param filename The file to read the tree from.
     * @param starTree The Star Tree whose model is used, or null to create
     *  a new model.
     * @param stnode The node to read the first line into.  If this node is
     *  null, the root of the tree model is used.
     * @return the tree model the nodes were read into.
     */
    public TreeDataModel read (String filename, StarTree starTree, Object stnode)
            throws java.io.IOException
    {
        InputStream in = new FileInputStream (filename);
        try {
            return read(in, starTree, stnode);
        } finally {
            in.close ();
        }
    }

    //---------------------- Colors --------------------------------------

    public Color[] getClientColors ()
    {
        return clientColors;
    }

    public void setDataInStringFormat(boolean enable) {
        this.dataInStringFormat = enable;
    }

    public boolean isDataInStringFormat() {
        return dataInStringFormat;
    }

    private void updateColorCount()
    {
        // Must be rerun whenever clientColors changes, since parseColor bounds indexes by this
        // count.
        colorCount = colors.length + clientColors.length;
    }
}
