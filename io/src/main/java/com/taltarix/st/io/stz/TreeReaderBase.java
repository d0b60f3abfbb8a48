package com.taltarix.st.io.stz;

import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;
import com.taltarix.st.io.stf.STFReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Reads the tree data of an STZ file: the STF document that TreeWriterBase writes. After the
 * parse, loadImages is called for each node with the document's version, so that a subclass can
 * give the nodes their images.</p>
 */
class TreeReaderBase extends STFReader {

	public TreeDataModel read(InputStream in,StarTree tree,Object treeRoot) throws IOException {
		// Images are attached only after the whole tree has been parsed, so the header version is
		// available to loadImages.
		TreeDataModel model = super.read(in,tree,treeRoot);
		loadAllImages(model,model.getRoot());
		return model;
	}

	public TreeDataModel readTree(InputStream in,TreeDataModel tree,Object treeRoot) throws IOException {
		TreeDataModel model = super.readTree(in,tree,treeRoot);
		loadAllImages(model,model.getRoot());
		return model;
	}

	/**
	 * Called once for each node after the parse; does nothing here.
	 */
	protected void loadImages(TreeDataNode node,String version) {
	}

	/**
	 * Visits each node before its children, depth first. The version is null when the parse
	 * produced no header.
	 */
	private void loadAllImages(TreeDataModel model,Object node) {
		loadImages((TreeDataNode)node,getDocumentHeader() == null ? null : getDocumentHeader().getVersion());
		int count = model.getChildCount(node);
		for (int i = 0; i < count; ++i) {
			loadAllImages(model,model.getChild(node,i));
		}
	}
}
