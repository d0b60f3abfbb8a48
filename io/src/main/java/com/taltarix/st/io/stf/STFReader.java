package com.taltarix.st.io.stf;

import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.io.DocumentHeader;
import com.taltarix.st.io.STReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
* This <code>STFReader</code> object can be used to read STF (StarTree file format) files
* and create a StarTree compatible tree structure.
*/
public class STFReader implements STReader, Serializable
{
	/**
	 * Fixed so that serialized readers stay compatible. Only the three option fields are
	 * serialized; the transient parser, header and log writer come back as null.
	 */
	private static final long serialVersionUID = 3404238250025023762L;
	
	/**
	 * Loaded by name only when no parser has been set, so this class must be on the class path
	 * only in that case.
	 */
	private static final String PARSER_CLASS_NAME="org.apache.xerces.parsers.SAXParser";

	/**
	 * Indicates, if node IDs should be preserved or not. If the value is false, 
	 * IDs mentioned in the STF file are not preserved and the corresponding nodes will be 
	 * added to the tree at the appropriate place based on the parent child relationship.
	 * Else it logs warning or throw error based on the seveirity level. If the value is 
	 * false and if the nodes are not added at the appropriate place due to errors in 
	 * STF, those nodes will not appear in the tree.<br>
	 * Default value is false ie nodes IDs will be not be preserved.
	 */
	private boolean preserveNodeIds = false;

	/**
	 * Property for specifying the parser should assume that full STF is not available. When true,
	 * the parser gives more hints to the content handler about incomplete information. False by default.
	 */
	private boolean streamingData = false;

	/**
	 * A flag indicating the level of severity for warnings while parsing a STF file. There are 3 possible values 
	 * for the severity level. They are,
	 * <ul>
	 * <li> SEVERITY_LEVEL_WARNING, in this mode all warnings are treated as warnings and execution continues.
	 * <li> SEVERITY_LEVEL_CRITICAL, in this mode except for some fatal warnings all others are treated as 
	 * warnings and execution continues.
	 * <li> SEVERITY_LEVEL_FATAL, in this mode all warnings are treated as as fatal and parsing will be terminated.
	 * </ul>
	 * Default value is SEVERITY_LEVEL_CRITICAL
	 *
	 */
	private int severityLevel = SEVERITY_LEVEL_CRITICAL;

	/**
	 * Transient, so a deserialized reader builds the default parser again on its next read.
	 */
	private transient XMLReader xmlParser = null;

	/**
	 * Assigned only after a parse returns normally. A failed read leaves the header from the
	 * previous read in place, or null if there was none.
	 */
	private transient DocumentHeader documentHeader = null;

	/**
	 * Handed to the content handler created for each read, so a change takes effect on the next
	 * read.
	 */
	private transient PrintWriter logWriter = null;

	/**
	 * Constant for specifying that all warnings are treated as warnings and execution continues.
	 */
	public static final int SEVERITY_LEVEL_WARNING = 0;

	/**
	 * Constant for specifying the level with warnings treated critically. Except for some
	 * fatal warnings all others are treated as warnings and execution continues.
	 */
	public static final int SEVERITY_LEVEL_CRITICAL = 1;

	/**
	 * Constant for specifying that all warnings are to be treated as fatal and parsing will
	 * be terminated.
	 */
	public static final int SEVERITY_LEVEL_FATAL = 2;

	/****************************
	// PUBLIC METHODS
	****************************/
	
    /**
     * Get the <code>STF</code>(StarTree File Format)file's document header.
     *
     * @return The <code>DocumentHeader</code> for the <code>STF</code> that this <code>STFReader</code>
     * has read. Returns null if is the <code>STF</code> has not been read yet or if the <code>read</code>
     * operation failed before the header could be parsed.
     * @see DocumentHeader
     */
    public DocumentHeader getDocumentHeader()
    {
	// Reflects the most recent read that completed; each new read overwrites it.
	return documentHeader;
    }

