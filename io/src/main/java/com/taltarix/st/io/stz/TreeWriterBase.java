package com.taltarix.st.io.stz;

import com.taltarix.st.Link;
import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.io.DocumentHeader;
import com.taltarix.st.io.stf.CachingTreeWriter;
import com.taltarix.st.io.stf.DataModelAdapter;
import com.taltarix.st.io.stf.STFPrinter;
import com.taltarix.st.io.stf.TreeWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * <p>Writes the tree data of an STZ file: the tree as the STF document that TreeReaderBase
 * reads, with a header holding the document header and the version. The stream is flushed,
 * never closed.</p>
 *
 * <p>The document names each node's thumbnail and icon; the images themselves are not part of
 * it (STZWriter sets includeImages to false and stores them ahead of it).</p>
 */
class TreeWriterBase {

	private boolean includeImages = true;
	private String version = null;
	/**
	 * UTF-8 unless setEncoding is called; STZWriter sets ISO-8859-1.
	 */
	private String encoding = "UTF-8";
	private DocumentHeader header = null;

	public void setIncludeImages(boolean includeImages) {
		this.includeImages = includeImages;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setDocumentHeader(DocumentHeader header) {
		this.header = header;
	}

	public DocumentHeader getDocumentHeader() {
		return header;
	}

	public void write(OutputStream os,StarTree tree,Object treeRoot) throws IOException {
		writeTree(os,tree.getTree(),treeRoot);
	}

	public void writeTree(OutputStream os,TreeDataModel tree,Object treeRoot) throws IOException {
		STFPrinter printer = new STFPrinter(os,encoding);
		DataModelAdapter model = new DataModelAdapter(tree,treeRoot);
		TreeWriter writer = new CachingTreeWriter(printer,model);
		printer.startDocument();
		// Charset.name returns the canonical name, so an alias such as 8859_1 appears as
		// ISO-8859-1.
		printer.xmlDecl("1.0",Charset.forName(encoding).name(),true);
		printer.startElement("startree",null);
		writeHeader(printer);
		Object root = model.getRoot();
		// writeRoot returns the root's id, which its children are written under.
		writeChildren(writer,model,root,writer.writeRoot(root));
		printer.endElement("startree");
		// Flushes the printer and the stream under it; a stream handed in stays open.
		printer.endDocument();
	}

	/**
	 * Recursion depth equals the tree depth.
	 */
	private void writeChildren(TreeWriter writer,DataModelAdapter model,Object node,String id) {
		int count = model.getChildCount(node);
		for (int i = 0; i < count; ++i) {
			Link link = model.getChildLink(node,i);
			String childId = writer.writeChild(node,id,link.getLinkChild(),link);
			// null: the child was written before, through another parent
			if (childId != null) {
				writeChildren(writer,model,link.getLinkChild(),childId);
			}
		}
	}

	private void writeHeader(STFPrinter printer) {
		// With no header date the date stays null, and writeElement then leaves the date element
		// out.
		String date = null;
		if (header != null && header.getDate() != null) {
			// the 14-digit GMT form the STF reader parses
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = format.format(header.getDate());
		}
		// A version in the document header overrides the configured one, such as STZWriter's
		// "1.0"; with neither, no version element is written.
		String documentVersion = header == null || header.getVersion() == null ? version : header.getVersion();
		printer.startElement("header",null);
		// Without a header, only version and date can appear.
		if (header != null) {
			writeElement(printer,"title",header.getTitle());
			writeElement(printer,"description",header.getDescription());
			writeElement(printer,"author",header.getAuthor());
			writeElement(printer,"basecontenturl",header.getBaseContentURL());
			writeElement(printer,"baseimageurl",header.getBaseImageURL());
		}
		writeElement(printer,"version",documentVersion);
		writeElement(printer,"date",date);
		printer.endElement("header");
	}

	/**
	 * A null value omits the element entirely rather than writing an empty one.
	 */
	private void writeElement(STFPrinter printer,String name,String text) {
		if (text != null) {
			printer.startElement(name,null);
			printer.characters(text);
			printer.endElement(name);
		}
	}
}
