/*
 * Serializes a tree or graph model into a line-based text document, either STC 2.0 or HTC 1.0,
 * optionally GZIP-compressed; when a StarTree is given, its layout and painter settings are
 * written too. The public write and writeTree overloads funnel from a file or file name to an
 * OutputStream, where the charset writer and compression are built, then to a Writer, and finally
 * to writeDocument. writeDocument resolves the model, resets the per-document state, collects a
 * color palette, then writes the header line, the metadata lines, [nodes], [links] and
 * [externalnodes] in that order. Node ids, the palette and the pending link and surrogate lists
 * live in transient fields that these steps share during one write, so calls on one instance must
 * not overlap.
 */
package com.taltarix.st.io.stc;

import com.taltarix.st.Link;
import com.taltarix.st.LinkData;
import com.taltarix.st.MinPainter;
import com.taltarix.st.NodeData;
import com.taltarix.st.NodeData2;
import com.taltarix.st.NodeTable;
import com.taltarix.st.Painter;
import com.taltarix.st.StarTree;
import com.taltarix.st.StdPainter;
import com.taltarix.st.StdPainter2;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;
import com.taltarix.st.io.DocumentHeader;
import com.taltarix.st.io.STWriter;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * Only encoding, targetSTCVersion, streamingData and compressedData are non-transient, so they are
 * the only settings that survive Java serialization; writeDocument rebuilds all per-document
 * state.
 */
public class STCWriter implements STWriter, Serializable {

    /**
     * Painter kinds, from the least to the most capable painter.
     */
    private final static int MIN_PAINTER_KIND = 0;
    /**
     * painterKind holds one of these values, or -1 for a painter it does not recognize; code
     * checks painterKind > MIN_PAINTER_KIND before casting to StdPainter and == STD_PAINTER2_KIND
     * before casting to StdPainter2.
     */
    private final static int STD_PAINTER_KIND = 1;
    private final static int STD_PAINTER2_KIND = 2;

    /**
     * painterKind and prepareModel match these names as strings while walking up the superclass
     * chain, so a subclass maps to the nearest listed ancestor.
     */
    private final static String MIN_PAINTER_CLASS_NAME =
        "com.taltarix.st.MinPainter";
    private final static String STD_PAINTER_CLASS_NAME =
        "com.taltarix.st.StdPainter";
    private final static String STD_PAINTER2_CLASS_NAME =
        "com.taltarix.st.StdPainter2";
    /**
     * createModel loads these model classes by name when only a root node is given and no model is
     * known.
     */
    private final static String STD_GRAPH_MODEL_CLASS_NAME =
        "com.taltarix.st.StdGraphDataModel";
    private final static String STD_TREE_MODEL_CLASS_NAME =
        "com.taltarix.st.StdTreeDataModel";
    private final static String MIN_TREE_MODEL_CLASS_NAME =
        "com.taltarix.st.MinTreeDataModel";
    private final static String GRAPH_DATA_NODE_CLASS_NAME =
        "com.taltarix.st.GraphDataNode";
    private final static String MIN_TREE_DATA_NODE_CLASS_NAME =
        "com.taltarix.st.MinTreeDataNode";
    private final static String STD_TREE_DATA_NODE_CLASS_NAME =
        "com.taltarix.st.StdTreeDataNode";

    /**
     * Every field in the metadata, node and link lines is joined with this; escape rewrites commas
     * in text so that text cannot split a field.
     */
    private final static String SEPARATOR = ",";

    /**
     * Initial capacities for buffers and collections; they size storage only and put no limit on
     * the document.
     */
    private final static int SMALL_CAPACITY = 300;
    private final static int LARGE_CAPACITY = 4000;
    /**
     * Every emitted line ends with the platform separator, so the same tree written on different
     * systems can differ in line endings.
     */
    private final static String LINE_SEPARATOR =
    System.getProperty("line.separator");

    /**
     * Added to generated node ids in STC format only; ids taken from a NodeTable are used without
     * it.
     */
    private final static String ID_PREFIX = "_ST_";
    private final static int BUFFER_CAPACITY = 300;

    private final static int LIST_CAPACITY = 100;

    /**
     * Written at the head of the stream only when no encoding is configured and the target is not
     * HTC, just before a UTF8 writer is created.
     */
    private final static byte[] UTF8_BOM =
        { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

    /**
     * STC format specification, version 2.0
     */
    public final static String STC_2_0 = "2.0";

    /**
     * HTC format specification, version 1.0
     */
    public final static String HTC_1_0 = "1.0";

    /**
     * Maps each node object to its id string, keyed by the node's equals and hashCode. nodeId
     * fills it on the first request, so a node's id is fixed the first time it is referenced,
     * whether it is being written or named as a link parent.
     */
    private transient Hashtable nodeIds;
    /**
     * Link objects gathered by writeNodeTree for the [links] section; it stays empty in streaming
     * mode, where links are written inline on node lines.
     */
    private transient Vector links;
    /**
     * Surrogate nodes collected by writeNode in non-streaming mode for the [externalnodes]
     * section.
     */
    private transient Vector externalNodes;

    /**
     * Palette of distinct colors in discovery order; a color's position is the index written in
     * node and link lines and its place in the colormap line.
     */
    private transient Vector colors;
    private transient DocumentHeader header;
    private transient StarTree tree;
    private transient TreeDataModel model;
    private transient NodeTable nodeTable;
    private transient Painter painter;
    /**
     * Set by setTree from the tree's painter; -1 means unknown, and setTree then drops the
     * painter.
     */
    private transient int painterKind = -1;
    /**
     * Counter for generated ids; writeDocument resets it, so generated ids restart at 0, or _ST_0
     * in STC, with each document.
     */
    private transient int nextId = 0;

    /**
     * True for any target version other than HTC_1_0; it chooses between the STC and HTC field
     * sets and between their escape rules.
     */
    private transient boolean stcFormat = true;
    /**
     * Set when the model root's node data is a NodeData2; it enables the surrogate fields on
     * streamed node lines and the entries of [externalnodes].
     */
    private transient boolean hasSurrogates = false;
    /**
     * Kept from createWriter so the OutputStream overloads can finish the GZIP trailer after the
     * document has been flushed.
     */
    private transient GZIPOutputStream gzipStream = null;

    /**
     * Resolved by reflection in prepareModel for a GraphDataModel; a null getLinkMethod makes
     * getLink fall back to the model's single link per child.
     */
    private transient Method getParentsMethod;
    private transient Method getLinkMethod;


    /**
     * A null or empty value selects UTF8 with a byte-order mark for STC, or the platform default
     * charset for HTC.
     */
    private String encoding = "";
    /**
     * Compared only against HTC_1_0; any other value produces STC output.
     */
    private String targetSTCVersion = STC_2_0;
    private boolean streamingData = false;

    /**
     * When true, the <tt>STCWriter</tt>'s output stream is
     * GZIP-compressed.
     */
    private boolean compressedData = true;

    /**
     * Configure encoding used in the STC document.
     * @param encoding a String
     */
    public void setEncoding(String encoding) {
        // Takes effect at the next createWriter, and also decides the encoding name on the STC
        // header line; see writeHeaderLine.
        this.encoding = encoding;
    }

    /**
     * Get the encoding used in the STC document.
     * @return a String
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Set the STC format version used with the writer.
     * @param targetSTCVersion a String
     */
    public void setTargetSTCVersion(String targetSTCVersion) {
        // Takes effect when writeDocument next computes stcFormat; createWriter also reads it to
        // decide whether to write the byte-order mark.
        this.targetSTCVersion = targetSTCVersion;
    }

    /**
     * Return the STC format version used with the STCWriter.
     * @return a String
     */
    public String getTargetSTCVersion() {
        return this.targetSTCVersion;
    }

    /**
     * Permit STCWriter to write data in streaming order.
     * If the target version is HTC 1.0 and streaming is turned on,
     * the target version is switched to STC 2.0.
     * @param v a boolean
     */
    public void setStreamingData(boolean v) {
        streamingData = v;
        if( targetSTCVersion.equals(HTC_1_0) && streamingData ) {
            targetSTCVersion = STC_2_0;
        }
    }

    /**
     * Return true if STCWriter is writing data in streaming order.
     * @return a boolean
     */
    public boolean isStreamingData() {
        return streamingData;
    }

    /**
     * When set true, cause the STCWriter to compress the
     * information to be stored into this STC document.
     * This of course makes it more difficult for a user
     * to use a text editor to view the STC document but
     * makes for a smaller file.
     */
    public void setCompressedData(boolean v) {
        // createWriter and both OutputStream write methods read this flag, so it must keep the
        // same value from the start to the end of one write.
        this.compressedData = v;
    }

    /**
     * Return true if the STC document being written will have
     * a compressed data stream.
     */
    public boolean isCompressedData() {
        return this.compressedData;
    }

    /**
    * Set the associated header to be used when writing the file.
    *
    * @param header a DocumentHeader
    */
    public void setDocumentHeader(DocumentHeader header) {
        // The full header line is written only in STC format; HTC uses only its base content URL,
        // on a line of its own.
        this.header = header;
    }

    /**
    * Get the associated header.
    *
    * @return a DocumentHeader that contains metadata about the file
    *        in general.
    */
    public DocumentHeader getDocumentHeader() {
        return header;
    }


    public void write(File f, StarTree tree, Object root)
        throws IOException {
            // The file stream is closed even when writing fails; for compressed output,
            // write(OutputStream) has already finished the GZIP trailer by then.
            FileOutputStream fos = new FileOutputStream(f);
            try {
                write(fos, tree, root);
            }
            finally {
                fos.close();
            }
    }

    /**
     * Same file handling as the StarTree overload, but no layout, painter or font lines are
     * written, because writeTree(Writer) clears the tree.
     */
    public void writeTree(File f, TreeDataModel tree, Object root)
        throws IOException {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                writeTree(fos, tree, root);
            }
            finally {
                fos.close();
            }
    }

