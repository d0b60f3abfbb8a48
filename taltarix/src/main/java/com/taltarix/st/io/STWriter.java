/*
 * Contract for StarTree document writers. A plain TreeDataModel goes through writeTree and a full
 * StarTree through write, each to an OutputStream or a named file, with a client object passed
 * along.
 */
package com.taltarix.st.io;

import com.taltarix.st.StarTree;
import com.taltarix.st.TreeDataModel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Any StarTree document writer should implement this interface.
 */
public interface STWriter {
    public void writeTree(OutputStream out, TreeDataModel tree, Object client)
            throws IOException;

    public void writeTree(String fileName, TreeDataModel tree, Object client)
            throws IOException;

    public void write(OutputStream out, StarTree tree, Object client)
            throws IOException;

    public void write(String fileName, StarTree tree, Object client)
            throws IOException;
}