	/**
	 * 
	 * setseverityLevel sets the level of severity for warnings while parsing a STF file. There are 3 possible values 
	 * for the severity level. They are,
	 * <ul>
	 * <li> SEVERITY_LEVEL_WARNING, in this mode all warnings are treated as warnings and execution continues.
	 * <li> SEVERITY_LEVEL_CRITICAL, in this mode except for some fatal warnings all others are treated as 
	 * warnings and execution continues.
	 * <li> SEVERITY_LEVEL_FATAL, in this mode all warnings are treated as fatal and parsing will be terminated.
	 * </ul>
	 * @param severityLevel Severity to be used, default Severity is SEVERITY_LEVEL_CRITICAL
	 *
	 */
	public void setSeverityLevel( int severityLevel )
	{
		// The value is not range checked; it is passed unchanged to the content handler of the
		// next read.
		this.severityLevel = severityLevel;
	}	

	/**
	 * 
	 * getseverityLevel returns the severity level used while parsing a STF file. 
	 * @returns int severity - the severity value that is currently being used in the STFReader.
	 *
	 */
	public int getSeverityLevel()
	{
		return severityLevel;
	}

	/**
	* return the log writer for display warning messages.
	*
	*/
	public PrintWriter getLogWriter()
	{
		return logWriter;
	}

	/**
	* invoke this method to set a log writer so that the warning messages can be displayed.
	* @param logWriter the Print Writer that should receive log output.
	*/
	public void setLogWriter( PrintWriter logWriter )
	{
		this.logWriter = logWriter;
	}

	/**
	 * Copied into the content handler at the start of each read.
	 */
	public void setStreamingData(boolean streamingData)
	{
		this.streamingData = streamingData;
	}

	public boolean isStreamingData()
	{
		return this.streamingData;
	}

	/**
	 * Allows the IDs mentioned in the STF to be conserved based on the severity level 
	 * in contrast to the default STFReader behavior of generating new IDs as per 
	 * StarTree's convention. By by Default node ids will not be preserved. Set the value 
	 * of preserveNodesId to false to resolve ID conflicts automatically.
	 * Note that if the STF has some errors this can cause some nodes to be moved or not 
	 * added to the tree so that STF creates a valid tree with no conflicting IDs.<br> 
	 * Default value is false ie node Ids will not be preserved.
	 */
	public void setPreserveNodeIds( boolean preserveNodeIds )
	{
		// Copied into the content handler at the start of each read, so a change does not affect a
		// read already in progress.
		this.preserveNodeIds = preserveNodeIds;
	}

	/**
	 *	Returns if nodes IDs will be preserved or not. If it returns true,  
	 * IDs mentioned in the STF file will be preserved.	
	 */
	public boolean isPreserveNodeIds()
	{
		return this.preserveNodeIds;
	}

	/**
	 * Sets the SAX XMLReader to be used for parsing the STF. If this is not set 
	 * an internal parser (default org.apache.xerces.parsers.SAXParser) will 
	 * be used to parse the STF.
	 *  
	 */
	public void setXMLParser( XMLReader xmlParser )
	{
		// Null is rejected, so once a parser is set there is no way back to the default parser on
		// this instance.
		if( xmlParser == null )
		{
			throw new NullPointerException( );
		}
		// A parser set here is used as given. The external-entity features are turned off only on
		// the default parser that parseSource creates. The same instance is reused for every read.
		this.xmlParser = xmlParser;
	}

	/**
	 * Returns the SAX XMLReader used for parsing the STF. If this is not set 
	 * or null, an internal parser (default org.apache.xerces.parsers.SAXParser) will 
	 * be used to parse the STF.
	 *  
	 */
	public XMLReader getXMLParser()
	{
		return xmlParser;
	}	
	
	/****************************
	// IMPLEMENTED INTERFACES
	****************************/
	
    /**
     * Read the STF file from a filename and return a tree graph description, of type
     * StarTree or one of its subclasses, based on information from that file.
     * If the stfRoot argument is non-null, then it is taken as the root of the tree,
     * being a representation of a starting point within the referenced STF.
     *
     * @param stfUrl A string specifying the URL of the STF file that is to be read.
     * @param starTree A StarTree object that should be used to construct the tree.
     * @param stfRoot An object from the STF that is to act as the root of the extracted tree.
     * If this is null, then the actual root from the STF is used as the root of this tree.
     *
     * @return The TreeDataModel object (such as a StarTree or HyperbolicTree) that has
     * been created as a result of parsing the STF file.
     * @exception IOException The exception is thrown either if a problem occurs reading
     * from the input stream or if any structural problems with the STF are found that
     * make it impossible to construct a valid tree.
     * @see DocumentHeader
     */
    public TreeDataModel read(String stfUrl, StarTree starTree, Object stfRoot) throws IOException
    {
	// InputSource treats the string as a system ID, so the parser itself opens the resource.
	return readSTF(new InputSource(stfUrl), starTree, stfRoot);
    }