    public void write(String fname, StarTree tree, Object root)
        throws IOException {
            FileOutputStream fos = new FileOutputStream(fname);
            try {
                write(fos, tree, root);
            }
            finally {
                fos.close();
            }
    }

    public void writeTree(String fname, TreeDataModel tree, Object root)
        throws IOException {
            this.model = tree;
            FileOutputStream fos = new FileOutputStream(fname);
            try {
                writeTree(fos, tree, root);
            }
            finally {
                fos.close();
            }
    }

    /**
     * Write STC document using a given <code>OutputStream</code>.
     * @param os an <code>OutputStream</code>
     * @param tree a <code>StarTree</code> object
     * @param root an Object
     * @exception java.io.IOException if there was a problem writing to the
     * output stream.
     */
    public void write(OutputStream os, StarTree tree, Object root)
        throws IOException {
            // createWriter must run first because it builds gzipStream; the stream is finished
            // only after writeDocument has flushed the writer, so all buffered text reaches the
            // compressor before the trailer.
            Writer w = createWriter(os);
            write(w, tree, root);
            if( compressedData ) {
                // finish writes the GZIP trailer without closing os, so the caller's stream stays
                // open and remains the caller's to close.
                gzipStream.finish();
            }
    }

    /**
     * Write STC document using a given <code>OutputStream</code>.
     * @param os an <code>OutputStream</code>
     * @param model a <code>TreeDataModel</code> object
     * @param root an Object
     * @exception java.io.IOException if there was a problem writing to the
     * output stream.
     */
    public void writeTree(OutputStream os, TreeDataModel model, Object root)
        throws IOException {
            // Same order as write(OutputStream): build the writer, write and flush the document,
            // then finish compression.
            Writer w = createWriter(os);
            writeTree(w, model, root);
            if( compressedData ) {
                gzipStream.finish();
            }
    }

    /**
    * Write STC document using a given <code>Writer</code>.
    * @param w an <code>Writer</code>
    * @param tree a <code>StarTree</code> object
    * @param root an Object
    * @exception java.io.IOException if there was a problem writing to the
    * output stream.
    */
    public void write(Writer w, StarTree tree, Object root)
        throws IOException {
            // Reads the model and the painter from the tree on every call, so each document
            // reflects the tree's current painter.
            setTree( tree );
            writeDocument(w, root);
    }

    /**
     * Write STC document using a given <tt>Writer</tt>
     * and <tt>TreeDataModel</tt>.
     * @param w an <code>Writer</code>
     * @param model a <code>TreeDataModel</code> object
     * @param root an Object
     * @exception java.io.IOException if there was a problem writing to the
     * output stream.
     */
    public void writeTree(Writer w, TreeDataModel model, Object root)
        throws IOException {
            // Clearing the tree drops the tree and painter from any earlier write, so this
            // document carries no layout, paint, default, caption or font lines.
            setTree( null );
            this.model = model;
            writeDocument(w, root);
    }

    /**
     * Builds the character writer over os, inserting a GZIPOutputStream first when compression is
     * on; with compression, the byte-order mark is also inside the compressed data.
     */
    private OutputStreamWriter createWriter(OutputStream os)
        throws IOException {
            OutputStreamWriter w = null;
            // Reset on every call so a stream from an earlier write is never finished again.
            gzipStream = null;
            if( compressedData ) {
                os = gzipStream = new GZIPOutputStream(os);
            }
            if (encoding != null && !encoding.equals("")) {
                // The explicit encoding name goes straight to OutputStreamWriter, which throws
                // UnsupportedEncodingException for an unknown name; no byte-order mark is written
                // in this case.
                w = new OutputStreamWriter(os, encoding);
            }
            else {
                // The target version decides here, because writeDocument sets stcFormat only
                // after the writer has been created.
                if (!targetSTCVersion.equals(HTC_1_0)) {
                    os.write(UTF8_BOM);
                    os.flush();
                    w = new OutputStreamWriter(os, "UTF8");
                }
                else {
                    // HTC output with no configured encoding uses the platform default charset.
                    w = new OutputStreamWriter(os);
                }
            }
            return w;
    }

    /**
     * The steps run in a fixed order: prepareModel must come before anything reads model or the
     * reflective methods, and collectColors must finish before the colormap line and before any
     * node or link line looks up a color index.
     */
    private void writeDocument(Writer w, Object root)
        throws IOException {
            prepareModel(root);
            // A null root means the model's own root; prepareModel has already thrown when both
            // the model and the root are null.
            if (root == null && model != null) {
                root = model.getRoot();
            }
            // stcFormat follows the target version of each document.
            stcFormat = !targetSTCVersion.equals(HTC_1_0);
            // A fresh id counter, id map, link list, surrogate list and palette for each document,
            // so ids and color indexes from a previous write never carry over.
            nextId = 0;
            nodeIds = new Hashtable(LARGE_CAPACITY);
            links = new Vector(LARGE_CAPACITY);
            externalNodes = new Vector(SMALL_CAPACITY);
            colors = new Vector(LIST_CAPACITY);

            collectColors(root);
            writeHeaderLine(w);
            writeMetadata(w);
            writeNodes(w, root);
            writeLinks(w);
            writeExternalNodes(w);
            w.flush();
            // prepareModel sets nodeTable again for the next document.
            nodeTable = null;
    }

