package com.taltarix.st.io.stf;

import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;
import com.taltarix.st.io.DocumentHeader;

import java.io.IOException;
import java.util.Enumeration;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLFilter;
import org.xml.sax.XMLReader;

/**
 * XMLFilter that puts a StfFilterHandler between the parent reader and the application's handlers.
 * The handler builds a StarTree or a TreeDataModel from the STF events.
 */
public class STFFilter implements XMLFilter {
    private XMLReader parent = null;
    private EntityResolver entityResolver = null;
    private DTDHandler dtdHandler = null;
    private ContentHandler contentHandler = null;
    private ErrorHandler errorHandler = null;
    private StfFilterHandler treeBuilder = null;
    private StarTree  starTree = null;
    private boolean usingStarTree = false;
    private boolean preserveNodeIds = false;
    private boolean streamingData = false;
    private DocumentHeader stfHeader = null;
    private TreeDataModel treeDataModel = null;
    private TreeDataNode stfRoot = null;

    public STFFilter() {
    }
    
    /**
     * Throws NullPointerException at once if p is null.
     */
    public STFFilter(XMLReader p) {
	setParent(p);
    }
    
    /**
      * Set the parent reader.
      * This is the {@link org.xml.sax.XMLReader XMLReader} from
      * which this filter will obtain its events and to which it will pass its
      * configuration requests.  The parent may itself be another filter.
      * <p>If there is no parent reader set, any attempt to parse
      * or to set or get a feature or property will fail.</p>
      * @param p The parent XML reader.
      * @exception java.lang.NullPointerException If the parent is null.
      */
    public void setParent(XMLReader p) {
	if (p == null)
	    throw new NullPointerException("Null parent");
	parent = p;
    }

    /**
      * Get the parent reader.
      * <p>This method allows the application to query the parent
      * reader (which may be another filter).  It is generally a
      * bad idea to perform any operations on the parent reader
      * directly: they should all pass through this filter.</p>
      * @return The parent filter, or null if none has been set.
      * @see #setParent
      */
    public XMLReader getParent() {
	return parent;
    }

    ////////////////////////////////////////////////////////////////////
    // Implementation of org.xml.sax.XMLReader.
    ////////////////////////////////////////////////////////////////////
    public void setFeature(String name, boolean value)
	throws SAXNotRecognizedException, SAXNotSupportedException{
	// Without a parent every feature and property is reported as unrecognized rather than stored
	// locally.
	if (parent != null)
	    parent.setFeature(name, value);
	else
	    throw new SAXNotRecognizedException("Feature: " + name);
    }

    /**
      * Look up the value of a feature.
      * <p>The feature name is any fully-qualified URI.  It is
      * possible for an XMLReader to recognize a feature name but
      * temporarily be unable to return its value.</p>
      * <p>XMLFilter implmentations should
      * respond to all SAX2 core features.  Filters should also
      * respond appropriately to feature names that control parser
      * behavior, such as those whose names begin with
      * http://xml.org/sax/features/.</p>
      * @param name The feature name, as a complete URI.
      * @return The current value of the feature (true or false).
      * @exception org.xml.sax.SAXNotRecognizedException If the feature
      *            value can't be assigned or retrieved from the parent.
      * @exception org.xml.sax.SAXNotSupportedException When the
      *            XMLReader recognizes the feature name but 
      *            cannot set the requested value.
      * @see #setFeature
      */
    public boolean getFeature(String name)
	throws SAXNotRecognizedException, SAXNotSupportedException{
	if (parent != null)
	    return parent.getFeature(name);
	else
	    throw new SAXNotRecognizedException("Feature: " + name);
    }

