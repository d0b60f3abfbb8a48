/*
 * Reads an STZ stream by unwrapping it through a KeyedInputStream and then gzip, reading a table
 * of named images, and handing the rest of the stream to a TreeReaderBase delegate. The delegate's
 * loadImages override looks node thumbnails and icons up in the entries table, so the table must
 * be filled before the delegate reads any tree data. openDecodedStream does this and replaces the
 * table on each read. The URL and file-name overloads open a stream, pass it to the InputStream
 * overloads and close it afterwards.
 */
package com.taltarix.st.io.stz;

import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;
import com.taltarix.st.io.DocumentHeader;
import com.taltarix.st.io.STReader;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

/**
 * <p>Reads STZ files.</p>
 *
 * <p>An STZ file is a gzipped and keyed tree document; the images for
 * the nodes are stored in a separate section ahead of the tree data.</p>
 *
 */
public class STZReader implements STReader {

    /**
     * Builds the tree from the decoded stream; its loadImages hook reads entries, whose keys carry
     * the same "thumbnails\\" and "icons\\" prefixes STZWriter uses.
     */
    private TreeReaderBase delegate = null;
    private Hashtable entries = null;

    /**
     * Passed with magic to KeyedInputStream; STZWriter passes the same two strings to
     * KeyedOutputStream.
     */
    private final static String licenseText = "This software is licensed property of Acme Widgets Corp.  YOU MAY NOT MODIFY, REVERSE ENGINEER, OR DISASSEMBLE THIS PROGRAM, OR DECODE OR CREATE FILES IN ITS FILE FORMATS";
    private final static String magic = "STZ02";

    /**
     * Tag that starts each image record; any other tag value ends the image table.
     */
    private final static int entryTag = 3;
    private final static int bufferSize = 512 * 1024;

    /**
     * Values passed through unchanged to the delegate by setSeverityLevel.
     */
    public static final int SEVERITY_LEVEL_WARNING = 0;
    public static final int SEVERITY_LEVEL_CRITICAL = 1;
    public static final int SEVERITY_LEVEL_FATAL = 2;


    /**
     * Creates a default instance of an STZ reader.
     */
    public STZReader () {
	delegate = new TreeReaderBase() {
	    protected void loadImages(TreeDataNode node,String version){
		String thumbnailName = node.getNodeData().getThumbnailName();
		String iconName = node.getNodeData().getIconName();
		if (thumbnailName != null) {
		    node.getNodeData().setThumbnail((Image)entries.get("thumbnails\\"+thumbnailName));
		}
		if (iconName != null) {
		    node.getNodeData().setIcon((Image)entries.get("icons\\"+iconName));
		}
	    }
	};
	entries = new Hashtable();
    }

    public TreeDataModel read(URL url, StarTree tree,Object treeRoot) throws IOException {
	InputStream is = url.openStream();
	try {
	    return read(is,tree,treeRoot);
	} finally {
	    is.close();
	}
    }
    public TreeDataModel readTree(URL url,TreeDataModel parentTree,Object parentNode) throws IOException {
	InputStream is = url.openConnection().getInputStream();
	try {
	    return readTree(is,parentTree,parentNode);
	} finally {
	    is.close();
	}
    }
    public TreeDataModel read(String fileName,StarTree tree,Object treeRoot) throws IOException {
	FileInputStream is = new FileInputStream(fileName);
	try {
	    return read(is,tree,treeRoot);
	} finally {
	    is.close();
	}
    }
    public TreeDataModel readTree(String fileName,TreeDataModel parentTree,Object parentNode) throws IOException {
	FileInputStream is = new FileInputStream(fileName);
	try {
	    return readTree(is,parentTree,parentNode);
	} finally {
	    is.close();
	}
    }

	public TreeDataModel read(InputStream is, StarTree tree,Object treeRoot) throws IOException {
        return delegate.read(openDecodedStream(is),tree,treeRoot);
    }

    public TreeDataModel readTree(InputStream is,TreeDataModel parentTree,Object parentNode) throws IOException {
        return delegate.readTree(openDecodedStream(is),parentTree,parentNode);
    }