    /**
     * Classifies the painter and takes the model from the tree; with a null tree, model and
     * painter stay null and writeDocument relies on prepareModel to find a model.
     */
    private void setTree(StarTree tree) {
        this.tree = tree;
        model = null;
        painter = null;
        if( this.tree != null ) {
            painter = this.tree.getPainter();
            painterKind = painterKind(painter);
            // A painter that is not one of the three known kinds is dropped, and its paint,
            // default, caption and font lines are left out.
            if (painterKind == -1) {
                painter = null;
            }
            model = this.tree.getTree();
        }
    }

    /**
     * Resolves the model to write, the NodeTable used for ids, and the graph-specific methods.
     * When no model is known, the root's class is checked along its superclass chain against the
     * three node class names and the matching model class is created by name; for example, a
     * subclass of StdTreeDataNode leads to StdTreeDataModel.
     */
    private void prepareModel(Object root) {
        if (model != null) {
            if (model instanceof NodeTable) {
                this.nodeTable = (NodeTable)model;
            }
            else {
                this.nodeTable = null;
            }
            // Surrogate support is judged from the node data of the model's root, and only when a
            // model was already set on entry.
            if (model.getNodeData(model.getRoot()) instanceof NodeData2) {
                this.hasSurrogates = true;
            }
        }
        String nodeClassname = null;
        if (root != null) {
            Class nodeClass = root.getClass();
            // Stops at the first listed name; if none matches, the loop runs out at
            // java.lang.Object, whose name matches no branch below and leads to
            // IllegalArgumentException.
            while (nodeClass != null) {
                nodeClassname = nodeClass.getName();
                if (nodeClassname.equals(GRAPH_DATA_NODE_CLASS_NAME)) { break; }
                if (nodeClassname.equals(STD_TREE_DATA_NODE_CLASS_NAME)) { break; }
                if (nodeClassname.equals(MIN_TREE_DATA_NODE_CLASS_NAME)) { break; }
                nodeClass = nodeClass.getSuperclass();
            }
        }
        if (model == null) {
            if (root == null) {
                throw new NullPointerException("No tree or node to read from!");
            }
            else if (GRAPH_DATA_NODE_CLASS_NAME.equals(nodeClassname)) {
                model = createModel(STD_GRAPH_MODEL_CLASS_NAME);
            }
            else if (STD_TREE_DATA_NODE_CLASS_NAME.equals(nodeClassname)) {
                model = createModel(STD_TREE_MODEL_CLASS_NAME);
            }
            else if (MIN_TREE_DATA_NODE_CLASS_NAME.equals(nodeClassname)) {
                model = createModel(MIN_TREE_MODEL_CLASS_NAME);
            }
            else {
                throw new IllegalArgumentException(
                    "Tree is null and node does not have a recognized implementation");
            }
        }
        // The graph model interface is looked up by name; when it is present and the model
        // implements it, getParents(Object) and getLink(Object, Object) are bound for writeNode,
        // appendLink and getLink.
        try {
            Class modelClass = Class.forName("com.taltarix.st.GraphDataModel");
            if (modelClass.isAssignableFrom(model.getClass())) {
                getParentsMethod = modelClass.getMethod(
                    "getParents", new Class[] { Object.class });
                getLinkMethod = modelClass.getMethod(
                    "getLink", new Class[] { Object.class, Object.class });
            }
        }
        catch (ClassNotFoundException exc) {
            getParentsMethod = null;
            getLinkMethod = null;
        }
        catch (NoSuchMethodException exc) {
            getParentsMethod = null;
            getLinkMethod = null;
        }
    }

    /**
     * A missing class is reported as IllegalStateException; the instance comes from the public
     * no-argument constructor, and either instantiation failure returns null.
     */
    private TreeDataModel createModel(String implName) {
        TreeDataModel m = null;
        Class implClass = null;
        try {
            implClass = Class.forName(implName);
        }
        catch (ClassNotFoundException exc) {
            throw new IllegalStateException(
                "Missing needed class: " + implName);
        }
        // a model that cannot be instantiated is returned as null
        try {
            m = (TreeDataModel) implClass.newInstance();
        }
        catch (InstantiationException exc) { }
        catch (IllegalAccessException exc) { }
        return m;
    }

    /**
     * Examples: an STC target with an empty, null or "UTF8" encoding gives "STC=2.0,UTF-8"; the
     * encoding "Unicode" gives "STC=2.0,UTF-16"; any other name, such as "ISO-8859-1", is written
     * as given. HTC output is always "HTC=1.0", with no encoding.
     */
    private void writeHeaderLine(Writer w)
        throws IOException {
            StringBuffer buf = new StringBuffer(10);
            if (stcFormat) {
                buf.append("STC=").append(STC_2_0).append(SEPARATOR);
                if ("Unicode".equals(encoding)) {
                    buf.append("UTF-16");
                }
                else if ((encoding == null) ||
                    (encoding.equals("UTF8")) ||
                    (encoding.length() == 0))
                {
                    buf.append("UTF-8");
                }
                else {
                    buf.append(encoding);
                }
                buf.append(LINE_SEPARATOR);
            }
            else {
                buf.append("HTC=").append(HTC_1_0).append(LINE_SEPARATOR);
            }
            w.write(buf.toString());
    }

    /**
     * Empty hook called last in writeMetadata, so a subclass can add lines after the colormap and
     * base content URL and before the [nodes] section.
     */
    protected void writeGlobalElement(Writer w)
        throws IOException {
    }

    /**
     * Order of the lines: header (STC only), layoutprops, then paintprops, defaultprops and
     * caption when a painter is known, textfont, colormap when the palette is non-empty,
     * basecontenturl (HTC only), then the global hook.
     */
    private void writeMetadata(Writer w)
        throws IOException {
            if (header != null && stcFormat) {
                writeDocumentHeader(w);
            }
            if (tree != null) {
                writeLayoutProps(w);
                if (painter != null) {
                    writePaintProps(w);
                    writeDefaultProps(w);
                    writeCaption(w);
                }
                writeTextFont(w);
            }
            if (colors.size() != 0) {
                w.write(colormapLine() + LINE_SEPARATOR);
            }
            // HTC has no header line, so the base content URL is written on a line of its own.
            if (!stcFormat && header != null && header.getBaseContentURL() != null) {
                w.write("basecontenturl=" + header.getBaseContentURL() + LINE_SEPARATOR);
            }
            writeGlobalElement(w);
    }

    /**
     * Seven fields in a fixed order: title, description, author, version, date, base content URL
     * and base image URL. A null field stays empty but keeps its separator so a reader can locate
     * fields by position; text fields are escaped, the date is not.
     */
    private void writeDocumentHeader(Writer w)
        throws IOException {
            String title = header.getTitle();
            String desc = header.getDescription();
            String author = header.getAuthor();
            String version = header.getVersion();
            String baseContentURL = header.getBaseContentURL();
            String baseImageURL = header.getBaseImageURL();

            StringBuffer buf = new StringBuffer(SMALL_CAPACITY);
            buf.append("header=");
            if (title != null) { buf.append(escape(title)); }
            buf.append(SEPARATOR);
            if (desc != null) { buf.append(escape(desc)); }
            buf.append(SEPARATOR);
            if (author != null) { buf.append(escape(author)); }
            buf.append(SEPARATOR);
            if (version != null) { buf.append(escape(version)); }
            buf.append(SEPARATOR);
            if (header.getDate() != null) { buf.append(formatDate(header.getDate())); }
            buf.append(SEPARATOR);
            if (baseContentURL != null) { buf.append(escape(baseContentURL)); }
            buf.append(SEPARATOR);
            if (baseImageURL != null) { buf.append(escape(baseImageURL)); }
            buf.append(LINE_SEPARATOR);
            w.write(buf.toString());
    }


