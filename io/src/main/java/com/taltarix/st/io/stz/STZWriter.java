/*
 * Writes an STZ stream through a KeyedOutputStream and gzip. The body starts with a section of
 * JPEG-encoded node images and is followed by the tree data from a TreeWriterBase. collectImages
 * walks the tree and gives a generated name to any image that lacks one, setting it on the node
 * data. This runs before the tree data is written, so the tree refers to the same names the image
 * section uses. The File and file-name overloads open a stream, delegate to the OutputStream
 * overloads and close the stream.
 */
package com.taltarix.st.io.stz;

import com.taltarix.st.NodeData;
import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;
import com.taltarix.st.io.DocumentHeader;
import com.taltarix.st.io.STWriter;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

/**
 * <p>Writes STZ files.</p>
 *
 * <p>An STZ file is a gzipped and keyed tree document; the images for
 * the nodes are stored in a separate section ahead of the tree data.</p>
 *
 */
public class STZWriter implements STWriter {


	private TreeWriterBase writer;

	private final static String licenseText = "This software is licensed property of Acme Widgets Corp.  YOU MAY NOT MODIFY, REVERSE ENGINEER, OR DISASSEMBLE THIS PROGRAM, OR DECODE OR CREATE FILES IN ITS FILE FORMATS";
	private final static String magic = "STZ02";
	private final static String version = "1.0";
	private final static String encoding = "8859_1";
	private final static String thumbnailPrefix = "img";
	private final static String iconPrefix = "icon";
	private final static String imageExtension = ".jpg";

	/**
	 * Image inclusion in the tree writer is turned off, and images are written by writeImages
	 * instead. The version and encoding set here are fixed for every document.
	 */
	public STZWriter () {
		writer = new TreeWriterBase();
		writer.setIncludeImages(false);
		writer.setVersion(version);
		writer.setEncoding(encoding);
	}

	public void setDocumentHeader(DocumentHeader header) {
		writer.setDocumentHeader(header);
	}

	public DocumentHeader getDocumentHeader() {
		return writer.getDocumentHeader();
	}

