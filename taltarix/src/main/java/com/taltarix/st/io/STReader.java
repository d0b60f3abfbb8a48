package com.taltarix.st.io;

import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Any StarTree document reader should implement this interface.
 */
public interface STReader {
    /**
     * Read tree into read only tree model.
     * 
     * @param in
     *            StarTree document stream
     * @param tree
     *            tree model
     * @param client
     *            client object
     * @return tree model or null if model cannot be constructed
     */
    public TreeDataModel readTree(InputStream in, TreeDataModel tree, Object client) throws IOException;
    
    /**
     * Read rich star tree from the given stream
     * 
     * @param in
     *            the document input stream
     * @param tree
     *            star tree
     * @param client
     *            client object
     * @return tree model
     */
    public TreeDataModel read(InputStream in, StarTree tree, Object client) throws IOException;

    /**
     * Read tree into read only tree model.
     * 
     * @param url
     *            StarTree document URL
     * @param tree
     *            tree model
     * @param client
     *            client object
     * @return tree model or null if model cannot be constructed
     */
    public TreeDataModel readTree(URL url, TreeDataModel tree, Object client) throws IOException;
    
    /**
     * Read rich star tree from the given url
     * 
     * @param url
     *            the document URL
     * @param tree
     *            star tree
     * @param client
     *            client object
     * @return tree model
     */
    public TreeDataModel read(URL url, StarTree tree, Object client) throws IOException;

    /**
     * Read tree into read only tree model.
     * 
     * @param fileName
     *            StarTree document file name
     * @param tree
     *            tree model
     * @param client
     *            client object
     * @return tree model or null if model cannot be constructed
     */
    public TreeDataModel readTree(String fileName, TreeDataModel tree, Object client) throws IOException;
    
    /**
     * Read rich star tree from the given file
     * 
     * @param fileName
     *            the document file name
     * @param tree
     *            star tree
     * @param client
     *            client object
     * @return tree model
     */
    public TreeDataModel read(String fileName, StarTree tree, Object client) throws IOException;
}