    /**
     * Format the encoded document creation date into <tt>yyyyMMddHHmmss</tt>
     * format that this needs to be saved in the STC/HTC document.
     */
    private String formatDate(Date date) {
        // Produces fourteen digits with no separators: year, month, day, hour, minute and second.
        if (date == null) { return null; }
        SimpleDateFormat dateFormat = null;
        try {
            dateFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance();
        }
        catch (ClassCastException cce) {
        }
        // Fixing GMT makes the stamp independent of the writing machine's local time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFormat.applyPattern("yyyyMMddHHmmss");
        return dateFormat.format(date);
    }

    /**
     * Fields: stretch factor, clockwise flag, layout style, layout fraction and orientation; STC
     * adds the custom-link-length flag, graph mode and cross-link visibility radius. For example,
     * stretch factor 1.0 drawn clockwise starts the line with "layoutprops=1.0,1,".
     */
    private void writeLayoutProps(Writer w)
        throws IOException {
            StringBuffer buf = new StringBuffer(SMALL_CAPACITY);
            double stretchFactor = tree.getStretchFactor();
            int layoutStyle = tree.getLayoutStyle();
            int newStyle = layoutStyle;
            // Each known style maps to itself, and any other value passes through unchanged
            // because newStyle starts as layoutStyle.
            switch (layoutStyle) {
                case StarTree.RADIAL:
                    newStyle = StarTree.RADIAL;
                    break;
                case StarTree.TOP:
                    newStyle = StarTree.TOP;
                    break;
                case StarTree.LEFT:
                    newStyle = StarTree.LEFT;
                    break;
                case StarTree.RIGHT:
                    newStyle = StarTree.RIGHT;
                    break;
                case StarTree.BOTTOM:
                    newStyle = StarTree.BOTTOM;
                    break;
                case StarTree.CLIENT_DEFINED:
                    newStyle = StarTree.CLIENT_DEFINED;
                    break;
            }

            boolean clockwise = tree.isLayoutClockwise();
            // Booleans are written as 1 or 0.
            String clock = clockwise ? "1" : "0";

            boolean useCustomLinkLength = tree.isUseCustomLinkLength();
            String useCustom = useCustomLinkLength ? "1" : "0";

            buf.append("layoutprops=");
            buf.append(stretchFactor);
            buf.append(SEPARATOR);
            buf.append(clock);
            buf.append(SEPARATOR);
            buf.append(newStyle);
            buf.append(SEPARATOR);
            buf.append(tree.getLayoutFraction());
            buf.append(SEPARATOR);
            buf.append(tree.getLayoutOrientation());
            if (stcFormat) {
                buf.append(SEPARATOR);
                buf.append(useCustom);
                buf.append(SEPARATOR);
                buf.append(tree.getGraphMode());
                buf.append(SEPARATOR);
                buf.append(tree.getCrossLinkVisibilityRadius());
            }
            buf.append(LINE_SEPARATOR);

            w.write(buf.toString());
    }