    /**
     * Read the STF file from an URL and return a tree graph description, of type
     * StarTree or one of its subclasses, based on information from that file.
     * If the stfRoot argument is non-null, then it is taken as the root of the tree,
     * being a representation of a starting point within the referenced STF.
     *
     * @param stfUrl The URL of the STF file that is to be read.
     * @param starTree A StarTree object that should be used to construct the tree.
     * @param stfRoot An object from the STF that is to act as the root of the extracted tree.
     * If this is null, then the actual root from the STF is used as the root of this tree.
     *
     * @return The TreeDataModel object (such as a StarTree or HyperbolicTree) that has
     * been created as a result of parsing the STF file.
     * @exception IOException The exception is thrown either if a problem occurs reading
     * from the input stream or if any structural problems with the STF are found that
     * make it impossible to construct a valid tree.
     */
    public TreeDataModel read(URL stfUrl, StarTree starTree, Object stfRoot) throws IOException
    {
		// This overload opens the stream itself, so it closes the stream once parsing returns or fails.
		InputStream in = stfUrl.openStream( );
		try
		{
			return readSTF( new InputSource(in), starTree, stfRoot );
		}
		finally
		{
			in.close( );
		}
    }

    /**
     * Read the STF file from a Reader and return a tree graph description, of type
     * StarTree or one of its subclasses, based on information from that file.
     * If the stfRoot argument is non-null, then it is taken as the root of the tree,
     * being a representation of a starting point within the referenced STF.
     *
     * @param stfReader A Reader for the STF file that is to be read.
     * @param starTree A StarTree object that should be used to construct the tree.
     * @param stfRoot An object from the STF that is to act as the root of the extracted tree.
     * If this is null, then the actual root from the STF is used as the root of this tree.
     *
     * @return The TreeDataModel object (such as a StarTree or HyperbolicTree) that has
     * been created as a result of parsing the STF file.
     * @exception IOException The exception is thrown either if a problem occurs reading
     * from the input stream or if any structural problems with the STF are found that
     * make it impossible to construct a valid tree.
     */
    public TreeDataModel read(Reader stfReader, StarTree starTree, Object rootNode) throws IOException
    {
	return readSTF(new InputSource(stfReader), starTree, rootNode);
    }

    /**
     * Read the STF file from an InputStream and return a tree graph description, of type
     * StarTree or one of its subclasses, based on information from that file.
     * If the stfRoot argument is non-null, then it is taken as the root of the tree,
     * being a representation of a starting point within the referenced STF.
     *
     * @param stfStream An InputStream for the STF file that is to be read.
     * @param starTree A StarTree object that should be used to construct the tree.
     * @param stfRoot An object from the STF that is to act as the root of the extracted tree.
     * If this is null, then the actual root from the STF is used as the root of this tree.
     *
     * @return The TreeDataModel object (such as a StarTree or HyperbolicTree) that has
     * been created as a result of parsing the STF file.
     * @exception IOException The exception is thrown either if a problem occurs reading
     * from the input stream or if any structural problems with the STF are found that
     * make it impossible to construct a valid tree.
     */
    public TreeDataModel read(InputStream stfStream, StarTree starTree, Object rootNode) throws IOException
    {
		return readSTF(new InputSource(stfStream), starTree, rootNode);
    }