    /**
      * Set the value of a property.
      * <p>The property name is any fully-qualified URI.  It is
      * possible for an XMLReader to recognize a property name but
      * temporarily be unable to set its value.</p>
      * <p>XMLFilter implementations should
      * respond to all SAX2 core property names.  Filters should also
      * respond properly to property names letting applications control
      * a parser: for example, those whose names begin with
      * http://xml.org/sax/properties/. </p>
      * @param name The property name, as a complete URI.
      * @param value The property value.
      * @exception org.xml.sax.SAXNotRecognizedException If the property
      *            value can't be assigned or retrieved.
      * @exception org.xml.sax.SAXNotSupportedException When the
      *            XMLReader recognizes the property name but 
      *            cannot set the requested value.
      */
    public void setProperty(String name, Object value)
	throws SAXNotRecognizedException, SAXNotSupportedException {
	if (parent != null)
	    parent.setProperty(name, value);
	else
	    throw new SAXNotRecognizedException("Property: " + name);
    }

    /**
      * Look up the value of a property.
      * <p>The property name is any fully-qualified URI.  It is
      * possible for an XMLReader to recognize a property name but
      * temporarily be unable to return its value.</p>
      * <p>XMLFilter implmentations should
      * respond to all SAX2 core properties.  Filters should also
      * respond appropriately to property names letting applications
      * control XMLReaders, such as those whose names begin with
      * http://xml.org/sax/features/.</p>
      * @param name The property name, as a complete URI.
      * @return The current value of the property.
      * @exception org.xml.sax.SAXNotRecognizedException If the property
      *            value can't be assigned or retrieved from the parent.
      * @exception org.xml.sax.SAXNotSupportedException When the
      *            XMLReader recognizes the property name but 
      *            cannot set the requested value.
      * @see #setProperty
      */
    public Object getProperty(String name)
	throws SAXNotRecognizedException, SAXNotSupportedException {
	if (parent != null)
	    return parent.getProperty(name);
	else
	    throw new SAXNotRecognizedException("Property: " + name);
    }

    /**
      * Set the entity resolver.
      * @param resolver The new entity resolver.  This must not be null.
      * @exception java.lang.NullPointerException When if the argument
      *		is null.
      */
    public void setEntityResolver(EntityResolver resolver) {
	if (resolver == null)
	    throw new NullPointerException("Null entity resolver");
	entityResolver = resolver;
    }

    public EntityResolver getEntityResolver() {
	return entityResolver;
    }
    
    public void setDTDHandler(DTDHandler dtdHandler) {
	if (dtdHandler == null)
	    throw new NullPointerException("Null DTD handler");
	this.dtdHandler = dtdHandler;
    }

    public DTDHandler getDTDHandler() {
	return dtdHandler;
    }
    
    public void setContentHandler(ContentHandler handler) {
	if (handler == null)
	    throw new NullPointerException("Null content handler");
	this.contentHandler = handler;
    }

    public ContentHandler getContentHandler() {
	return contentHandler;
    }
    
    public void setErrorHandler(ErrorHandler handler) {
	if (handler == null)
	    throw new NullPointerException("Null error handler");
	errorHandler = handler;
    }
    
    public ErrorHandler getErrorHandler() {
	return errorHandler;
    }
    
    public void parse(InputSource inputSource)
	throws SAXException, IOException {
	// prepare pipeline
	prepareParse();
	// prepareParse makes treeBuilder the parent's content and error handler. If parent.parse
	// throws, collectResults is skipped, so the header and model from an earlier parse stay in
	// place.
	parent.parse(inputSource);
	collectResults();
    }

    public void parse(String systemId) throws SAXException, IOException {
	InputSource source = new InputSource(systemId);
	parse(source);
    }

    /* 
      * STF API extensions
      */
    
    // Specifies StarTree to be used.
    // Setting the starTree turns off TreeDataModel.
    public void setStarTree(StarTree st) {
	// StarTree and TreeDataModel exclude each other. Whichever setter ran last picks the target
	// for the next parse.
	starTree = st;
	treeDataModel = null;
	usingStarTree = true;
    }
    
    public StarTree getStarTree() {
	return starTree;
    }