	public void write(File file,StarTree tree,Object treeRoot) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			write(os,tree,treeRoot);
		} finally {
			os.close();
		}
	}

	public void writeTree(File file,TreeDataModel tree,Object treeRoot) throws IOException {
		OutputStream os = new FileOutputStream(file);
		try {
			writeTree(os,tree,treeRoot);
		} finally {
			os.close();
		}
	}

	public void write(String fileName, StarTree tree,Object treeRoot) throws IOException {
		OutputStream os = new FileOutputStream(fileName);
		try {
			write(os,tree,treeRoot);
		} finally {
			os.close();
		}
	}

	public void writeTree(String fileName,TreeDataModel tree,Object treeRoot) throws IOException {
		OutputStream os = new FileOutputStream(fileName);
		try {
			writeTree(os,tree,treeRoot);
		} finally {
			os.close();
		}
	}

	/**
	 * finish writes the gzip trailer without closing os, so a caller passing its own stream must
	 * close it. A null treeRoot means the images of the whole tree are written.
	 */
	public void write(OutputStream os,StarTree tree,Object treeRoot) throws IOException {
		KeyedOutputStream keyed = new KeyedOutputStream(os,licenseText,magic);
		GZIPOutputStream zip = new GZIPOutputStream(keyed);
		writeImages(zip,treeRoot != null ? treeRoot : tree.getTree().getRoot());
		writer.write(zip,tree,treeRoot);
		zip.finish();
		zip.flush();
	}

	public void writeTree(OutputStream os,TreeDataModel tree,Object treeRoot) throws IOException {
		KeyedOutputStream keyed = new KeyedOutputStream(os,licenseText,magic);
		GZIPOutputStream zip = new GZIPOutputStream(keyed);
		writeImages(zip,treeRoot != null ? treeRoot : tree.getRoot());
		writer.writeTree(zip,tree,treeRoot);
		zip.finish();
		zip.flush();
	}

	/**
	 * Keys carry a "thumbnails\\" or "icons\\" prefix, which STZReader's lookup expects. Hashtable
	 * enumeration order is unspecified, so records may appear in any order.
	 */
	private void writeImages(OutputStream zip,Object root) throws IOException {
		Hashtable table = new Hashtable();
		collectImages((TreeDataNode)root,table,0);

		Enumeration keys = table.keys();
		while (keys.hasMoreElements()) {
			String name = (String)keys.nextElement();
			Image image = (Image)table.get(name);
			writeInt(zip,3);
			// Byte length of the name including the two-byte zero char written after it; STZReader
			// turns this back into the char count.
			writeInt(zip,(name.length()+1)*2);
			writeString(zip,name);
			writeChar(zip,0);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(baos);
			encoder.encode(toBufferedImage(image));
			byte[] buffer = baos.toByteArray();
			writeInt(zip,buffer.length);
			for (int i = 0; i < buffer.length; ++i) {
				zip.write(buffer[i]);
			}
		}
		// A tag other than 3, which ends the reader's record loop.
		writeInt(zip,1);
	}

	// Returns the next free id so generated image names stay unique across the whole tree.
	private int collectImages(TreeDataNode node,Hashtable table,int id) {

		if (node == null) {
			return id;
		}

		NodeData data = node.getNodeData();

		String thumbnailName = null;
		String iconName = null;
		Image thumbnail = null;
		Image icon = null;
		if (data != null) {
			thumbnailName = data.getThumbnailName();
			thumbnail = data.getThumbnail();
			// A thumbnail without a name gets one such as "img0.jpg"; an icon on the same node
			// then gets "icon1.jpg", because id is advanced after each name.
			if (thumbnailName == null && thumbnail != null) {
				thumbnailName = thumbnailPrefix + id + imageExtension;
				data.setThumbnailName(thumbnailName);
				id++;
			}
			// An image whose width reports -1 still keeps its name but is left out of the table.
			if ( thumbnail != null && thumbnail.getWidth(null) != -1 ) {
				table.put("thumbnails\\"+thumbnailName,thumbnail);
			}

			iconName = data.getIconName();
			icon = data.getIcon();
			if (iconName == null && icon != null) {
				iconName = iconPrefix + id + imageExtension;
				data.setIconName(iconName);
				id++;
			}
			if ( icon != null && icon.getWidth(null) != -1 ) {
				table.put("icons\\"+iconName,icon);
			}
		}

		Enumeration children = node.children();
		while (children.hasMoreElements()) {
			TreeDataNode child = (TreeDataNode)children.nextElement();
			// Only children whose parent is this node are visited.
			if (child.getParent() == node) {
				id = collectImages(child,table,id);
			}
		}
		return id;
	}

	/**
	 * Little-endian, mirroring STZReader.readInt.
	 */
	private void writeInt(OutputStream os,int i) throws IOException {
		os.write((i >>> 0) & 0xFF);
		os.write((i >>> 8) & 0xFF);
		os.write((i >>> 16) & 0xFF);
		os.write((i >>> 24) & 0xFF);
	}

	private void writeString(OutputStream os,String s) throws IOException {
		char[] arr = new char[s.length()];
		s.getChars(0,s.length(),arr,0);
		for (int i = 0; i < arr.length; ++i) {
			writeChar(os,arr[i]);
		}
	}

	/**
	 * Low byte first, mirroring STZReader.readChars.
	 */
	private void writeChar(OutputStream os,int i) throws IOException {
		os.write((i >>> 0) & 0xFF);
		os.write((i >>> 8) & 0xFF);
	}

	private static BufferedImage toBufferedImage(Image image) {
		Container observer = new Container();
		// TYPE_INT_RGB has no alpha channel, so transparency is lost before JPEG encoding.
		BufferedImage bufimg = new BufferedImage(image.getWidth(observer),image.getHeight(observer),BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = bufimg.createGraphics();
		g2.drawImage(image,0,0,observer);
		return bufimg;
	}
}