	/**
     * Read the STF file from a filename and return a tree graph description, of type
     * StarTree or one of its subclasses, based on information from that file.
     * If the stfRoot argument is non-null, then it is taken as the root of the tree,
     * being a representation of a starting point within the referenced STF.
     *
     * @param stfUrl A string specifying the URL of the STF file that is to be read.
     * @param treeModel A tree data model object that is to be populated with the tree 
	 * information.
     * @param stfRoot An object from the STF that is to act as the root of the extracted tree.
     * If this is null, then the actual root from the STF is used as the root of this tree.
     *
     * @return The TreeDataModel object (such as a StarTree or HyperbolicTree) that has
     * been created as a result of parsing the STF file.
     * @exception IOException The exception is thrown either if a problem occurs reading
     * from the input stream or if any structural problems with the STF are found that
     * make it impossible to construct a valid tree.
     * @see DocumentHeader
     */
    
    public TreeDataModel readTree(String stfUrl, TreeDataModel treeModel, Object stfRoot) throws IOException 
    {	
		return readTreeSTF(new InputSource(stfUrl), treeModel, stfRoot);
    }
   
   /**
     * Read the STF file from an URL and return a tree graph description, of type
     * StarTree or one of its subclasses, based on information from that file.
     * If the stfRoot argument is non-null, then it is taken as the root of the tree,
     * being a representation of a starting point within the referenced STF.
     * 
     * @param stfUrl The URL of the STF file that is to be read.
     * @param treeModel A tree data model object that is to be populated with the tree 
	 * information.
     * @param stfRoot An object from the STF that is to act as the root of the extracted tree.
     * If this is null, then the actual root from the STF is used as the root of this tree.
     *
     * @return The TreeDataModel object (such as a StarTree or HyperbolicTree) that has
     * been created as a result of parsing the STF file.
     * @exception IOException The exception is thrown either if a problem occurs reading
     * from the input stream or if any structural problems with the STF are found that
     * make it impossible to construct a valid tree.
     */   
    
    public TreeDataModel readTree(URL stfUrl, TreeDataModel treeModel, Object stfRoot) throws IOException
    { 
		InputStream in = stfUrl.openStream( );
		try
		{
			return readTreeSTF( new InputSource(in), treeModel, stfRoot );
		}
		finally
		{
			in.close( );
		}
    }


    /**
     * Read the STF file from a Reader and return a tree graph description, of type
     * TreeDataModel or one of its subclasses, based on information from that file.
     * If the stfRoot argument is non-null, then it is taken as the root of the tree,
     * being a representation of a starting point within the referenced STF.
     *
     * @param stfReader A Reader for the STF file that is to be read.
     * @param treeModel A tree data model object that is to be populated with the tree 
	 * information.
     * @param stfRoot An object from the STF that is to act as the root of the extracted tree.
     * If this is null, then the actual root from the STF is used as the root of this tree.
     *
     * @return The TreeDataModel object  that has been created as a result of parsing the STF file.
     * @exception IOException The exception is thrown either if a problem occurs reading
     * from the input stream or if any structural problems with the STF are found that
     * make it impossible to construct a valid tree.
     */   
     
    public TreeDataModel readTree(Reader stfReader, TreeDataModel treeModel, Object rootNode) throws IOException
    {
    	return readTreeSTF( new InputSource(stfReader), treeModel, rootNode );
    }

    /**
     * Read the STF file from an InputStream and return a tree graph description, of type
     * StarTree or one of its subclasses, based on information from that file.
     * If the stfRoot argument is non-null, then it is taken as the root of the tree,
     * being a representation of a starting point within the referenced STF.
     *
     * @param stfStream An InputStream for the STF file that is to be read.
     * @param treeModel A tree data model object that is to be populated with the tree 
	 * information.
     * @param stfRoot An object from the STF that is to act as the root of the extracted tree.
     * If this is null, then the actual root from the STF is used as the root of this tree.
     *
     * @return The TreeDataModel object   that has been created as a result of parsing the STF file.
     *   
     * @exception IOException The exception is thrown either if a problem occurs reading
     * from the input stream or if any structural problems with the STF are found that
     * make it impossible to construct a valid tree.
     */
      
    public TreeDataModel readTree(InputStream stfStream, TreeDataModel treeModel, Object rootNode) throws IOException
    {
		return readTreeSTF(new InputSource(stfStream), treeModel, rootNode);
    }
	
 	/****************************
	// STF PARSING
	****************************/