    /**
     * Builds the paintprops line. Fields that need StdPainter getters are left empty for a
     * MinPainter, and the STC line appends maxChars plus, for the standard painters, the
     * selection, clone, node geometry, tiny-node and background fields.
     */
    private void writePaintProps(Writer w)
        throws IOException {
            StringBuffer buf = new StringBuffer(SMALL_CAPACITY);
            // The style is written in hex, and in HTC toHex keeps only its low 12 bits.
            String style = toHex(((MinPainter)painter).getStyle());
            String bkgnd = colorToHex(((MinPainter)painter).getBackgroundColor());
            String quantityStyle =
                (painterKind <= MIN_PAINTER_KIND)
                   ?
                   ""
                   :
                   String.valueOf(((StdPainter)painter).getQuantityStyle());
            int linkShape = ((MinPainter)painter).getLinkShape();
            int nodeArrangement = ((MinPainter)painter).getNodeArrangement();
            String showNodeArea = "";
            String useForTinyNodeColor = "";

            // showNodeArea is "1" or empty, never "0"; useForTinyNodeColor is "0" only when the
            // status color is chosen, and empty otherwise.
            if (painterKind > MIN_PAINTER_KIND) {
                if (((StdPainter)painter).isShowNodeArea()) {
                    showNodeArea = "1";
                }
                if (((StdPainter)painter).getUseForTinyNodeColor() == StdPainter.USE_STATUS_COLOR) {
                    useForTinyNodeColor = "0";
                }
            }
            else {
                showNodeArea = "";
                useForTinyNodeColor = "";
            }

            int textToDisplay =
                ((MinPainter)painter).getTextToDisplay();
            int textSizeMode =
                ((MinPainter)painter).getTextSizeMode();
            // modes outside the known range are written as 0
            switch (textSizeMode) {
                case MinPainter.UP_TO_MAX_CHARS:
                    textSizeMode = MinPainter.UP_TO_MAX_CHARS;
                    break;
                case MinPainter.EXACTLY_N_CHARS:
                    textSizeMode = MinPainter.EXACTLY_N_CHARS;
                    break;
                case MinPainter.FIT_TO_NODE_AREA:
                    textSizeMode = MinPainter.FIT_TO_NODE_AREA;
                    break;
                case MinPainter.FIT_TO_THUMBNAIL:
                    textSizeMode = MinPainter.FIT_TO_THUMBNAIL;
                    break;
                default:
                    textSizeMode = MinPainter.UP_TO_MAX_CHARS;
                    break;
            }
            int limitText = 0;
            int maxChars = 0;
            // STC keeps both limits: nChars in this slot and maxChars later in the line. HTC has
            // one slot, filled according to the mode; for example, with UP_TO_MAX_CHARS and
            // maxChars 20 it holds 20, and in any other mode it holds nChars.
            if (stcFormat) {
                limitText =
                    ((MinPainter)painter).getNChars();
                maxChars =
                    ((MinPainter)painter).getMaxChars();
            }
            else {
                if (textSizeMode == MinPainter.UP_TO_MAX_CHARS) {
                    limitText =
                        ((MinPainter)painter).getMaxChars();
                }
                else {
                    limitText =
                        ((MinPainter)painter).getNChars();
                }
            }

            buf.append("paintprops=");
            buf.append(style);
            buf.append(SEPARATOR);
            buf.append(bkgnd);
            buf.append(SEPARATOR);
            buf.append(quantityStyle);
            buf.append(SEPARATOR);
            buf.append(linkShape);
            buf.append(SEPARATOR);
            buf.append(nodeArrangement);
            buf.append(SEPARATOR);
            buf.append(showNodeArea);
            buf.append(SEPARATOR);
            buf.append(textToDisplay);
            buf.append(SEPARATOR);
            buf.append(textSizeMode);
            buf.append(SEPARATOR);
// if saving in stc format, we use the new field; otherwise the
// limitText values accounts for the mode
            buf.append(limitText);
            buf.append(SEPARATOR);
            // HTC carries the root node color here, while STC writes it in defaultprops instead.
            if (!stcFormat) {
                String rootNodeColor =
                    colorToHex(((MinPainter)painter).getRootNodeColor());
                buf.append(rootNodeColor);
                buf.append(SEPARATOR);
            }
            String captionColor =
                colorToHex(((MinPainter)painter).getCaptionColor());
            buf.append(captionColor);
            buf.append(SEPARATOR);
            String highlightColor =
                colorToHex(((MinPainter)painter).getHighlightColor());
            buf.append(highlightColor);
            buf.append(SEPARATOR);
            // The spotlight color is empty for a MinPainter; an HTC line ends with this field.
            buf.append(painterKind <= MIN_PAINTER_KIND
                  ? ""
                  : colorToHex(((StdPainter)painter).getSpotlightColor()));
            if (stcFormat) {
                buf.append(SEPARATOR);
                buf.append(maxChars);
                buf.append(SEPARATOR);

                // Only the standard painters add these fields, so an STC line from a MinPainter
                // ends after maxChars with a trailing separator.
                if( painterKind > MIN_PAINTER_KIND) {
                    String selectionColor =
                        colorToHex(((StdPainter)painter).getSelectionColor());
                    buf.append(selectionColor);

                    buf.append(SEPARATOR);
                    String cloneHighlightColor =
                        colorToHex(((StdPainter)painter).getCloneHighlightColor());
                    buf.append(cloneHighlightColor );
                    buf.append(SEPARATOR);
                    String cloneBorderColor =
                        colorToHex(((StdPainter)painter).getCloneBorderColor());
                    buf.append(cloneBorderColor);

                    //node geometry
                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getHorizontalNodeMargin());

                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getVerticalNodeMargin());

                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getLabelAlignment());

                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getSelectionBorderWidth());

                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getIconAlignment());

                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getNodeStatusWidth());

                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getStatusAndIconLocation());

                    buf.append(SEPARATOR);
                    buf.append(useForTinyNodeColor);

                    buf.append(SEPARATOR);
                    String bg = ((StdPainter)painter).getBackgroundImageName();
                    // A missing image name becomes an empty field rather than the text null.
                    buf.append((bg == null) ? "" : bg);

                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getBackgroundImageLocation());

                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getBackgroundStyle());
                }
            }
            buf.append(LINE_SEPARATOR);

            w.write(buf.toString());
    }

    /**
     * Field order: node, text and link colors; for StdPainter2 the link style and thickness (STC)
     * or one thickness field (HTC); the quantity color; in STC the root node color; and for the
     * standard painters in STC the status, cue, cue background and quantity outline colors.
     */
    private void writeDefaultProps(Writer w)
        throws IOException {
            StringBuffer buf = new StringBuffer(SMALL_CAPACITY);
            // Colors on this line are hex strings, not palette indexes.
            String quantityColor = painterKind == MIN_PAINTER_KIND
                                          ?
                                          ""
                                          :
                                          colorToHex(((StdPainter)painter).getQuantityColor());

            String rootNodeColor = colorToHex(((MinPainter)painter).getRootNodeColor());

            String nodeColor = colorToHex(((MinPainter)painter).getNodeColor());
            buf.append("defaultprops=");
            buf.append(nodeColor);
            buf.append(SEPARATOR);
            String textColor = colorToHex(((MinPainter)painter).getTextColor());

            buf.append(textColor);
            buf.append(SEPARATOR);
            String linkColor = colorToHex(((MinPainter)painter).getLinkColor());
            buf.append(linkColor);

            // Only StdPainter2 provides a default link style and thickness, so other painters add
            // no field here.
            if (painterKind == STD_PAINTER2_KIND) {
                buf.append(SEPARATOR);
                if (stcFormat) {
                    buf.append(((StdPainter2)painter).getLinkStyle());
                    buf.append(SEPARATOR);
                    buf.append(((StdPainter2)painter).getLinkThickness());
                }
                else {
                    // HTC has no separate style field, so the thickness field alone carries the
                    // dotted case; the initial "1" is always replaced by one of the branches
                    // below.
                    String _thickness = "1";
                    int linkStyle = ((StdPainter2)painter).getLinkStyle();
                    int linkThickness = ((StdPainter2)painter).getLinkThickness();
                    // link style 2 is written with a thickness of 0
                    if (linkStyle == LinkData.LINK_STYLE_DOTTED) {
                        _thickness = "0";
                    }
                    else {
                        _thickness = String.valueOf(linkThickness);
                    }
                    buf.append(_thickness);
                }
            }

            buf.append(SEPARATOR).append(quantityColor);

            if (stcFormat) {
                buf.append(SEPARATOR).append(rootNodeColor);
            }

            if (painterKind != MIN_PAINTER_KIND) {
                if (stcFormat) {
                    buf.append(SEPARATOR);
                    buf.append(colorToHex(((StdPainter)painter).getNodeStatusColor()));
                    buf.append(SEPARATOR);
                    buf.append(colorToHex(((StdPainter)painter).getCueColor()));
                    buf.append(SEPARATOR);
                    buf.append(colorToHex(((StdPainter)painter).getCueBackgroundColor()));
                    buf.append(SEPARATOR);
                    buf.append(colorToHex(((StdPainter)painter).getQuantityOutlineColor()));
                }
            }

            buf.append(LINE_SEPARATOR);
            w.write(buf.toString());
    }

    /**
     * Writes nothing when the caption is null, not even a captionfont line; the captionfont line
     * follows the caption only when the caption font is non-null.
     */
    private void writeCaption(Writer w)
        throws IOException {
            StringBuffer buf = new StringBuffer(SMALL_CAPACITY);
            if (((MinPainter)painter).getCaption() != null) {
                buf.append("caption=");
                buf.append(escape(((MinPainter)painter).getCaption()));
                if (painterKind > MIN_PAINTER_KIND && stcFormat) {
                    buf.append(SEPARATOR);
                    buf.append(((StdPainter)painter).getCaptionLocation());
                }
                buf.append(LINE_SEPARATOR);
                w.write(buf.toString());
                StringBuffer fontBuf = captionFont(painter);
                if (fontBuf != null) {
                    fontBuf.insert(0, "captionfont=");
                    fontBuf.append(LINE_SEPARATOR);
                    w.write(fontBuf.toString());
                }
            }
    }

    /**
     * Called even when no painter is known; font then returns null and no textfont line is
     * written.
     */
    private void writeTextFont(Writer w)
        throws IOException {
            StringBuffer fontBuf = font(painter);
            if (fontBuf != null) {
                fontBuf.insert(0, "textfont=");
                fontBuf.append(LINE_SEPARATOR);
                w.write(fontBuf.toString());
            }
    }

    /**
     * Returns "name,size,bold,italic" for the painter's caption font, or null when there is no
     * painter or no font; the caller prepends the line key.
     */
    StringBuffer captionFont(Painter painter) {
        Font font = null;

        if (painter != null) {
            font = ((MinPainter)painter).getCaptionFont();
        }

        return fontToString(font);
    }

    /**
     * Same as captionFont, but for the painter's text font.
     */
    StringBuffer font(Painter painter) {
        Font font = null;

        if (painter != null) {
            font = ((MinPainter)painter).getFont();
        }

        return fontToString(font);
    }

    private StringBuffer fontToString(Font font) {
        if (font == null) { return null; }
        StringBuffer buf = new StringBuffer(SMALL_CAPACITY);
        appendFont(buf, font.getName(), font.getSize(),
            font.isBold(), font.isItalic());

        return buf;
    }

    /**
     * The flags are held as character codes and cast back to char when appended; appending the int
     * directly would write 48 or 49 instead of 0 or 1. Example: a bold 12-point "Dialog" font
     * gives "Dialog,12,1,0".
     */
    void appendFont(StringBuffer buf, String name, int size,
        boolean bold, boolean italic) {
        int boldFlag = '0';
        if (bold) {
            boldFlag = '1';
        }
        int italicFlag = '0';
        if (italic) {
            italicFlag = '1';
        }
        buf.append(name);
        buf.append(SEPARATOR);
        buf.append(size);
        buf.append(SEPARATOR);
        buf.append((char)boldFlag);
        buf.append(SEPARATOR);
        buf.append((char)italicFlag);
    }

    /**
     * Example: 0x1A2B becomes "1a2b" in STC and "a2b" in HTC, where only the low 12 bits are kept.
     */
    private String toHex(int i) {
        if (stcFormat) { return Integer.toHexString(i); }
        i &= 0xFFF;
        return Integer.toHexString(i);
    }


    /**
     * Streaming mode writes nodes breadth-first with their links inline; otherwise nodes are
     * written depth-first and their links are deferred to [links].
     */
    private void writeNodes(Writer w, Object root)
        throws IOException {
            w.write("[nodes]" + LINE_SEPARATOR);
            if (streamingData) {
                writeNodesBreadthFirst(w, root);
            }
            else {
                writeNodeTree(w, root);
            }
    }

    /**
     * Each dequeued node's children are written and queued only when the model names that node as
     * their parent, so a child also reachable through a cross link is written once, under its
     * primary parent. For a root A with children B and C, where B has a child D, the order is A,
     * B, C, D.
     */
    private void writeNodesBreadthFirst(Writer w, Object root)
        throws IOException {
            Vector queue = new Vector( LARGE_CAPACITY );
            Object node =  root;
            queue.addElement( node );
            // The root is written with no walk parent, so it carries no inline link to a parent.
            writeNode(w, node, null);
            // The Vector serves as a FIFO queue: nodes are taken from index 0 and appended at the
            // end.
            while( queue.size() >= 1 ) {
                node = queue.elementAt(0);
                queue.removeElementAt(0);
                int childCount = model.getChildCount( node );
                for(int i=0; i< childCount; i++) {
                    Object child = model.getChild( node, i );
                    Object parent = model.getParent(child);
                    if( parent != null && parent.equals(node) ) {
                        queue.addElement(child);
                        writeNode( w, child, node );
                    }
                }
            }
    }

    /**
     * Writes the links gathered by writeNodeTree in collection order; in streaming mode the list
     * is empty and only the section header appears.
     */
    private void writeLinks(Writer w)
        throws IOException {
            w.write("[links]" + LINE_SEPARATOR);
            if (!streamingData) {
                for (Enumeration e = links.elements(); e.hasMoreElements();) {
                    StringBuffer buf = new StringBuffer(SMALL_CAPACITY);
                    String _client = "";
                    String _sameParent = "";

                    Link link = (Link)e.nextElement();

                    Object lparent = link.getLinkParent();
                    Object lchild = link.getLinkChild();
                    // The link color as a palette index; it is empty when the color is null or not
                    // in the palette, which happens when the link uses the painter's own default
                    // link color object, since collectColors skips that one.
                    String lcolor = colorIndex(link.getLinkData().getLinkColor());

                    Object clientData = link.getLinkData().getLinkClientData();
                    if (clientData != null) {
                        _client = String.valueOf(clientData);
                    }

                    String parentId = nodeId(lparent);
                    String childId = nodeId(lchild);

                    buf.append(parentId).append(SEPARATOR);
                    buf.append(childId).append(SEPARATOR);
                    buf.append(lcolor).append(SEPARATOR);
                    buf.append(link.getLinkData().getLinkStyle()).append(SEPARATOR);

                    // Default thickness and default length are written as empty fields, so only
                    // overridden values take space.
                    if (stcFormat) {
                        int linkThickness = link.getLinkData().getLinkThickness();
                        if (linkThickness != LinkData.LINK_THICKNESS_DEFAULT) {
                            buf.append(linkThickness);
                        }
                        buf.append(SEPARATOR);

                        double linkLength = link.getLinkData().getLinkLength();
                        if (linkLength != LinkData.LINK_LENGTH_DEFAULT) {
                            buf.append(linkLength);
                        }
                        buf.append(SEPARATOR);
                    }
                    buf.append(_client);


                    // The last STC field is "1" when this link's parent is the child's model
                    // parent, compared by reference, and empty for any other link.
                    if (stcFormat) {
                        Object childParent = model.getParent(lchild);

                        if (childParent == lparent) {
                            _sameParent = "1";
                        }

                        buf.append(SEPARATOR);
                        buf.append(_sameParent);
                    }

                    writeLinkElement(w, link, buf.toString());
                }
            }
    }

    /**
     * Hook that writes one line of the [links] section.
     */
    protected void writeLinkElement(Writer w, Link link, String linkLine)
        throws IOException {
            w.write(linkLine + LINE_SEPARATOR);
    }

    /**
     * Lists the surrogate nodes collected while writing nodes in non-streaming mode as id,
     * surrogate URL, action and an automatic flag of 1 or 0; the section header is written even
     * when the list is empty, as it always is in streaming mode.
     */
    private void writeExternalNodes(Writer w)
        throws IOException {
            w.write("[externalnodes]" + LINE_SEPARATOR);
            if (hasSurrogates) {
                for (int i = 0; i < externalNodes.size(); i++) {
                    StringBuffer buf = new StringBuffer(SMALL_CAPACITY);

                    Object node = externalNodes.elementAt(i);
                    String nodeId = nodeId(node);
                    NodeData nd = model.getNodeData(node);
                    // Node data that is not a NodeData2 gives a null URL and action 0.
                    NodeData2 nd2 = (nd instanceof NodeData2) ? (NodeData2)nd : null;
                    String url = (nd2 != null) ? nd2.getSurrogateURL() : null;
                    int action = (nd2 != null) ? nd2.getSurrogateAction() : 0;
                    int isAutomatic = 1;
                    if (!model.getNodeData(node).isSurrogateAutomatic()) {
                        isAutomatic = 0;
                    }
                    buf.append(nodeId).append(SEPARATOR);
                    buf.append(url).append(SEPARATOR);
                    buf.append(action).append(SEPARATOR);
                    buf.append(isAutomatic);
                    writeExternalNodeElement(w, buf.toString());
                }
            }
    }

    /**
     * Hook that writes one line of the [externalnodes] section.
     */
    protected void writeExternalNodeElement(Writer w, String externalNodeLine)
        throws IOException {
            w.write(externalNodeLine + LINE_SEPARATOR);
    }

    /**
     * Pre-order recursion: a node's line is written before its children's, and every child link is
     * added to links, including cross links to nodes whose primary parent is elsewhere; only
     * primary children are descended into, so each node is written once.
     */
    private void writeNodeTree(Writer w, Object node)
        throws IOException {

            // need to do this first to number the nodes properly
            writeNode(w, node, null);
            int childCount = model.getChildCount( node );
            for(int i=0; i< childCount; i++) {
                Object child = model.getChild( node, i );
                links.addElement( model.getChildLink( node, i ) );
                // Compared with equals, so a child whose model parent is another node gets its
                // link recorded here but its line written under that other parent.
                if( node.equals( model.getParent( child ) ) ) {
                    writeNodeTree(w, child);
                }
            }
    }

    /**
     * Builds one node line. Text fields are escaped, colors become palette indexes, and empty
     * strings stand for absent values so every field keeps its position; STC puts the id first and
     * the child count plus four color indexes last, and streaming mode then adds three surrogate
     * fields and the inline parent links.
     */
    private void writeNode( Writer w, Object node, Object walkParent )
        throws IOException {

            // Assigns the id before anything else so generated ids follow the writing order; a
            // node already named earlier as a link parent keeps the id it got then.
            nodeId(node);
            StringBuffer buf = new StringBuffer(SMALL_CAPACITY);
            String text = "";
            String toolTip = "";
            String contentURL = "";
            String textColor = "";
            String quantity = "";
            String thumbnailName = "";
            String iconName = "";
            String nodeColor = "";
            String quantityColor = "";
            String text2 = "";
            String clientData = "";

            String tinyNodeColor = "";
            String statusColor = "";
            String cueBackgroundColor = "";
            String cueColor = "";
            String childrenCnt = "";

            NodeData nd = model.getNodeData(node);
            if (nd.getText() != null) {
                text = escape(nd.getText());
            }
            if (nd.getTooltipText() != null) {
                toolTip = escape(nd.getTooltipText());
            }
            if (nd.getContentURL() != null) {
                contentURL = escape(nd.getContentURL());
            }
            nodeColor = colorIndex(nd.getNodeColor());
            // A zero quantity is written as an empty field; any other value uses Double.toString,
            // so a quantity of 2 becomes "2.0".
            if (nd.getQuantityValue() != 0) {
                quantity = new Double(nd.getQuantityValue()).toString();
            }
            if (nd.getThumbnailName() != null) {
                thumbnailName = escape(nd.getThumbnailName());
            }
            if (nd.getIconName() != null) {
                iconName = escape(nd.getIconName());
            }
            textColor = colorIndex(nd.getTextColor());
            if (nd.getQuantityColor() != null) {
                quantityColor = colorIndex(nd.getQuantityColor());
            }
            if (nd.getText2() != null) {
                text2 = escape(nd.getText2());
            }
            if (nd.getNodeClientData() != null) {
                clientData =
                escape(nd.getNodeClientData().toString());
            }

            if (nd.getTinyNodeColor() != null) {
                tinyNodeColor = colorIndex(nd.getTinyNodeColor());
            }
            if (nd.getStatusColor() != null) {
                statusColor = colorIndex(nd.getStatusColor());
            }
            if (nd.getCueColor() != null) {
                cueColor = colorIndex(nd.getCueColor());
            }
            if (nd.getCueBackgroundColor() != null) {
                cueBackgroundColor = colorIndex(nd.getCueBackgroundColor());
            }
            // The model's child count includes children whose primary parent is another node.
            childrenCnt = String.valueOf(
                model.getChildCount( node ));

            String nid = nodeId(node);
            if (nid == null) {
                nid = (String)nodeIds.get(node);
            }

            if (stcFormat) {
                buf = buf.append(nid).append(SEPARATOR);
            }
            buf.append(text).append(SEPARATOR);
            buf.append(toolTip).append(SEPARATOR);
            buf.append(contentURL).append(SEPARATOR);
            buf.append(nodeColor).append(SEPARATOR);
            buf.append(quantity).append(SEPARATOR);
            buf.append(thumbnailName).append(SEPARATOR);
            buf.append(iconName).append(SEPARATOR);
            buf.append(textColor).append(SEPARATOR);
            buf.append(quantityColor).append(SEPARATOR);
            buf.append(text2).append(SEPARATOR);
            buf.append(clientData);

            if (stcFormat) {
                buf.append(SEPARATOR).append(childrenCnt);
                buf.append(SEPARATOR).append(
                    tinyNodeColor);
                buf.append(SEPARATOR).append(statusColor);
                buf.append(SEPARATOR).append(cueColor);
                buf.append(SEPARATOR).append(cueBackgroundColor);
            }

            if (streamingData) {
                //If the node is a NodeData2, tag on the surrogate info and then
                //go through the links of that node, making sure not to write any
                //more than one link between a parent and child node.
                if (hasSurrogates && nd.isSurrogate() && (nd instanceof NodeData2)) {
                    buf.append(SEPARATOR);
                    NodeData2 nd2 = (NodeData2)nd;
                    buf.append(nd2.getSurrogateURL()).append(SEPARATOR);
                    buf.append(nd2.getSurrogateAction()).append(SEPARATOR);
                    if (nd.isSurrogateAutomatic()) {
                        buf.append("1");
                    }
                    else {
                        buf.append("0");
                    }
                }
                else {
                    // Non-surrogate nodes still get three empty surrogate fields, so the inline
                    // link groups start at the same position on every streamed line.
                    buf.append(SEPARATOR).append(SEPARATOR).append(SEPARATOR);
                }
                // The walk parent's link comes first; for a node reached breadth-first, that is
                // its model parent.
                if (walkParent != null) {
                    appendLink(buf, node, walkParent);
                }
                // In a graph model the node's other parents follow; the walk parent is skipped so
                // its link is not written twice.
                if (getParentsMethod != null) {
                    Enumeration e = getParents(node);
                    while (e.hasMoreElements()) {
                        Object parent = e.nextElement();
                        if ((parent != null) && !parent.equals(walkParent)) {
                            appendLink(buf, node, parent);
                        }
                    }
                }
            }
            else {
                //Surrogate nodes are collected for the [externalnodes] section.
                if (hasSurrogates && model != null) {
                    if (nd.isSurrogate()) {
                        externalNodes.addElement(node);
                    }
                }
            }
            writeNodeElement(w, node, buf.toString());
    }

    /**
     * Called only when getParentsMethod is set; a reflection failure is rethrown as
     * IllegalArgumentException carrying the cause's text.
     */
    private Enumeration getParents(Object object) {
        Enumeration parents = null;
        java.lang.ReflectiveOperationException roex = null;
        try {
            parents = (Enumeration)getParentsMethod.invoke(model, new Object[]{ object });
        }
        catch (InvocationTargetException exc) { roex = exc; }
        catch (IllegalAccessException exc) { roex = exc; }
        if (roex != null) {
            throw new IllegalArgumentException(
                "Not able to retrieve graph node parents:" + roex);
        }
        return parents;
    }

    /**
     * A graph model selects the link by both ends, since a child can have several parents; a tree
     * model is asked for the child's single link.
     */
    private Link getLink(Object child, Object parent) {
        Link link = null;
        if (getLinkMethod == null) {
            link = model.getLink(child);
        }
        else {
            java.lang.ReflectiveOperationException roex = null;
            try {
                link = (Link)getLinkMethod.invoke(model, new Object[]{ child, parent });
            }
            catch (InvocationTargetException exc) { roex = exc; }
            catch (IllegalAccessException exc) { roex = exc; }
            if (roex != null) {
                throw new IllegalArgumentException(
                    "Not able to retrieve links: " + roex);
            }
        }
        return link;
    }

    /**
     * Appends one inline link group: parent id, color index, style, the thickness when not
     * default, client data when present, and "1" when the parent is the child's model parent, each
     * followed by a separator. nodeId gives an id to a parent that has not been written yet, and
     * writeNode later reuses that id.
     */
    private void appendLink(StringBuffer buf, Object child, Object parent) {
        String parentID = nodeId(parent);
        if (parentID != null) {
            Link link = getLink(child, parent);
            LinkData linkInfo = link.getLinkData();
            buf.append(SEPARATOR);
            buf.append(parentID).append(SEPARATOR);
            buf.append(colorIndex(linkInfo.getLinkColor())).append(SEPARATOR);
            buf.append(linkInfo.getLinkStyle()).append(SEPARATOR);
            if (linkInfo.getLinkThickness() != LinkData.LINK_THICKNESS_DEFAULT) {
                buf.append(linkInfo.getLinkThickness());
            }
            buf.append(SEPARATOR);
            if (linkInfo.getLinkClientData() != null) {
                buf.append(linkInfo.getLinkClientData());
            }
            buf.append(SEPARATOR);
            Object childParent = model.getParent(child);
            if (childParent == parent) {
                buf.append("1");
            }
            buf.append(SEPARATOR);
        }
    }

    /**
     * Hook that writes an element line for the TreeDataNode
     * node into the output stream.
     * @see #writeNodeElement(Writer, Object, String)
     */
    protected void writeNodeElement(Writer w, TreeDataNode node,
        String nodeLine)
        throws IOException {
            w.write(nodeLine + LINE_SEPARATOR);
    }

    /**
     * Provide <tt>writeNodeElement</tt> hook for different TreeModel
     * implementations.
     * @see #writeNodeElement(Writer, TreeDataNode, String)
     */
    protected void writeNodeElement(Writer w, Object node,
        String nodeLine)
        throws IOException {
            // TreeDataNode nodes are passed to the typed overload, so a subclass can override
            // either hook.
            if (node instanceof TreeDataNode) {
                writeNodeElement(w, (TreeDataNode)node, nodeLine);
            }
            else {
                w.write(nodeLine + LINE_SEPARATOR);
            }
    }

    /**
     * Each channel becomes two lowercase hex digits, with a leading zero added for values under
     * 16; for example, red 10, green 200 and blue 5 give "0ac805". Alpha is not written, and a
     * null color becomes an empty field.
     */
    private String colorToHex(Color c) {
        if (c == null) { return ""; }
        StringBuffer buf = new StringBuffer(8);
        String cstr;
        cstr = Integer.toHexString(c.getRed() );
        if (cstr.length() == 1) {
            buf.append("0");
        }
        buf.append( cstr );
        cstr = Integer.toHexString(c.getGreen() );
        if (cstr.length() == 1) {
            buf.append("0");
        }
        buf.append( cstr );
        cstr = Integer.toHexString(c.getBlue() );
        if (cstr.length() == 1) {
            buf.append("0");
        }
        buf.append( cstr );
        return( buf.toString() );
    }

    /**
     * Looks the color up with equals; for example, with red then blue in the palette, blue yields
     * "1", while a null or unlisted color yields an empty field.
     */
    private String colorIndex(Color c) {
        int i = (c == null) ? -1 : colors.indexOf(c);
        return (i == -1) ? "" : String.valueOf(i);
    }

    /**
     * Called only when the palette is non-empty; the last color is written after the loop so no
     * trailing separator appears, as in "colormap=ff0000,0000ff".
     */
    private String colormapLine() {
        StringBuffer buf = new StringBuffer(SMALL_CAPACITY);

        buf.append("colormap=");
        for (int i = 0; i < colors.size()-1; i++) {
            buf.append( colorToHex( (Color) colors.elementAt(i) ) );
            buf.append( SEPARATOR );
        }
        buf.append( colorToHex( (Color) colors.elementAt(colors.size()-1) ) );
        return buf.toString();
    }

    /**
     * Pre-order walk over the same primary-parent tree as writeNodeTree, so the palette holds
     * colors in the order they are first met.
     */
    private void collectColors(Object node)
    {
        if( node == null ) { return; }
        NodeData nd = model.getNodeData(node);
        if (nd != null) {
            addColor(nd.getNodeColor());
            addColor(nd.getTextColor());
            addColor(nd.getQuantityColor());
            addColor(nd.getTinyNodeColor());
            addColor(nd.getStatusColor());
            addColor(nd.getCueColor());
            addColor(nd.getCueBackgroundColor());
        }
        int childCount = model.getChildCount( node );
        for( int i=0; i< childCount; i++) {
            Object child = model.getChild( node, i );

            // A link color enters the palette unless it is the very object the painter returns as
            // its default link color; links with that color are written with an empty color index.
            Link link = getLink( child, node );
            LinkData ld = link.getLinkData();
            Color lcolor = ld.getLinkColor();
            if( lcolor != null && !colors.contains(lcolor) &&
                !(painter != null && (painter != null) &&
                ((MinPainter)painter).getLinkColor() == lcolor) )
            {
                colors.addElement( lcolor );
            }
            // Compared by reference, so only primary children are descended into and each node's
            // colors are gathered once.
            if( model.getParent( child ) == node ) {
                collectColors( child );
            }
        }
    }

    /**
     * Null colors and duplicates, judged by equals, are ignored, so every palette index stays
     * unique.
     */
    private void addColor(Color c) {
        if (c != null && !colors.contains(c)) {
            colors.addElement(c);
        }
    }

    /*
    This creates an escaped version of the input string that is safe
    to be stored in a STC/HTC document. ',' is escaped as \c (&comma in HTC);
    in STC '[' becomes \b, ';' becomes \s, '\' becomes '\\', and a '\n'
    or '\r\n' line break becomes \n.
      */
    private String escape(String text) {
        StringBuffer buf = new StringBuffer(text);
        StringBuffer newBuf = new StringBuffer(text.length());
        int len = buf.length();
        // Example in STC: the text a,b[c becomes a\cb\bc; in HTC the same text becomes a&commab[c,
        // because only commas are rewritten there.
        for (int i = 0; i < len; i++) {
            char _chr = buf.charAt(i);
            if (_chr == ',') {
                if (stcFormat) {
                    newBuf.append("\\c");
                }
                else {
                    newBuf.append("&comma");
                }
            }
            else if (stcFormat && (_chr == '[')) {
                newBuf.append("\\b");
            }
            else if (stcFormat && (_chr == ';')) {
                newBuf.append("\\s");
            }
            else if (stcFormat && (_chr == '\\')) {
                newBuf.append("\\").append("\\");
            }
            else if (stcFormat && (_chr == '\n')) {
                if (i > 0 && buf.charAt(i - 1) == '\r') {
                    // The '\r' of a "\r\n" pair has already been copied, so it is dropped, and
                    // the pair turns into the two characters \n.
                    newBuf.setLength(newBuf.length() - 1);
                }
                newBuf.append("\\n");
            }
            else {
                newBuf.append(_chr);
            }
        }
        return newBuf.toString();
    }

    /**
     * Returns a stable id for a node: the cached id first, then the NodeTable's id, then a
     * generated one from the counter. Example in STC: the first three new nodes without table ids
     * get _ST_0, _ST_1 and _ST_2; in HTC they get 0, 1 and 2.
     */
    private String nodeId(Object node) {
        String nodeId = (String)nodeIds.get(node);
        if (nodeId == null) {
            if (nodeTable != null) {
                nodeId = nodeTable.getNodeID(node);
            }
            if (nodeId == null) {
                nodeId = String.valueOf(nextId++);
                if (stcFormat) {
                    nodeId = ID_PREFIX + nodeId;
                }
            }
            nodeIds.put(node, nodeId);
        }
        return( nodeId );
    }

    /**
     * Walks from the painter's own class up through its superclasses and returns the kind of the
     * first listed name it meets, or -1 if none matches; a subclass of StdPainter2 therefore
     * reports STD_PAINTER2_KIND.
     */
    private int painterKind(Painter painter) {
        int painterKind = -1;
        Class painterClass = painter.getClass();
        while (painterClass != null) {
            String name = painterClass.getName();
            if (name.equals(MIN_PAINTER_CLASS_NAME)) {
                painterKind = MIN_PAINTER_KIND;
                break;
            }
            if (name.equals(STD_PAINTER_CLASS_NAME)) {
                painterKind = STD_PAINTER_KIND;
                break;
            }
            if (name.equals(STD_PAINTER2_CLASS_NAME)) {
                painterKind = STD_PAINTER2_KIND;
                break;
            }
            painterClass = painterClass.getSuperclass();
        }
        return painterKind;
    }
}
