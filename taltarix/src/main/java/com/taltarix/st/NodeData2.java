package com.taltarix.st;

/**
 * Node data that can also hold surrogate data: the URL of the subtree that stands in for the
 * node and how it is shown (see StdTreeDataNode.SHOW_NEW, SHOW_REPLACE, SHOW_EMBED).
 */
public interface NodeData2 extends NodeData
{
    public String getSurrogateURL();
    public int getSurrogateAction();
    /**
     * Sets all surrogate data in one call; action takes one of the SHOW_ values.
     */
    public void setSurrogateData(int action, boolean automatic, String url);
}
