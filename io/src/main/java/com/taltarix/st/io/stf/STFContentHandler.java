/*
 * Builds a tree or graph model from the SAX events of an STF XML document and, when a StarTree is
 * attached, copies the document's layout, painter, font and caption settings onto that tree and
 * its painter. startElement ignores all elements until an ElementFilter, chosen from the first
 * element, accepts a top-level element. From then on, each mapped tag name goes to
 * processStartSTFElement or processEndSTFElement, which dispatch to attribute handlers and
 * begin/end pairs sharing flags such as inRootElement, childLinkDepth, skipping and textBuffer.
 * startDocument must run before any element event, because it resets that state and creates the
 * treeLoader that node, link, parent and childlink handling use. Header text goes to
 * documentHeader, and parse problems pass through handleError, which rethrows only two error
 * codes.
 */
package com.taltarix.st.io.stf;

import com.taltarix.st.GraphBuilder;
import com.taltarix.st.Link;
import com.taltarix.st.LinkData;
import com.taltarix.st.MinPainter;
import com.taltarix.st.MinTreeDataModel;
import com.taltarix.st.MinTreeDataNode;
import com.taltarix.st.NodeData;
import com.taltarix.st.NodeData2;
import com.taltarix.st.NodeTable;
import com.taltarix.st.Painter;
import com.taltarix.st.StarTree;
import com.taltarix.st.StdPainter;
import com.taltarix.st.StdTreeDataNode;
import com.taltarix.st.TreeBuilder;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.io.DocumentHeader;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class STFContentHandler implements ContentHandler {
  /**
   * When true and the model also implements NodeTable, initializeTree hands the model itself to
   * the loader as the id table; otherwise each document gets a fresh NodeIdTable.
   */
  private boolean preserveNodeIds = false;
  /**
   * Created once in the constructor and never replaced or cleared by resetState, so a header field
   * absent from a later document keeps the value from an earlier one.
   */
  private DocumentHeaderImpl documentHeader = null;
  /**
   * Read only in initializeTree, where it picks GraphStackBuilder over StfTreeBuilder;
   * initializeTree may also force it to false for a model it cannot recognise.
   */
  private boolean streamingData = false;
  /**
   * Layout properties and globalprops are applied only while this is non-null; beginGlobalProps
   * skips the whole block when it is null.
   */
  private StarTree starTree = null;
  /**
   * Null when no StarTree is attached or its painter type is unknown; each painter handler returns
   * early on null, and every non-null value is cast to MinPainter.
   */
  private Painter painter = null;

  /**
   * Set by setStarTree, setTreeDataModel or, when still null at startDocument, by createModel.
   */
  private TreeDataModel treeDataModel = null;
  /**
   * Either the model's existing root, or the root object this handler created; initializeTree
   * tests its node data for NodeData2.
   */
  private Object currentRoot = null; // Root node the parse starts from.
  /**
   * Passed to treeLoader.registerRoot for the node inside root and whose class goes to the loader;
   * resetState leaves it alone, so once initializeTree or createModel creates it, later documents
   * reuse it.
   */
  private Object stfRoot = null;
  /**
   * Compared with >= against STD_PAINTER and STD_PAINTER2 to unlock the extra painter properties,
   * so only painters ranked at or above those values receive them.
   */
  private int painterType = StfUtils.UNKNOWN_TYPE;

  /**
   * True between root start and end; a node there, outside any childlink, is registered as the
   * tree root.
   */
  private boolean inRootElement = false;
  /**
   * Set by beginExternalNode only when the node data supports surrogate data, so parseNode calls
   * applySurrogate only in that case.
   */
  private boolean inExternalNode = false;
  /**
   * False until the element filter accepts a top-level element, and false again after finishParse;
   * while false no STF handler runs.
   */
  private boolean capturingElement = false;
  /**
   * Number of open childlink elements; while positive, each node is registered as a child of the
   * stack top and pushed.
   */
  private int childLinkDepth = 0;

  /**
   * Together with inCaptionFont, lets parseFont record a font only inside a textfont or
   * captionfont block with a painter present.
   */
  private boolean inTextFont = false;
  private boolean inCaptionFont = false;
  /**
   * True when the root's node data is not NodeData2; then beginExternalNode never sets
   * inExternalNode and externalnode attributes are not applied.
   */
  private boolean plainNodeData = false;
  /**
   * Either 0 or the hyperbolic bits set in startElement; ORed into every painter style value.
   */
  private int styleFlags = 0;
  /**
   * The font built by the last font element of the open font block; the matching end handler
   * applies it when non-null.
   */
  private Font pendingFont = null;

  /**
    * Attributes of the enclosing externalnode element.
    */
  private Attributes externalNodeAttributes = null;

  /**
   * While true, processStartSTFElement ignores every start element, but end elements are still
   * dispatched, which is why endChildLink and endParent test it.
   */
  private boolean skipping = false;

  // Element mapping.
  private ElementFilter elementResolver = null;

  /**
   * Trimmed text collected by characters since the last begin handler cleared it; each end handler
   * reads it and clears it.
   */
  private String textBuffer = "";
  private String pendingSpace = ""; // Whitespace trimmed from the end of the last text chunk.


  /**
   * Created in initializeTree and used by parseNode, parseLink, parseParent, parseChildLink and
   * finishParse to register, push, pop and link nodes.
   */
  private StfTreeBuilder treeLoader = null;

  /**
   * Maps the exact attribute text to the Color built from it; kept across documents because
   * resetState does not clear it.
   */
  private Hashtable colorCache = null;
  /**
   * Handed to each STFParseException so reported errors carry the document position.
   */
  private Locator locator = null;

  /**
   * Create a new STF Reader for reading an XML document
   * in STF format.
   */
  public STFContentHandler() {
    // For document header info
    documentHeader = new DocumentHeaderImpl();
    // For saving parse colors
    colorCache = new Hashtable();
  }

  /**
   * The returned object is the same for the handler's whole lifetime and is filled in place by the
   * header end handlers.
   */
  public DocumentHeader getDocumentHeader() {
    return documentHeader;
  }

  /**
   * Attaches the given StarTree to the content handler.  After calling
   * this method, the content handler will operate on the root model of
   * tree and related aspects, such as the painter.
   * <p>
   * Passing null for this parameter removes the current StarTree.  In this case
   * the STFContentHandler will create a model of type MinTreeDataModel or StdGraphDataModel 
   * for building the tree.
   *
   * @param tree The STarTree for handler operations.
   */
  public void setStarTree(StarTree tree) {
    // The painter and model are cleared first, so passing null leaves neither a stale painter nor
    // a stale model behind.
    starTree = tree;
    painter = null;
    treeDataModel = null;
    if (starTree != null) {
      painter = starTree.getPainter();
      // An unknown painter type drops the painter, which turns every painter, default and font
      // property of later documents into a no-op.
      painterType = StfUtils.painterType( painter );
      if (painterType == StfUtils.UNKNOWN_TYPE) {
        painter = null; // This is an unknown painter.
      }
      // prepareModel throws IllegalArgumentException here if the tree's model is neither a
      // MinTreeDataModel nor a TreeBuilder.
      treeDataModel = prepareModel(starTree.getTree()); 
      // Prepare for loading properties from a new document.
      resetProperties();
    }
  }

  /**
   * Retries the current StarTree operated on by the STFContentHandler.
   */
  public StarTree getStarTree() {
    return starTree;
  }

  /**
   * Sets the node object that becomes the tree root. If the argument is null, creates root 
   * object. To be constructible from reflection, the class of this object needs to have
   * a no-argument constructor.
   *
   * @param root Node object.
   * 
   * @exception java.lang.IllegalArgumentException if <code>root</code> class has no accessible 
   * no-argument constructor.
   */
  public void setSTFRoot(Object root) {
	  // Null passes the check, which lets initializeTree or createModel create a root at the next
	  // startDocument.
	  if (root != null && (!StfUtils.hasNoArgConstructor(root))) {
		  throw new IllegalArgumentException(); 
	  }
	  stfRoot = root;
  }
  
  /**
   * Returns root object.
   */
  public Object getSTFRoot(Object unused) {
    // Returns the root that the last parse registered, which is the one created in initializeTree
    // or createModel when none was set beforehand.
    return stfRoot;
  }

  /**
    * Returns the model the handler builds into.
    */
  public TreeDataModel getTreeDataModel() {
    // Null before the first parse if neither setter supplied a model; createModel fills it in at
    // startDocument.
    return treeDataModel;
  }
  
  /**
   * A TreeDataModel (or TreeBuilder) set to get a tree instead of the STarTree.
   * 
   * @param treeDataModel Either a TreeDataModel or a TreeBuilder implementation
   */
  public void setTreeDataModel(TreeDataModel treeDataModel) {
    // Detaching the StarTree means later documents update only the model: layout settings are
    // skipped and globalprops blocks are ignored entirely.
    this.treeDataModel = prepareModel(treeDataModel);
    starTree = null;
    painter = null;
  }
  
  /**
   * Whether the tree data building operates as stream. This
   * applies to  the models implementing <code>TreeBuilder</code>.
   */
  public void setStreamingData(boolean stream) {
	// Read only when startDocument runs, so a change made during a parse takes effect with the
	// next document.
	streamingData = stream;  
  }
  
  /**
   * @see #setStreamingData(boolean)
   */
  public boolean isStreamingData() {
	return streamingData;  
  }
  
  /**
   * This method provides the capability to retain node ids from 
   * a parsed stf file.
   * 
   * This method is not thread safe.
  */
  public void setPreserveNodeIds( boolean doPreserve ) {
    // Read when startDocument runs, so it must be set before parsing starts to affect that
    // document.
    preserveNodeIds = doPreserve;
  }
  
  /**
   * Returns whether node ids from a parsed stf file are retained.
   * 
   * This method is not thread safe.
  */
  public boolean isPreserveNodeIds() {
    return preserveNodeIds;
  }

////////////////////////////////////////////////////////////////////////////
//
// ContentHandler Interface Methods
//
////////////////////////////////////////////////////////////////////////////
  public void startDocument() throws SAXException {
    // resetState nulls treeLoader and elementResolver, so it has to run before initializeTree,
    // which creates the new treeLoader.
    resetState(); // For reusing the parser (or parsing a new document)
    initializeTree();
  }
  
  public void setDocumentLocator(Locator locator) {
    // Stored for the error reports built in the handlers; it may stay null if the parser never
    // supplies one.
    this.locator = locator;
  }

  public void startElement(String uri, String localName, String qName,
                           Attributes atts) throws SAXException
  {
    // Once capturing, every element is mapped by the filter; an element mapped to null is ignored,
    // but its children still arrive and are mapped one by one.
    if (capturingElement) {
      String stfTagName = elementResolver.mapName(uri,localName,qName);
      if (stfTagName != null) { // MATCH
        processStartSTFElement(stfTagName, elementResolver.filterAttributes(atts));
      }
    } else {
      // Set up elementResolver
      if (elementResolver == null) {
        // The filter is chosen once per document from the first element: a non-empty local name
        // selects StarTreeFilter, otherwise NamespaceFilter is used.
        if (localName != null && localName.length() > 0) {
          elementResolver = new StarTreeFilter();
        } else {
          elementResolver = new NamespaceFilter();
        }
      }
      // Elements before acceptance are dropped, and the accepted element's own start is not
      // dispatched; its end tag, mapped to startree or hyperbolictree, calls finishParse, after
      // which any later accepted element starts capturing again.
      if (elementResolver.acceptElement( uri, localName, qName )) {
        capturingElement = true;
        if (elementResolver.isHyperbolic()) {
          // Set when the accepted top-level element is a hyperbolic one. applyPaintProps ORs
          // it into every "style" value, e.g. style="0x10" becomes 0x10 | 0xb000 = 0xb010.
          // resetState clears it for the next document.
          styleFlags = 0xb000;
        } 
      }
    }
  }

  /**
   * Catches the events related to hyperbolic elements and collects their data.
   * If no data collection involved, the elements are forwarded for processing no matter
   * how nested.
   */
  public void endElement(String uri, String localName, String qName)
                             throws SAXException
  {
    // After finishParse clears capturingElement, the end tags that follow are no longer passed on.
    if (capturingElement) {
      String stfTagName = elementResolver.mapName(uri,localName,qName);
      if (stfTagName != null) {
        processEndSTFElement(stfTagName);
      }
    }
  }

  public void characters(char[] ca, int start, int length)
    throws SAXException
  {
    // SAX may deliver one text node in several chunks, so each chunk is appended to textBuffer
    // instead of replacing it. Only ' ' and '\n' are trimmed, not tabs or '\r'. Example: " ab \n"
    // with start 0 and length 5 gives s=1, last=2, l=2 and appends "ab".
    int s = start;
    // Index of the last character of the chunk; trailing whitespace is trimmed back from here.
    int last = start + length - 1;
    // Length of the trimmed text; zero means the chunk held only spaces and newlines.
    int l = length;
    // Skip leading whitespace 
    while ((l > 0) && ((ca[s] == ' ')||(ca[s] == '\n')) ) {
        // Each skipped leading character moves the start forward and shortens the remaining length
        // by one.
        ++s; --l;
    }
    
    // Skip trailing whitespace
    while ((l > 0) && ((ca[last] == ' ')||(ca[last] == '\n'))) {
        // Each skipped trailing character moves last back and shortens the length by one.
        --last; --l;
    }
    
    // Each chunk is trimmed, but whitespace between chunks of text is kept: a chunk's trailing
    // whitespace waits in pendingSpace until more text follows.
    // Text between elements also accumulates here, which is why every begin* handler clears the
    // buffer first.
    if (l > 0) {
      StringBuffer buf = new StringBuffer(textBuffer);
      // Example: chunk "a \n" then chunk " b" gives textBuffer "a", pendingSpace " \n", then "a"
      // plus " \n" plus " " plus "b", so "a \n b"; leading whitespace is added back only when text
      // was already buffered.
      if (textBuffer.length() > 0) {
        buf.append(pendingSpace).append(ca, start, s - start);
      }
      buf.append(ca, s, l);
      textBuffer = buf.toString();
      // Holds the trailing whitespace just trimmed; its length is start+length-1-last, which is 0
      // when the chunk ended in text.
      pendingSpace = new String(ca, last + 1, start + length - 1 - last);
    } else if (textBuffer.length() > 0) {
      // A whitespace-only chunk after some text is added to pendingSpace and shows up only if more
      // text follows in a later chunk.
      pendingSpace += new String(ca, start, length);
    }
  }

  /**
   * Nothing is completed here; the model is finished by finishParse at the end of the startree or
   * hyperbolictree element.
   */
  public void endDocument()
    throws SAXException
  {
  }

  public void startPrefixMapping(String prefix, String uri)
    throws SAXException
  {
  }

  public void endPrefixMapping(String prefix) 
    throws SAXException {
  }

  /**
   * Whitespace reported through this callback never reaches textBuffer.
   */
  public void ignorableWhitespace(char[] ch, int start, int length)
      throws SAXException {
  }

  public void processingInstruction(String target, String data)
      throws SAXException {
  }

  public void skippedEntity(String name) throws SAXException {
  }

////////////////////////////////////////////////////////////////////////////
//
// End ContentHandler Interface Methods
//
////////////////////////////////////////////////////////////////////////////

  /**
    * Called whenever an STFParseException is thrown.
    * Rethrows the error if it is fatal, otherwise ignores it.
    */
  protected void handleError(STFParseException exp) throws SAXException {
    // Only the two codes below end the parse; any other error is dropped, and the caller just
    // skips the bad attribute or element and continues. Throwing exp here compiles because
    // STFParseException is a SAXException.
    switch (exp.getErrorCode()) {
      case STFParseException.ERROR_ROOT_ALREADY_SPECIFIED :
      case STFParseException.ERROR_REQUIRED_ELEMENT_MISSING :
          throw exp;
    }
  }
  
  private TreeDataModel prepareModel(TreeDataModel model) {
	  // A null model is passed through so that the handler can stay without a model until
	  // createModel builds one at startDocument.
	  if (null == model) { return null; }
	  
	  // Throws IllegalArgumentException, not a SAXException, for an unsupported model.
	  checkModelType(model);
	  return model;
  }
  
  private void checkModelType(TreeDataModel model) {
      // Any TreeBuilder is accepted regardless of class; any other model must be a
      // MinTreeDataModel or a subclass of it.
      if ((null != model) && (false == (model instanceof TreeBuilder))) {
          if (!(MinTreeDataModel.class.isAssignableFrom(model.getClass()))) {
              throw new IllegalArgumentException(
                      "The tree needs to be MinTreeDataModel or implement TreeBuilder to be constructible.");
          }
      }  
  }
  
  /**
   * Resets the state of the content handler to the one before parsing the document.
   */
  private void resetState() {
    // Configuration set through the setters, stfRoot and the color cache are deliberately left
    // untouched.
    inRootElement = false;
    // Each flag below tracks the element nesting of the current document, so a document aborted
    // halfway must not leave any of them set for the next one.
    inExternalNode = false;
    capturingElement = false;
    childLinkDepth = 0;

    inTextFont = false;
    inCaptionFont = false;
    plainNodeData = false;
    // Without this, a hyperbolic document would leave its style bits ORed into the style of the
    // next document.
    styleFlags = 0;
    pendingFont = null;
    externalNodeAttributes = null;
    skipping = false;
    elementResolver = null; // determine later which element mapper to use
    textBuffer = "";
    // initializeTree, which runs right after this in startDocument, creates the replacement.
    treeLoader = null;
  }

  private void initializeTree() throws SAXException {
    boolean rootCreated = false;
    // Read once here, so changing the preserve flag mid-parse does not affect the current
    // document.
    boolean preserveFlag = preserveNodeIds;
    if (starTree != null) {
      // A replaced model that is neither MinTreeDataModel nor TreeBuilder makes prepareModel throw
      // IllegalArgumentException from inside startDocument.
      treeDataModel = prepareModel(starTree.getTree()); // Sync up in the case when tree model gets changed by the user
    }
    // Get the root node or create one plus a model if model is not present
    if (treeDataModel != null) {
      // The model's current root is used only for its class and for the NodeData2 test; a new
      // instance of that class becomes the root that the document fills.
      Object root = treeDataModel.getRoot();
      currentRoot = root;
      // A root set through setSTFRoot is used as given; only without one is a new root made and
      // installed through setRootNode.
      if (stfRoot == null) {
    	ReflectiveOperationException ex = null;
        try {
          // Requires the root's class to have an accessible no-argument constructor; both
          // reflection failures below become one SAXException wrapping an IllegalStateException.
          currentRoot = stfRoot = root.getClass().newInstance();
        } catch (IllegalAccessException iae) {
          ex = iae;
        } catch (InstantiationException ie) {
        	ex = ie;
        }
        if (ex != null) {
          throw new SAXException(new IllegalStateException("Tree root or 'here' object does not have an accessible null constructor"));
        }
        // Marks that setRootNode must install the new root, since the model does not hold it yet.
        rootCreated = true;
      }
      
   } else {
    	// createModel sets treeDataModel and, if stfRoot was null, creates it too, or throws a
    	// SAXException.
    	createModel();
    	// Here the NodeData2 test below checks the fresh model's own root, not stfRoot.
    	currentRoot = treeDataModel.getRoot();
    	rootCreated = true;
    }
      
    // Only NodeData2 node data can take surrogate data, so this decides whether externalnode
    // attributes are applied.
    if (treeDataModel.getNodeData(currentRoot) instanceof NodeData2) {
      plainNodeData = false;
    } else {
      plainNodeData = true;
    }

    NodeTable nodeTable = null;
    // With preservation on, ids are registered in the model's own table; otherwise a new
    // NodeIdTable scoped to this document is used.
    if (preserveFlag && (treeDataModel instanceof NodeTable)) {
      nodeTable = (NodeTable)treeDataModel;
    } else {
      nodeTable = new NodeIdTable();
    }
    // Computed once and used both to pick the builder and to decide whether streaming may stay on.
    final int treeType = StfUtils.treeModelType(treeDataModel);
    TreeStfBuilder builder;
    // GraphBuilder models and standard graph models get GraphStfBuilder; every other model gets
    // TreeStfBuilder.
    if ((treeDataModel instanceof GraphBuilder)||(treeType == StfUtils.STD_GRAPH_MODEL)) {
      builder = new GraphStfBuilder(treeDataModel);
    } else {
      builder = new TreeStfBuilder(treeDataModel);
    }

      // Assigning the field means streaming stays off for later documents too until
      // setStreamingData is called again.
      if (!(treeDataModel instanceof TreeBuilder)) {
        if (treeType == StfUtils.UNKNOWN_TYPE) {
          streamingData = false; // Not MinTreeDataModel, StdTreeDataModel or StdGraphModel 
        }
      }
      // Skipped for a root supplied through setSTFRoot when the model already existed, in which
      // case the model is not told about that root here.
      if (rootCreated) {
          builder.setRootNode(stfRoot);
      }

    // stfRoot is non-null at this point on every path above, so getClass cannot fail here.
    if (streamingData) {
      treeLoader = new GraphStackBuilder(builder, nodeTable, stfRoot.getClass());
    } else {
      treeLoader = new StfTreeBuilder(builder, nodeTable, stfRoot.getClass());
    }
    // Must finish before the first element event, because parseNode and the other handlers call
    // treeLoader directly.
    treeLoader.initialize();
  }

  private int createModel() throws SAXException {
    // If stfRoot is not preset, the package kind decides between
    // the min and the stdgraph model and root.
    // If stfRoot is given, the kind of the model 
    // is defined by stfRoot's node type.
    
    int resultModelType = StfUtils.UNKNOWN_TYPE;
    String modelName = null;
    if (stfRoot == null) {
      String nodeName = null;

      // Which of the two default model pairs is used depends only on StarTree.getPackageName.
      if (StarTree.getPackageName().equals("stjmin")) {
        // Min...
        nodeName = "com.taltarix.st.MinTreeDataNode";
        modelName = "com.taltarix.st.MinTreeDataModel";
        resultModelType = StfUtils.MIN_TREE_MODEL;
      } else {
        nodeName = "com.taltarix.st.StdGraphDataNode";
        modelName = "com.taltarix.st.StdGraphDataModel";
        resultModelType = StfUtils.STD_GRAPH_MODEL;
      }
      try {
      // The reflective failures keep the original exception as the cause of the SAXException.
      stfRoot = Class.forName(nodeName).newInstance();
      } catch (IllegalAccessException iae) {
        throw new SAXException(iae);
        } catch (InstantiationException ie) {
        throw new SAXException(ie);
        } catch (ClassNotFoundException e) {
        throw new SAXException(e);
      }
    } else {
      String[] modelClassNames = new String[] 
        {"com.taltarix.st.MinTreeDataModel", 
        "com.taltarix.st.StdTreeDataModel",
        "com.taltarix.st.StdGraphDataModel"
        }; 
      // The returned type indexes modelClassNames, so it must be 0, 1 or 2. -1 means the root's
      // class is unknown.
      resultModelType = StfUtils.treeNodeType(stfRoot);
      // Checked before indexing, so an unknown node type never reaches the array.
      if (resultModelType == StfUtils.UNKNOWN_TYPE) {
        throw new SAXException("New TreeDataModel is not created. Unknown node type." );
      }
      // Example: a root whose type is 2 selects "com.taltarix.st.StdGraphDataModel".
      modelName = modelClassNames[resultModelType];
    }

    // Instantiate.
    try {
      // Failures here keep only the message of the reflection exception, not the exception itself.
      treeDataModel = (TreeDataModel)Class.forName(modelName).newInstance();
    } catch (IllegalAccessException iae) {
      throw new SAXException(iae.getMessage());
    } catch (InstantiationException ie) {
      throw new SAXException(ie.getMessage());
    } catch (ClassNotFoundException e) {
      throw new SAXException(e.getMessage());
    }
    // The model type index matching the model just created.
    return resultModelType;
  }

  /*
   * This is called at the end of the startree or hyperbolictree element.
   */
  private void finishParse() throws SAXException {
    // Cleared before finishing, so the elements after the accepted block go back to acceptElement
    // checks instead of the STF handlers.
    capturingElement = false;

    try {
      // Errors from finishing the model go through handleError, so only the two fatal codes escape
      // to the parser.
      treeLoader.finish(); 
  } catch (STFParseException exc) {
      handleError(exc);
    }
  }

  private void applyPaintProps(Attributes atts) throws SAXException {
    // Without a known painter every paintprops attribute is ignored.
    if (painter == null) {
      return;
    }
    // The cast relies on setStarTree having dropped any painter whose type StfUtils does not
    // recognise.
    MinPainter pnt = (MinPainter)painter;

    Color color;
    int len = atts.getLength();
    // Attributes are applied in document order; names not listed below are ignored.
    for (int i = 0; i<len; i++) {
      String name = atts.getQName(i);
      if (name.equals("backgroundcolor")) {
        String val = atts.getValue(i);
        try {
          // Color.decode throws NumberFormatException for a bad value; handleError then drops it
          // and the painter keeps its earlier color.
          color = parseColor(val);
          pnt.setBackgroundColor(color);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "paintprops", "backgroundcolor"));
        }
      } else if (name.equals("captioncolor")) {
        String val = atts.getValue(i);
        try {
          color = parseColor(val);
          pnt.setCaptionColor(color);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "paintprops", "captioncolor"));
        }
      } else if (name.equals("highlightcolor")) {
        String val = atts.getValue(i);
        try {
          color = parseColor(val);
          pnt.setHighlightColor(color);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "paintprops", "highlightcolor"));
        }
      } else if (name.equals("style")) {
        String val = atts.getValue(i);
        // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal.
        try {
          // Example: style="0x10" in a non-hyperbolic document sets 16, since styleFlags is 0
          // there.
          pnt.setStyle( Integer.decode( val ).intValue() | styleFlags );
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "paintprops", "style"));
        }
      } else if (name.equals("linkshape")) {
        String val = atts.getValue(i);
        // Any value other than the two named ones, including a misspelling, selects
        // LINES_IN_MOTION.
        int ls = MinPainter.LINES_IN_MOTION;
        if (val.equals("alwayscurves")) { 
          ls = MinPainter.ALWAYS_CURVES;
        } else if (val.equals("alwayslines")) {
          ls = MinPainter.ALWAYS_LINES;
        }
        pnt.setLinkShape(ls);
      } else if (name.equals("nodearrangement")) {
        String val = atts.getValue(i);
        // Only "bottom" changes the arrangement; every other value means HORIZ_TOP.
        int na = MinPainter.HORIZ_TOP;
        if (val.equals("bottom")) {
          na = MinPainter.HORIZ_BOTTOM;
        }
        pnt.setNodeArrangement(na);
      } else if (name.equals("textsizemode")) {
        String val = atts.getValue(i);
        // Unrecognised values fall back to FIT_TO_NODE_AREA.
        int sm = MinPainter.FIT_TO_NODE_AREA;
        if (val.equals("uptomaxchars")) {
          sm = MinPainter.UP_TO_MAX_CHARS;
        } else if (val.equals("exactlynchars")) {
          sm = MinPainter.EXACTLY_N_CHARS;
        } else if (val.equals("fittothumbnail")) {
          sm = MinPainter.FIT_TO_THUMBNAIL;
        }
        pnt.setTextSizeMode(sm);
      } else if (name.equals("displaytext")) {
        String val = atts.getValue(i);
        // Only "text2" selects the second text; anything else displays the main text.
        int dt = MinPainter.DISPLAY_TEXT;
        if (val.equals("text2")) {
          dt = MinPainter.DISPLAY_TEXT2;
        }
        pnt.setTextToDisplay(dt);
      } else if (name.equals("nchars")) {
        String val = atts.getValue(i);
        try {
          // Integer.parseInt accepts only decimal, unlike style, so nchars="0x10" is reported as
          // invalid.
          pnt.setNChars(Integer.parseInt(val));
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "paintprops", "nchars"));
        }
      } else if (name.equals("maxchars")) {
        String val = atts.getValue(i);
        try {
          pnt.setMaxChars(Integer.parseInt(val));
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "paintprops", "maxchars"));
        }
      } else if (painterType >= StfUtils.STD_PAINTER) {
        if (name.equals("shownodearea")) {
          String val = atts.getValue(i);
          boolean sn = false;
          // Only the exact string "true" turns the node area on; any other value turns it off.
          if (val.equals("true")) {
            sn = true;
          }
          StfUtils.invokeMethod( painter, "setShowNodeArea", new Class[] {boolean.class}, 
           new Object[] { toBoolean(sn) } );
        } else if (name.equals("quantitystyle")) {
          String val = atts.getValue(i);
          // Only "thermometer" is recognised; any other value selects WAFER.
          int st = StdPainter.WAFER;
          if (val.equals("thermometer")) {
            st = StdPainter.THERMOMETER;
          }
          StfUtils.invokeMethod( painter, "setQuantityStyle", new Class[] {int.class}, 
            new Object[] { new Integer(st) } );
        } else if (name.equals("spotlightcolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setSpotlightColor", new Class[] { Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "spotlightcolor"));
          }
        } else if (name.equals("selectioncolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setSelectionColor", new Class[] { Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "selectioncolor"));
          }
        } else if (name.equals("clonehighlightcolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setCloneHighlightColor", new Class[] { Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "clonehighlightcolor"));
          }
        } else if (name.equals("clonebordercolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setCloneBorderColor", new Class[] { Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "clonebordercolor"));
          }
        } else if (name.equals("quantityoutlinecolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setQuantityOutlineColor", new Class[] { Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "quantityoutlinecolor"));
          }
        } else if (name.equals("horizontalnodemargin")) {
          String val = atts.getValue(i);
          try {
            // Parsed before the reflective call, so a malformed margin never reaches the painter.
            int mr = Integer.parseInt(val);
            StfUtils.invokeMethod( painter, "setHorizontalNodeMargin", new Class[] {int.class}, 
            new Object[] { new Integer(mr) } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "horizontalnodemargin"));
          }
        } else if (name.equals("verticalnodemargin")) {
          String val = atts.getValue(i);
          try {
            int mr = Integer.parseInt(val);
            StfUtils.invokeMethod( painter, "setVerticalNodeMargin", new Class[] {int.class}, 
            new Object[] { new Integer(mr) } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "verticalnodemargin"));
          }
        } else if (name.equals("selectionborderwidth")) {
          String val = atts.getValue(i);
          try {
            int mr = Integer.parseInt(val);
            StfUtils.invokeMethod( painter, "setSelectionBorderWidth", new Class[] {int.class}, 
            new Object[] { new Integer(mr) } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "selectionborderwidth"));
          }
        } else if (name.equals("nodelabelalignment")) {
          String val = atts.getValue(i);
          // "left" and "right" are matched exactly; anything else centers the label.
          int na = StdPainter.ALIGN_CENTER;
          if (val.equals("left")) {
            na = StdPainter.ALIGN_LEFT;
          } else if(val.equals("right")) {
            na = StdPainter.ALIGN_RIGHT;
          }
          StfUtils.invokeMethod( painter, "setLabelAlignment", new Class[] {int.class}, 
          new Object[] { new Integer(na) } );
        } else if (name.equals("nodestatuswidth")) {
          String val = atts.getValue(i);
          try {
            int ns = Integer.parseInt(val);
            StfUtils.invokeMethod( painter, "setNodeStatusWidth", new Class[] {int.class}, 
            new Object[] { new Integer(ns) } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "paintprops", "nodestatuswidth"));
          }
        } else if (name.equals("iconalignment")) {
          String val = atts.getValue(i);
          int ia = StdPainter.ALIGN_CENTER;
          if (val.equals("left")) {
            ia = StdPainter.ALIGN_LEFT;
          } else if (val.equals("right")) {
            ia = StdPainter.ALIGN_RIGHT;
          }
          StfUtils.invokeMethod( painter, "setIconAlignment", new Class[] { int.class }, 
            new Object[] {new Integer(ia) } );
        } else if (name.equals("nodestatusandiconlocation")) {
          String val = atts.getValue(i);
          // Only "right" is recognised; any other value places status and icon on the left.
          int is = StdPainter.LEFT;
          if (val.equals("right")) {
            is = StdPainter.RIGHT;
          }
          StfUtils.invokeMethod( painter, "setStatusAndIconLocation", new Class[] { int.class }, 
            new Object[] { new Integer(is) } );
        } else if (name.equals("captionlocation")) {
          // Matched case-insensitively, unlike most values here; an unrecognised location means
          // TOP_LEFT.
          int cl = StdPainter.TOP_LEFT;
          String val = atts.getValue(i);
          if (val.equalsIgnoreCase("topcenter")) {
            cl = StdPainter.TOP_CENTER;
          } else if (val.equalsIgnoreCase("topright")) {
            cl = StdPainter.TOP_RIGHT;
          } else if (val.equalsIgnoreCase("centerleft")) {
            cl = StdPainter.CENTER_LEFT;
          } else if (val.equalsIgnoreCase("center")) {
            cl = StdPainter.CENTER;
          } else if (val.equalsIgnoreCase("centerright")) {
            cl = StdPainter.CENTER_RIGHT;
          } else if (val.equalsIgnoreCase("bottomleft")) {
            cl = StdPainter.BOTTOM_LEFT;
          } else if (val.equalsIgnoreCase("bottomcenter")) {
            cl = StdPainter.BOTTOM_CENTER;
          } else if (val.equalsIgnoreCase("bottomright")) {
            cl = StdPainter.BOTTOM_RIGHT;
          }
          StfUtils.invokeMethod( painter, "setCaptionLocation", new Class[] { int.class }, 
            new Object[] { new Integer(cl) } );
        } else if (name.equals("backgroundimage")) {
          String val = atts.getValue(i);
          // The name is passed on as written, with no check or lookup here.
          StfUtils.invokeMethod( painter, "setBackgroundImageName", new Class[] { String.class }, 
            new Object[] { val } );
        } else if (name.equals("backgroundstyle")) {
          String val = atts.getValue(i);
          // Unrecognised styles fall back to a uniform background color.
          int bgs = StdPainter.BACKGROUND_UNIFORM_COLOR;
          if (val.equals("transparent")) {
            bgs = StdPainter.BACKGROUND_TRANSPARENT;
          } else if (val.equals("imagefixedsize")) {
            bgs = StdPainter.BACKGROUND_IMAGE_FIXED_SIZE;
          } else if (val.equals("imagescaledtofit")) {
            bgs = StdPainter.BACKGROUND_IMAGE_SCALED_TO_FIT;
          } else if (val.equals("imageproportional")) {
            bgs = StdPainter.BACKGROUND_IMAGE_PROPORTIONAL;
          } else if (val.equals("imagetiled")) {
            bgs = StdPainter.BACKGROUND_IMAGE_TILED;
          }
          StfUtils.invokeMethod( painter, "setBackgroundStyle", new Class[] { int.class }, 
            new Object[] { new Integer(bgs) } );
        } else if (name.equals("backgroundimagelocation")) {
          // The default differs from the explicit values: an unrecognised location gives
          // TOP_LEFT_INDENTED, while "topleft" gives TOP_LEFT.
          int bgloc = StdPainter.TOP_LEFT_INDENTED;
          String val = atts.getValue(i);
          if (val.equalsIgnoreCase("topleft")) {
            bgloc = StdPainter.TOP_LEFT;
          } else if (val.equalsIgnoreCase("topcenter")) {
            bgloc = StdPainter.TOP_CENTER;
          } else if (val.equalsIgnoreCase("topright")) {
            bgloc = StdPainter.TOP_RIGHT;
          } else if (val.equalsIgnoreCase("centerleft")) {
            bgloc = StdPainter.CENTER_LEFT;
          } else if (val.equalsIgnoreCase("center")) {
            bgloc = StdPainter.CENTER;
          } else if (val.equalsIgnoreCase("centerright")) {
            bgloc = StdPainter.CENTER_RIGHT;
          } else if (val.equalsIgnoreCase("bottomleft")) {
            bgloc = StdPainter.BOTTOM_LEFT;
          } else if (val.equalsIgnoreCase("bottomcenter")) {
            bgloc = StdPainter.BOTTOM_CENTER;
          } else if (val.equalsIgnoreCase("bottomright")) {
            bgloc = StdPainter.BOTTOM_RIGHT;
          }
          StfUtils.invokeMethod( painter, "setBackgroundImageLocation", new Class[] { int.class }, 
            new Object[] { new Integer(bgloc) } );
        }
      }

    }
  }

  /**
   * The reflective call takes its arguments as an Object array, so the primitive has to be boxed.
   */
  private Boolean toBoolean(boolean b) {
    return b ? Boolean.TRUE : Boolean.FALSE;
  }

  private void applyDefaultProps( Attributes atts ) throws SAXException {
    // As with paintprops, the whole element is ignored without a known painter.
    if (painter == null) {
      return;
    }
    MinPainter pnt = (MinPainter)painter;

    Color color;

    int len = atts.getLength();
    for (int i=0; i<len; i++) {
      String name = atts.getQName(i);
      // The four properties before the STD_PAINTER check are set on every MinPainter; the rest
      // need a higher painter type.
      if (name.equals("nodecolor")) {
        String val = atts.getValue(i);
        try {
          color = parseColor(val);
          pnt.setNodeColor(color);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "defaultprops", "nodecolor"));
        }
      } else if (name.equals("linkcolor")) {
        String val = atts.getValue(i);
        try {
          color = parseColor(val);
          pnt.setLinkColor(color);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "defaultprops", "linkcolor"));
        }
      } else if (name.equals("textcolor")) {
        String val = atts.getValue(i);
        try {
          color = parseColor(val);
          pnt.setTextColor(color);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "defaultprops", "textcolor"));
        }
      } else if (name.equals("rootnodecolor")) {
        String val = atts.getValue(i);
        try {
          color = parseColor(val);
          pnt.setRootNodeColor(color);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "defaultprops", "rootnodecolor"));
        }
      } else if (painterType >= StfUtils.STD_PAINTER) { 
        if (name.equals("quantitycolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setQuantityColor", new Class[] {Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "defaultprops", "quantitycolor"));
          }
        } else if (name.equals("nodestatuscolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setNodeStatusColor", new Class[] {Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "defaultprops", "nodestatuscolor"));
          }
        } else if (name.equals("cuecolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setCueColor", new Class[] {Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "defaultprops", "cuecolor"));
          }
        } else if (name.equals("cuebackgroundcolor")) {
          String val = atts.getValue(i);
          try {
            color = parseColor(val);
            StfUtils.invokeMethod( painter, "setCueBackgroundColor", new Class[] {Color.class }, 
              new Object[] { color } );
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "defaultprops", "cuebackgroundcolor"));
          }
        } else if (name.equals("usefortinynodecolor")) {
          String val = atts.getValue(i);
          // Only "usestatuscolor", in any case, switches away from the node color.
          int unc = StdPainter.USE_NODE_COLOR;
          if (val.equalsIgnoreCase("usestatuscolor")) {
            unc = StdPainter.USE_STATUS_COLOR;
          }
          StfUtils.invokeMethod( painter, "setUseForTinyNodeColor", new Class[] {int.class }, 
            new Object[] { new Integer(unc) } );
        } else if (painterType >= StfUtils.STD_PAINTER2) {
          if (name.equals("linkstyle")) {
            String val = atts.getValue(i);
            // Unlike link elements, which fall back to LINK_STYLE_DEFAULT, an unrecognised default
            // link style here becomes solid.
            int ls = LinkData.LINK_STYLE_SOLID;
            if (val.equalsIgnoreCase("dotted")) {
              ls = LinkData.LINK_STYLE_DOTTED;
            }
            StfUtils.invokeMethod( painter, "setLinkStyle", new Class[] {int.class }, 
              new Object[] { new Integer(ls) } );
          } else if (name.equals("linkthickness")) {
            String val = atts.getValue(i);
            try {
              int lt = Integer.parseInt(val);
              StfUtils.invokeMethod( painter, "setLinkThickness", new Class[] {int.class }, 
                new Object[] { new Integer(lt) } );
            } catch (NumberFormatException exc) {
              handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                 locator, "defaultprops", "linkthickness"));
            }
          }
        }
      }
    }
  }

  private void applyLayoutProps(Attributes atts) throws SAXException {
    // Layout settings belong to the StarTree itself, so this needs the tree but not a painter.
    if (starTree == null) {
      return;
    }

    int len = atts.getLength();
    for (int i=0; i < len; i++) {
      String name = atts.getQName(i);
      if (name.equals("style")) {
        String val = atts.getValue(i);
        // Values are matched case-sensitively; anything unrecognised gives the radial layout.
        int s = StarTree.RADIAL;
        if (val.equals("right")) {
          s = StarTree.RIGHT;
        } else if (val.equals("left")) {
          s = StarTree.LEFT;
        } else if (val.equals("top")) {
          s = StarTree.TOP;
        } else if (val.equals("bottom")) {
          s = StarTree.BOTTOM;
        } else if (val.equals("custom")) {
          s = StarTree.CLIENT_DEFINED;
        }
        starTree.setLayoutStyle(s);
      } else if (name.equals("fraction")) {
        String val = atts.getValue(i);
        try {
          // Double.valueOf accepts forms such as "0.5" and "5e-1"; a malformed value leaves the
          // earlier fraction in place.
          Double fr = Double.valueOf(val);
          starTree.setLayoutFraction(fr);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "layoutprops", "fraction"));
        }
      } else if (name.equals("orientation")) {
        String val = atts.getValue(i);
        Double ori;
        try {
          ori = Double.valueOf(val);
          starTree.setLayoutOrientation(ori);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "layoutprops", "orientation"));
        }
      } else if (name.equals("stretchfactor")) {
        String val = atts.getValue(i);
        try {
          Double stf = Double.valueOf(val);
          starTree.setStretchFactor(stf);
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "layoutprops", "stretchfactor"));
        }
      } else if (name.equals("clockwise")) {
        String val = atts.getValue(i);
        // Clockwise stays on unless the value is exactly "false".
        boolean clk = true;
        if (val.equals("false")) {
          clk = false;
        }
        starTree.setLayoutClockwise(clk);
      } else if (name.equals("usecustomlinklength")) {
        String val = atts.getValue(i);
        // Custom link lengths are used only when the value is exactly "true".
        boolean ucll = false;
        if (val.equals("true")) {
          ucll = true;
        }
        starTree.setUseCustomLinkLength(ucll);
      } else if (name.equals("graphmode")) {
        String val = atts.getValue(i);
        // Unrecognised values select plain GRAPH_MODE.
        int gm = StarTree.GRAPH_MODE;
        if (val.equals("mainparent")) {
          gm = StarTree.MAIN_PARENT_MODE;
        } else if (val.equals("crosslink")) {
          gm = StarTree.CROSS_LINK_MODE;
        }
        starTree.setGraphMode(gm);
      } else if (name.equals("crosslinkvisibilityradius")) {
        String val = atts.getValue(i);
        try {
          // A bad radius is reported and the tree keeps its earlier radius.
          starTree.setCrossLinkVisibilityRadius(Double.valueOf(val));
        } catch (NumberFormatException exc) {
          handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                             locator, "layoutprops", "crosslinkvisibilityradius"));
        }
      }
    }
  }


  /***********************************************************************
   * Handlers for meta information
  ***********************************************************************/

  private void beginCaption() {
    // Clears text gathered between elements so that only the caption's own text is kept.
    textBuffer = "";
  }
  private void endCaption() {
    // The caption is stored on the painter, not in the document header, so it is lost when there
    // is no painter.
    if (painter != null) {
      ((MinPainter)painter).setCaption(textBuffer);
    }
    // Cleared so the text that follows does not start with the caption.
    textBuffer = "";
  }


  private void beginAuthor() {
    // Same pattern as the caption: the buffer is cleared on open and read on close.
    textBuffer = "";
  }
  private void endAuthor() {
    // An empty author element stores an empty string.
    documentHeader.setAuthor(textBuffer);
    textBuffer = "";
  }


  private void beginBaseContentUrl() {
    textBuffer = "";
  }
  private void endBaseContentUrl() {
    // The URL text is stored as written, without resolving or checking it.
    documentHeader.setBaseContentURL(textBuffer);
    textBuffer = "";
  }


  private void beginBaseImageUrl() {
    textBuffer = "";
  }
  private void endBaseImageUrl() {
    documentHeader.setBaseImageURL(textBuffer);
    textBuffer = "";
  }

  private void beginTitle() {
    textBuffer = "";
  }
  private void endTitle() {
    documentHeader.setTitle(textBuffer);
    textBuffer = "";
  }


  private void beginDate() {
    textBuffer = "";
  }
  private void endDate() {
    // The date text is converted by StfUtils.parseDateTime and its result is stored as is.
    Date date = StfUtils.parseDateTime(textBuffer);
    documentHeader.setDate(date);
    textBuffer = "";
  }


  private void beginDescription() {
    textBuffer = "";
  }
  private void endDescription() {
    documentHeader.setDescription(textBuffer);
    textBuffer = "";
  }


  private void beginVersion() {
    textBuffer = "";
  }
  private void endVersion() {
    // Stored as text; no version number is parsed.
    documentHeader.setVersion(textBuffer);
    textBuffer = "";
  }

  /**
    * 
    * Handlers for fonts
    * 
    * <xs:attribute name="bold" type="booleanValues" use="optional" default="false"/>
    * <xs:attribute name="italic" type="booleanValues" use="optional" default="false"/>
    * <xs:attribute name="size" type="xs:float" use="optional" default="12"/>
    * <xs:attribute name="name" type="xs:string" use="required"/>
    */
  private void parseFont( Attributes atts ) throws SAXException {
    // A font outside captionfont or textfont, or in either without a painter, is ignored.
    if ( !inCaptionFont && !inTextFont ) {
      return;
    }
    
    int len = atts.getLength();
    String name = null;
    // Used when the size attribute is missing or malformed.
    int size = 12;
    int style = Font.PLAIN;
    float nsize = 0;
    String attName=null;
    String attVal=null;
    for (int i = 0; i < len; i++) {
        attName = atts.getQName(i);
        if (attName.equals("name")) {
            name = atts.getValue(i);
        } else if (attName.equals("size")) {
            attVal = atts.getValue(i);
            try {
                nsize = Float.valueOf(attVal).floatValue();
                // The float size is rounded to the int Font needs, e.g. size="10.5" gives 11.
                size = Math.round(nsize);
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                        locator, "font", "size"));
            }
        } else if (attName.equals("bold")) {
            attVal = atts.getValue(i);
            try {
                // Boolean.valueOf treats only a case-insensitive "true" as true; any other value
                // leaves the style unchanged.
                boolean isBold = Boolean.valueOf(attVal).booleanValue();
                if (true == isBold) {
                    // Font.PLAIN is 0, BOLD 1 and ITALIC 2, so bold plus italic adds up to 3, the
                    // combined style.
                    style += Font.BOLD;
                }
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                        locator, "font", "bold"));
            }
        } else if (attName.equals("italic")) {
            attVal = atts.getValue(i);
            try {
                boolean isItalic = Boolean.valueOf(attVal).booleanValue();
                if (true == isItalic) {
                    style += Font.ITALIC;
                }
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                        locator, "font", "italic"));
            }
        }
    }
    // Without a non-empty name no font is built, pendingFont stays null and the end handler leaves
    // the painter's font unchanged; with several font elements the last valid one wins.
    if (null != name && name.length() > 0) {
        pendingFont = new Font(name, style, size);
    }
    }
  private void beginCaptionFont() {
    // Recording is enabled only when there is a painter to receive the font at the end of the
    // block.
    if (painter != null) {
      inCaptionFont = true;
    } else {
      inCaptionFont = false;
    }
    // Reset so that a font from an earlier block is not applied again.
    pendingFont = null;
  }
  private void endCaptionFont() {
    // Applied only when a font element inside the block produced a font.
    if (pendingFont != null) {
      ((MinPainter)painter).setCaptionFont( pendingFont );
    }
    inCaptionFont = false;
  }


  private void beginTextFont() {
    // Same gating as the caption font: no painter, no font recording.
    if (painter != null) {
      inTextFont = true;
    } else {
      inTextFont = false;
    }
    pendingFont = null;
  }
  private void endTextFont() {
    // The text font goes to the painter's main font.
    if (pendingFont!=null) {
        ((MinPainter)painter).setFont(pendingFont);
    }
    inTextFont = false;
  }




  private void beginGlobalProps(){
    // Without a StarTree none of the global properties can be applied, so every start element
    // inside the block is ignored.
    if ( starTree == null ) {
      skipping = true;
    }
  }
  
  private void endGlobalProps(){    
    // Cleared unconditionally when the block ends.
    skipping = false;
  }
  


  /**
   * Returns the object created for node, link, parent and childlink tags, and null for all other
   * tags, for skipped elements or on failure.
   */
  protected Object processStartSTFElement( String tagName, Attributes atts ) throws SAXException {
    Object result = null;
    // While skipping, nothing starts, not even nested node or childlink elements, so no push or
    // depth change happens for them.
    if (skipping) {
     return null;
    }
    if (tagName.equals("node")) {
        result = parseNode(atts);
    } else if (tagName.equals("link")) {
        result = parseLink(atts);
    } else if (tagName.equals("externalnode")) {
        beginExternalNode(atts);
    } else if (tagName.equals("root")) {
        beginRoot();
    } else if (tagName.equals("globalprops")) {
        beginGlobalProps();
    } else if (tagName.equals("paintprops")) {
        applyPaintProps(atts);
    } else if (tagName.equals("defaultprops")) {
        applyDefaultProps(atts);
    } else if (tagName.equals("layoutprops")) {
        applyLayoutProps(atts);
    } else if (tagName.equals("caption")) {
        beginCaption();
    } else if (tagName.equals("author")) {
        beginAuthor();
    } else if (tagName.equals("basecontenturl")) {
        beginBaseContentUrl();
    } else if (tagName.equals("baseimageurl")) {
        beginBaseImageUrl();
    } else if (tagName.equals("date")) {
        beginDate();
    } else if (tagName.equals("description")) {
        beginDescription();
    } else if (tagName.equals("title")) {
        beginTitle();
    } else if (tagName.equals("version")) {
        beginVersion();
    } else if (tagName.equals("parent")) {
        result = parseParent(atts);
    } else if (tagName.equals("childlink")) {
        result = parseChildLink(atts);
    } else if (tagName.equals("captionfont")) {
        beginCaptionFont();
    } else if (tagName.equals("textfont")) {
        beginTextFont();
    } else if (tagName.equals("font")) {
        parseFont( atts );
    // no more elements
    }
    //just ignore other elements
    return result;
    }


  /**
   * End tags are handled even while skipping; each end handler that touches the stack or the depth
   * checks the flag itself or mirrors its begin handler's condition.
   */
  protected void processEndSTFElement(String tagName) throws SAXException {

    if (tagName.equals("node")) {
        endNode();
    } else if (tagName.equals("root")) {
        endRoot();
    } else if (tagName.equals("globalprops")) {
        endGlobalProps();
    } else if (tagName.equals("externalnode")) {
        endExternalNode();
    } else if (tagName.equals("caption")) {
        endCaption();
    } else if (tagName.equals("author")) {
        endAuthor();
    } else if (tagName.equals("basecontenturl")) {
        endBaseContentUrl();
    } else if (tagName.equals("baseimageurl")) {
        endBaseImageUrl();
    } else if (tagName.equals("date")) {
        endDate();
    } else if (tagName.equals("description")) {
        endDescription();
    } else if (tagName.equals("title")) {
        endTitle();
    } else if (tagName.equals("version")) {
        endVersion();
    } else if (tagName.equals("hyperbolictree")) {
        // capturingElement - reset in finishParse.
        finishParse();
    } else if (tagName.equals("startree")) {
        // capturingElement - reset in finishParse.
        finishParse();
    } else if (tagName.equals("parent")) {
        endParent();
    } else if (tagName.equals("childlink")) {
        endChildLink();
    } else if (tagName.equals("captionfont")) {
        endCaptionFont();
    } else if (tagName.equals("textfont")) {
        endTextFont();
    // no more elements
    }

    }

  

  private void beginRoot() {
    // Marks the section where the first node becomes the tree root.
    inRootElement = true;
  }
  private void endRoot() {
    inRootElement = false;
  }

  // <xs:attribute name="text" type="xs:string" use="optional"/>
  // <xs:attribute name="text2" type="xs:string" use="optional"/>
  // <xs:attribute name="tooltiptext" type="xs:string" use="optional"/>
  // <xs:attribute name="contenturl" type="xs:string" use="optional"/>
  // <xs:attribute name="id" type="xs:string" use="required"/>
  // <xs:attribute name="nodecolor" type="xs:string" use="optional"/>
  // <xs:attribute name="statuscolor" type="xs:string" use="optional"/>
  // <xs:attribute name="textcolor" type="xs:string" use="optional"/>
  // <xs:attribute name="quantitycolor" type="xs:string" use="optional"/>
  // <xs:attribute name="icon" type="xs:string" use="optional"/>
  // <xs:attribute name="thumbnail" type="xs:string" use="optional"/>
  // <xs:attribute name="quantity" type="xs:string" use="optional"/>
  // <xs:attribute name="nodeclientdata" type="xs:string" use="optional"/>
  // <xs:attribute name="childcount" type="xs:string" use="optional"/>
  // <xs:attribute name="cuecolor" type="xs:string" use="optional"/>
  // <xs:attribute name="cuebackgroundcolor" type="xs:string" use="optional"/>
  // <xs:attribute name="tinynodecolor" type="xs:string" use="optional"/>
  private Object parseNode( Attributes atts )
              throws SAXException {
    // A node without attributes cannot carry the required id.
    int len = atts.getLength();
    if(len==0) {
        handleError(new STFParseException(STFParseException.ERROR_REQUIRFED_ATTRIBUTE_MISSING,
            null, locator, "node", "id"));
        // The push mirrors endNode's pop condition, so the node stack stays balanced even when the
        // node is rejected.
        if (inRootElement || (childLinkDepth>0)) { treeLoader.pushNode(null); } // for endNode's pop
        return null;
    }
    // The id is required; every other attribute is optional.
    int idIndex = atts.getIndex("id");
    if(idIndex==-1) {
        handleError(new STFParseException(STFParseException.ERROR_REQUIRFED_ATTRIBUTE_MISSING,
            null, locator, "node", "id"));
        if (inRootElement || (childLinkDepth>0)) { treeLoader.pushNode(null); } // for endNode's pop
        return null;
    }

    Color color;
    Object node = null;
    // The id by which the loader registers or looks up the node.
    String nid = atts.getValue(idIndex);

    try {
      // Inside root or a childlink the node is registered and pushed;
      // elsewhere it is only resolved.
      if (inRootElement && (childLinkDepth<=0)) {
        // Example: in root with no open childlink, id "a" becomes the root; under a childlink, id
        // "b" is registered as a child of the stack top; elsewhere the id only looks up an
        // existing node, and nothing is pushed.
        node = treeLoader.registerRoot(nid, stfRoot);
        treeLoader.pushNode(node);
      } else if (childLinkDepth > 0 ) {          
        node = treeLoader.registerCurrent(nid);
        treeLoader.pushNode(node);
      } else {
        node = treeLoader.resolveNode(nid);
      }
    } catch (STFParseException exc) {
        // Rewrap with the location and let handleError decide.
        handleError( new STFParseException(exc.getErrorCode(),
              exc.getMessage(),locator,"node","id",exc.getDataObject()));
        // Pushes null on failure in the same contexts as a successful push, so endNode's pop stays
        // balanced.
        if (inRootElement || (childLinkDepth>0)) { treeLoader.pushNode(null); } // for endNode's pop
    }
    // A rejected or unresolved node gets none of its other attributes applied.
    if (node == null) {
      return null;
    }

    // The attributes below are written into the model's data for the node, whether it was just
    // registered or found by id.
    NodeData nodeData = treeDataModel.getNodeData(node);
    for (int i=0; i<len; i++) {
      // The id was consumed above and is not treated as a property.
      if (i != idIndex) {
        String name = atts.getQName(i);

        if (name.equals("text")) {
            nodeData.setText(atts.getValue(i));
        } else if (name.equals("tooltiptext")) {
            nodeData.setTooltipText(atts.getValue(i));
        } else if (name.equals("contenturl")) {
            nodeData.setContentURL(atts.getValue(i));
        } else if (name.equals("nodecolor")) {
            String val = atts.getValue(i);
            try {
                color = parseColor(val);
                nodeData.setNodeColor(color);
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                locator, "node", "nodecolor"));
            }
        } else if (name.equals("textcolor")) {
            String val = atts.getValue(i);
            try {
                color = parseColor(val);
                nodeData.setTextColor(color);
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                locator, "node", "textcolor"));
            }
        } else if(name.equals("quantitycolor")) {
            String val = atts.getValue(i);
            try {
                color = parseColor(val);
                nodeData.setQuantityColor(color);
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                locator, "node", "quantitycolor"));
            }
        } else if(name.equals("icon")) {
            nodeData.setIconName(atts.getValue(i));
        } else if(name.equals("thumbnail")) {
            nodeData.setThumbnailName(atts.getValue(i));
        } else if(name.equals("quantity")) {
            try {
                // Float parsing accepts forms such as "3", "2.5" or "1e3"; a bad quantity is
                // reported and left unset.
                nodeData.setQuantityValue( new Float( atts.getValue(i) ) );
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                locator, "node", "quantity"));
            }
        } else if(name.equals("text2")) {
          nodeData.setText2(atts.getValue(i));
        } else if(name.equals("nodeclientdata")) {
            nodeData.setNodeClientData(atts.getValue(i));
        } else if(name.equals("childcount")) {
            try {
                int childCount = Integer.parseInt(atts.getValue(i));
                // The count is validated for every node but stored only on MinTreeDataNode data.
                if (nodeData instanceof MinTreeDataNode) { 
                  ((MinTreeDataNode)nodeData).setChildCountEst( childCount );
                }
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                locator, "node", "childcount"));
            }
        } else if(name.equals("statuscolor")) {
            String val = atts.getValue(i);
            try {
                color = parseColor(val);
                nodeData.setStatusColor(color);
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                locator, "node", "statuscolor"));
            }
        } else if (name.equals("cuebackgroundcolor")) {
            String val = atts.getValue(i);
            try {
                color = parseColor(val);
                nodeData.setCueBackgroundColor(color);
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                locator, "node", "cuebackgroundcolor"));
            }
       } else if (name.equals("cuecolor")) {
            String val = atts.getValue(i);
            try {
                color = parseColor(val);
                nodeData.setCueColor(color);
            } catch (NumberFormatException exc) {
                handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                                locator, "node", "cuecolor"));
            }
        } else if (name.equals("tinynodecolor")) {
            String val = atts.getValue(i);
            try {
              color = parseColor(val);
              nodeData.setTinyNodeColor(color);
            } catch (NumberFormatException exc) {
              handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                              locator, "node", "tinynodecolor"));
            }
        } // else it is an extended property, not standard XML STF.
      }
    }
    //
    // Finally handle externalnode properties.   
    //
    if (inExternalNode && (externalNodeAttributes != null) ) {
      applySurrogate(node);
    } 
    return node;
  }

  private void endNode() {
    // The same condition under which parseNode pushed, so every push gets exactly one pop.
    if (inRootElement || (childLinkDepth>0)) { //parse tree depth check
      treeLoader.popNode();
    }
  }

  // <xs:attribute name="linkcolor" type="xs:string" use="optional"/>
  // <xs:attribute name="linkstyle" type="xs:string" use="optional"/>
  // <xs:attribute name="linkthickness" type="xs:string" use="optional"/>
  // <xs:attribute name="parentref" type="xs:string" use="required"/>
  // <xs:attribute name="childref" type="xs:string" use="required"/>
  // <xs:attribute name="ismainparentlink" type="xs:string" use="optional"/>
  // <xs:attribute name="linklength" type="xs:string" use="optional"/>
  // <xs:attribute name="linkclientdata" type="xs:string" use="optional"/>
  private Link parseLink( Attributes parsedAtts )
              throws SAXException {
    Link link=null;
    int len = parsedAtts.getLength();
    // With no attributes, parentref is reported as the missing one.
    if(len==0) {
        handleError(new STFParseException(STFParseException.ERROR_REQUIRFED_ATTRIBUTE_MISSING,
            null, locator, "link", "parentref"));
        return null;
    }

    // A mutable copy, so attribute names can be blanked without changing the parser's attributes.
    AttributesImpl atts = new AttributesImpl( parsedAtts );
    
    int parentRefIndex = atts.getIndex("parentref");
    if(parentRefIndex==-1) {
        handleError(new STFParseException(STFParseException.ERROR_REQUIRFED_ATTRIBUTE_MISSING,
            null, locator, "link", "parentref"));
        return null;
    }
    int childRefIndex = atts.getIndex("childref");
    if(childRefIndex==-1) {
        handleError(new STFParseException(STFParseException.ERROR_REQUIRFED_ATTRIBUTE_MISSING,
            null, locator, "link", "childref"));
        return null;
    }

    String childref = atts.getValue(childRefIndex);
    String parentref = atts.getValue(parentRefIndex);

    boolean ismainparentlink=false;
    int mainParentIndex = atts.getIndex("ismainparentlink");
    if(mainParentIndex != -1) {
        String val = atts.getValue(mainParentIndex);
        // Only the exact string "true" marks the main parent link.
        ismainparentlink = val.equals("true") ? true : false;
    }

    // Hide the refs from applyLinkAttributes.
    atts.setQName(parentRefIndex, null);
    // applyLinkAttributes skips null names, so the refs are not treated as link properties.
    atts.setQName(childRefIndex, null);

    try {
        // The loader connects the nodes found under the two refs; a failure is reported and no
        // link attributes are applied.
        link = treeLoader.createLink(parentref,childref,ismainparentlink );
    } catch (STFParseException exc) {
      // Rewrap with the location and let handleError decide.
      handleError( new STFParseException(exc.getErrorCode(),
            exc.getMessage(),locator,"link","parentref",exc.getDataObject()));
    }
    if (link == null) {
      return null;
    }

    // Styling is applied only to a link that was actually created.
    applyLinkAttributes(link.getLinkData(), atts);
    return link;
  }


  // <xs:attribute name="text" type="xs:string" use="optional"/>
  // <xs:attribute name="text2" type="xs:string" use="optional"/>
  // <xs:attribute name="tooltiptext" type="xs:string" use="optional"/>
  // <xs:attribute name="nodecolor" type="xs:string" use="optional"/>
  // <xs:attribute name="statuscolor" type="xs:string" use="optional"/>
  // <xs:attribute name="textcolor" type="xs:string" use="optional"/>
  // <xs:attribute name="quantitycolor" type="xs:string" use="optional"/>
  // <xs:attribute name="icon" type="xs:string" use="optional"/>
  // <xs:attribute name="thumbnail" type="xs:string" use="optional"/>
  // <xs:attribute name="quantity" type="xs:string" use="optional"/>
  // <xs:attribute name="contenturl" type="xs:string" use="optional"/>
  // <xs:attribute name="nodeclientdata" type="xs:string" use="optional"/>
  private void beginExternalNode(Attributes atts) {
    // Surrogate data is applied only for a model whose node data is NodeData2; the attributes are
    // stored either way.
    if ((treeDataModel != null) && (plainNodeData==false)) {
      inExternalNode = true;
    } 
    externalNodeAttributes = atts; 
  }


  private void applySurrogate(Object node) {
    int len = externalNodeAttributes.getLength();
    // With no attributes, the surrogate is not actuated, has no href and uses embed display.
    boolean actuate = false;
    String attName = null;
    String href = null;
    int show = StdTreeDataNode.SHOW_EMBED;

    for (int i = 0; i < len; i++) {
      attName = externalNodeAttributes.getQName(i);
      // Names can be null in attribute lists whose names were blanked, so they are skipped.
      if (attName != null) {
        if (attName.equals("href")) {
          href = externalNodeAttributes.getValue(i);
        } else if (attName.equals("actuate")) {
          String val = externalNodeAttributes.getValue(i);
          // "onload" and "auto", in any case, both turn actuation on; any other value leaves it
          // off.
          if (val.equalsIgnoreCase("onload") ||
              val.equalsIgnoreCase("auto") ) {
            actuate = true;
          }
        } else if (attName.equals("show")) {
          String val = externalNodeAttributes.getValue(i);
          // Only "new" and "replace" change how the surrogate is shown.
          if (val.equalsIgnoreCase("new")) {
            show = StdTreeDataNode.SHOW_NEW;
          } else if (val.equalsIgnoreCase("replace")) {
            show = StdTreeDataNode.SHOW_REPLACE;
          }
        }
      }
    }
    // The cast relies on the NodeData2 check in initializeTree that gates inExternalNode.
    NodeData2 nd = (NodeData2)treeDataModel.getNodeData(node);
    nd.setSurrogateData(show,actuate,href);
  }

  private void endExternalNode() {
    // Cleared so nodes after the externalnode element get no surrogate data.
    externalNodeAttributes = null;
    inExternalNode = false;

  }

  // <xs:attribute name="noderef" type="xs:string" use="required"/>
  private Object parseParent(Attributes atts) throws SAXException {
    int len = atts.getLength();
    // An empty attribute list also fails the noderef lookup below, so the method then returns
    // null.
    if (len == 0) {
        handleError(new STFParseException(STFParseException.ERROR_REQUIRFED_ATTRIBUTE_MISSING, null, locator, "parent", "noderef"));
    }
    Object parent = null;
    int nodeRefIndex = atts.getIndex("noderef");
    if (nodeRefIndex == -1) {
        // ERROR: Missing noderef attribute for parent
        handleError(new STFParseException(STFParseException.ERROR_REQUIRFED_ATTRIBUTE_MISSING, null, locator, "parent", "noderef"));
        return null;
    }
    String parentref = atts.getValue(nodeRefIndex);
    try {
        // On success endParent later pops once for this parent, which the loader has entered.
        parent = treeLoader.enterNode(parentref);
    } catch (STFParseException exc) {
        // Rewrap with the location and let handleError decide.
        handleError(new STFParseException(exc.getErrorCode(), exc.getMessage(), locator, "parent", "noderef",
                exc.getDataObject()));
    }

    // An unresolved parent makes every element inside it be skipped until endParent.
    if (parent == null) {
        skipping = true;
    }

    return parent;
  }

  
  // <xs:attribute name="ismainparentlink" type="booleanValues" use="optional"  default="false"/>
  /**
    * Links the node on top of the stack to a new child and returns the link.
    */
  private Link parseChildLink(Attributes atts) throws SAXException {
    Link link=null;

    boolean ismainparentlink=false;
    // Only the optional main-parent flag is read here; the parent is the top of the node stack.
    int mainParentIndex = atts.getIndex("ismainparentlink");
    if(mainParentIndex != -1) {
        String val = atts.getValue(mainParentIndex);
        ismainparentlink = val.equals("true") ? true : false;
    }

    try {
      //parentref - match the last item, that is the parent, on the stack.
      link = treeLoader.linkToParent(ismainparentlink);
    } catch (STFParseException exc) {
        // Rewrap with the location and let handleError decide.
        handleError(new STFParseException(exc.getErrorCode(),exc.getMessage(),
                locator,"childlink",null, exc.getDataObject()));
    }
    // A failed link gets no styling, but the depth is still raised so the nested nodes follow the
    // childlink rules.
    if (link != null) {
      applyLinkAttributes(link.getLinkData(), atts);
    }
    // While childLinkDepth is positive, nodes are registered as children of the stack top and
    // pushed. endChildLink undoes the increment. Without an enclosing node the link fails, and
    // the nodes inside are pushed as null and not registered.
    childLinkDepth++;
    // Null when no link could be made to the stack top.
    return link;
  }

  private void endChildLink() {
    // A childlink skipped with its parent was never counted.
    if (!skipping) {
      // Balances the increment in parseChildLink; skipped childlinks were never counted.
      childLinkDepth--;
    }
  }

  private void endParent() {
    // No pop for a skipped parent, since it was never entered.
    if (!skipping) {
        treeLoader.popNode();
    }
    // Ends the skip a failed parent started, and leaves the flag clear for a successful one.
    skipping = false;
  }


  // <xs:attribute name="linkcolor" type="xs:string" use="optional"/>
  // <xs:attribute name="linkstyle" type="xs:string" use="optional"/>
  // <xs:attribute name="linkthickness" type="xs:string" use="optional"/>
  // <xs:attribute name="linklength" type="xs:string" use="optional"/>
  // <xs:attribute name="linkclientdata" type="xs:string" use="optional"/>
  private void applyLinkAttributes( LinkData ld, Attributes atts )
          throws SAXException {
    String name = null;
    int len = atts.getLength();
    for ( int i = 0; i < len; i++){
      name = atts.getQName(i);      
      // Names blanked by parseLink land here and are passed over.
      if ( name == null ) {
        continue;
      }
    
      if (name.equals("linkcolor")) {
          try {
            Color color = parseColor(atts.getValue(i));
            ld.setLinkColor(color);
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "link", "linkcolor"));
          }
      } else if (name.equals("linkstyle")) {
          String val = atts.getValue(i);
          // Matched case-insensitively; any other value keeps the model's default style.
          int linkstyle = LinkData.LINK_STYLE_DEFAULT;
          if (val.equalsIgnoreCase("dotted")) {
              linkstyle = LinkData.LINK_STYLE_DOTTED;
          } else if (val.equalsIgnoreCase("solid")) {
              linkstyle = LinkData.LINK_STYLE_SOLID;
          }
          ld.setLinkStyle(linkstyle);              
      } else if (name.equals("linkthickness")) {
          String val = atts.getValue(i);
          int thickness = LinkData.LINK_THICKNESS_DEFAULT;
          try {
            // A bad value is reported and the default is still applied, e.g. linkthickness="thick"
            // sets LINK_THICKNESS_DEFAULT.
            thickness = Integer.parseInt(val);
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "link", "linkthickness"));
          }
          ld.setLinkThickness(thickness);
       } else if (name.equals("linklength")) {
          String val = atts.getValue(i);
          double length = LinkData.LINK_LENGTH_DEFAULT;
          try {
            // A bad length is reported and LINK_LENGTH_DEFAULT is still applied.
            length = Double.valueOf(val).doubleValue();
          } catch (NumberFormatException exc) {
            handleError(new STFParseException(STFParseException.ERROR_INVALID_ATTRIBUTE_VALUE, exc.getMessage(),
                               locator, "link", "linklength"));
          }
          ld.setLinkLength(length);
       } else if (name.equals("linkclientdata")) {
          String val = atts.getValue(i);
          // The client data is stored as the raw attribute text.
          ld.setLinkClientData(val);
       }
    }

  }



  // Reads from cache or creates the color  
  private Color parseColor(String colorAsString ) {
    // The cache key is the exact text, so "#FF0000" and "#ff0000" are cached separately even
    // though they decode to the same color.
    Color result = (Color) colorCache.get(colorAsString);
    if (result == null) {
      // Color.decode accepts forms such as "#ff0000", "0xff0000" and "16711680"; a bad value
      // throws NumberFormatException before anything is cached.
      result = Color.decode(colorAsString);
      colorCache.put(colorAsString, result);
    }

    return result;
  }  
  

  // Resets tree and painter properties before loading new ones.
  private void resetProperties(){
      // Called only from setStarTree, with starTree non-null, not at each startDocument, so
      // settings from one parse stay until a tree is attached again.
      starTree.resetProperties();
      if (painter != null) {
        ((MinPainter)painter).resetProperties();
      }
  }
    
}