    /**
     * Sets the severity level used while reading.
     * @param level one of the <code>SEVERITY_LEVEL_*</code> constants
     */
    public void setSeverityLevel(int level) {
	delegate.setSeverityLevel(level);
    }

    /**
     * Gets the severity level used while reading.
     * @return one of the <code>SEVERITY_LEVEL_*</code> constants
     */
    public int getSeverityLevel() {
	return delegate.getSeverityLevel();
    }

	public DocumentHeader getDocumentHeader() {
		return delegate.getDocumentHeader();
	}

    /**
     * The order matters: the image table sits ahead of the tree data, so it is consumed here and
     * the returned stream is left at the start of the tree.
     */
    private InputStream openDecodedStream(InputStream is) throws IOException {
        KeyedInputStream keyed = new KeyedInputStream(is,licenseText,magic);
        GZIPInputStream zip = new GZIPInputStream(keyed,bufferSize);

        entries = readEntryTable(zip);

        return zip;
    }

    /**
     * Each record is a tag, a name length in bytes that counts a two-byte terminator, the UTF-16
     * name, an image size and the image bytes. For the name "icons\\a.jpg" (11 chars) the writer
     * stores 24, and (24 / 2) - 1 gives back 11. A later record with the same name replaces the
     * earlier one.
     */
    private Hashtable readEntryTable(InputStream zip) throws IOException {
	Hashtable table = new Hashtable();

	int tag = readInt(zip);
	while ( tag == entryTag ) {
	    String name = readString(zip,(readInt(zip) / 2) - 1);
	    int size = readInt(zip);
	    Image image = readImage(zip,size);
	    table.put(name,image);
	    tag = readInt(zip);
	}

	return table;
    }

    private String readString(InputStream zip,int length) throws IOException {
	if (length < 0) {
	    throw new IOException("Bad STZ Format");
	}
	// The stored bytes include the two-byte terminator, so 11 chars means reading 24 bytes.
	int byteLength = (length+1)*2;
	byte[] bytes = readBytes(zip,byteLength);
	if (bytes.length != byteLength) {
	    throw new IOException("Bad STZ Format!");
	}
	char[] buffer = new char[length];
	readChars(buffer,new ByteArrayInputStream(bytes));
	return new String(buffer);
    }

    private Image readImage(InputStream zip,int length) throws IOException {
	if (length < 0) {
	    throw new IOException("Bad STZ Format");
	}
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	byte[] data = readBytes(zip,length);
	return toolkit.createImage(data);
    }

    /**
     * Reads in chunks of up to 8192 bytes until length bytes arrive or the stream ends. It can
     * return fewer bytes than asked, so callers compare the result's length.
     */
    private static byte[] readBytes(InputStream in,int length) throws IOException {
	byte[] chunk = new byte[8192];
	ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length,chunk.length));
	int remaining = length;
	while (remaining > 0) {
	    int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
	    if (n == -1) {
		break;
	    }
	    out.write(chunk, 0, n);
	    remaining -= n;
	}
	return out.toByteArray();
    }

    private int readInt(InputStream zip) throws IOException {
	byte[] bytes = readBytes(zip,4);
	if (bytes.length != 4) {
	    throw new IOException("Bad STZ Format");
	}
	// Little-endian: bytes 03 00 00 00 give 3. Only the top byte is left unmasked, so it alone
	// sets the sign.
	return (bytes[3] << 24) + ((bytes[2] & 0xFF) << 16) + ((bytes[1] & 0xFF) << 8) + ((bytes[0] & 0xFF) << 0);
    }

    /**
     * Decodes little-endian UTF-16 pairs. The loop stops before the last two bytes, which hold the
     * terminator: for 24 bytes, total runs 0, 2, … 20, filling 11 chars. A length of 0 reads just
     * the terminator and yields an empty string.
     */
    private void readChars(char[] s,InputStream in) throws IOException {
	int n = s.length;
	byte[] buffer = new byte[(n+1)*2];
	int read = in.read(buffer);
	if (read != buffer.length) {
	    throw new IOException("Bad STZ Format!");
	}
	int i = 0;
	int total = 0;
	while (total < (read-3)) {
	    s[i++] = (char)((buffer[total+1] << 8) + (buffer[total] & 0xFF));
	    total += 2;
	}
    }
}
