package com.taltarix.st.io.tre;

import com.taltarix.st.TreeDataNode;

/**
 * TREDataNode.java
 * <P>
 * An interface specification for tree data nodes that use the
 * TRE file format.
 * </P>
 */
public interface TREDataNode extends TreeDataNode
{
    /**
     * Set the auxilliary data for this node.
     *
     * @param data The node's auxilliary data.
     */
    public void setTREData (TREData data);
    
    /**
     * Get the node's data.
     *
     * @return The node's auxilliary data.
     */
    public TREData getTREData ();
}