    public TreeDataModel readSTF(InputSource stfSrc, StarTree starTree, Object rootNode)throws IOException
    {
		// A new handler is created for each read, so no tree or header state carries over between
		// reads. The current options are copied into it here.
		ParseErrorHandler contentHandler = new ParseErrorHandler( severityLevel, logWriter );
		contentHandler.setStarTree(starTree);
		contentHandler.setPreserveNodeIds( preserveNodeIds );
		contentHandler.setStreamingData(streamingData);
		// For a null root the setter is skipped, so the handler keeps its default of using the
		// STF's own root.
		if ( rootNode != null )
	        	contentHandler.setSTFRoot(rootNode);
	
		parseSource(stfSrc, contentHandler);
		documentHeader = contentHandler.getDocumentHeader();
	
		return contentHandler.getTreeDataModel();
   }

    /**
     * Same as readSTF, except the handler fills the given TreeDataModel instead of a StarTree.
     */
    public TreeDataModel readTreeSTF(InputSource stfSrc, TreeDataModel treeModel, Object rootNode)throws IOException
    {
		ParseErrorHandler contentHandler = new ParseErrorHandler( severityLevel, logWriter );
		contentHandler.setTreeDataModel(treeModel);
		contentHandler.setPreserveNodeIds( preserveNodeIds );
		contentHandler.setStreamingData(streamingData);
		if ( rootNode != null )
	        	contentHandler.setSTFRoot(rootNode);
	
		parseSource(stfSrc, contentHandler);
		documentHeader = contentHandler.getDocumentHeader();
	
		return contentHandler.getTreeDataModel();
   }

   private void parseSource(InputSource stfSrc, ParseErrorHandler contentHandler) throws IOException
   {
		// The default parser is created lazily and then kept for later reads. If creation fails
		// the field stays null, and the next read tries again.
		if( xmlParser == null )
		{
	    	// First create the parser as all other try --catch  business follows.
		    try
		    {
		    	xmlParser = (XMLReader) Class.forName( PARSER_CLASS_NAME ).newInstance();
		    }
		    catch( IllegalAccessException iae )
		    {
		    	// Each reflection failure becomes an STFException whose message names the parser
		    	// class.
		    	StringBuffer sb = new StringBuffer( 200 );
				sb.append( "Unable to create the XML parser object:- " );
				sb.append( PARSER_CLASS_NAME );
				sb.append( " The class is not accesible." );
				throw new STFException( sb.toString() );
		    }
		    catch( InstantiationException ie )
		    {
				StringBuffer sb = new StringBuffer( 200 );
				sb.append( "Unable to create the XML parser object:- " );
				sb.append( PARSER_CLASS_NAME );
				sb.append( " The class can not be instantiated." );	
				throw new STFException( sb.toString() );	
		    }
		    catch( ClassNotFoundException cnf )
		    {
				StringBuffer sb = new StringBuffer( 200 );
				sb.append( "Unable to create the XML parser object:- " );
				sb.append( PARSER_CLASS_NAME );
				sb.append( " The class not found." );				
				throw new STFException( sb.toString() );
		    }

		    // Do not resolve external entities or load the external DTD in the default parser.
		    disableFeature( xmlParser, "http://xml.org/sax/features/external-general-entities" );
		    disableFeature( xmlParser, "http://xml.org/sax/features/external-parameter-entities" );
		    // This feature name is specific to Xerces. A parser that does not know it rejects it,
		    // and disableFeature ignores that.
		    disableFeature( xmlParser, "http://apache.org/xml/features/nonvalidating/load-external-dtd" );
		}

		try
		{
			// Both handlers are set on every parse because the parser is shared across reads,
			// while the handler is new each time.
			xmlParser.setContentHandler( contentHandler );
			xmlParser.setErrorHandler( contentHandler );
			xmlParser.parse( stfSrc );
		}
		catch ( SAXException se )
		{
			// Only SAX errors are wrapped; IOExceptions from parse propagate unchanged.
			throw new STFException( se );
		}

    }

   /**
    * Best effort only: SAXNotRecognizedException and SAXNotSupportedException both extend
    * SAXException and are swallowed here.
    */
   private static void disableFeature( XMLReader parser, String feature )
   {
		try
		{
			parser.setFeature( feature, false );
		}
		catch( SAXException se )
		{
			// The parser does not support the feature; keep its defaults.
		}
   }

}