    public DocumentHeader getSTFHeader() {
	return stfHeader;
    }
    
    /* 
      * Sets or resets whether we want to process the data as incoming
      * instead of storing it in the tree. Default is false.
      */
    public void setStreamingData(boolean s) {
	// Like the other options, this is copied into the handler only when a parse starts. Changing
	// it mid-parse has no effect on that parse.
	streamingData = s;
    }
    
    public boolean isStreamingData() {
	return streamingData;
    }
    
    /*
      * Controls whether the elements in the STF file will maintain their
      * original id value.
      */
    public void setPreserveNodeIds(boolean preserveIds) {
	preserveNodeIds = preserveIds;
    }
    
    public boolean isPreserveNodeIds() {
	return preserveNodeIds;
    }

    /**
     * Handed to the handler at the start of each later parse.
     */
    public void setSTFRoot(TreeDataNode newNode) {
	stfRoot = newNode;
    }
        
    public TreeDataNode getSTFRoot(TreeDataNode newNode) {
	return stfRoot;
    }
    
    // Use TreeDataModel
    public TreeDataModel getTreeDataModel() {
	return treeDataModel;
    }

    // use TreeDataModel
    public void setTreeDataModel(TreeDataModel model) {
	// Clears any StarTree; a null model here still switches off StarTree mode.
	treeDataModel = model;
	starTree = null;
	usingStarTree = false;
    }
    
    // get the default object (Star Tree or TreeData Model)
    public Object getObject() {
	// Null until the first parse has been prepared.
	if (treeBuilder != null) {
	    return treeBuilder.getObject();
	}
	else {
	    return null;
	}
    }
    
    // Returns the ancestor STF elements from the tree builder,
    // or null if no parse has been prepared yet.
    public Enumeration getAncestorSTFElements() {
	if (treeBuilder != null) {
	    return treeBuilder.getAncestorSTFElements();
	}
	else {
	    return null;
	}
    }
    
    private void prepareParse() {
	// A parent is required before parsing. The resolver and DTD handler are forwarded only when
	// set; otherwise the parent keeps its own.
	if (parent == null)
	    throw new NullPointerException("No parent for filter");
	if (entityResolver != null)
	    parent.setEntityResolver(entityResolver);
	if(dtdHandler != null)
	    parent.setDTDHandler(dtdHandler);
	
	// Stays false if the parent does not recognize or support the namespaces feature.
	boolean namespaces = false;
	try {
	    // check whether the parent reports namespace events
	    namespaces = parent.getFeature("http://xml.org/sax/features/namespaces");
	}
	catch (SAXNotSupportedException ex) {
	}
	catch (SAXNotRecognizedException ex) {
	}
	// reset our handlers. We reset the handlers since STF filter can be used 
	// repeatedly.
	treeBuilder = new StfFilterHandler(contentHandler, errorHandler, namespaces);

	// A new handler is built for every parse so no state carries over from the previous document.
	// The options below are copied into it now.
	treeBuilder.setSTFRoot(stfRoot);
	// Chosen by whichever of setStarTree or setTreeDataModel ran last.
	if (usingStarTree) {	   
	    treeBuilder.setStarTree(starTree);
	}
	else {
	    treeBuilder.setTreeDataModel(treeDataModel);
	}
	treeBuilder.setPreserveNodeIds(preserveNodeIds);
	treeBuilder.setStreamingData(streamingData);
	
	// The application's content and error handlers are not given to the parent. They reach the
	// document only through treeBuilder.
	parent.setContentHandler(treeBuilder);
	parent.setErrorHandler(treeBuilder);
    }

    private void collectResults() {
	stfHeader = treeBuilder.getDocumentHeader();
	// Replaces the stored model with the builder's result. usingStarTree is left as it was, so the
	// next parse keeps the same mode.
	treeDataModel = treeBuilder.getTreeDataModel();
    }
}
