/*
 * Maps string ids to node objects in a single Hashtable; looking up an id from its node is not
 * supported, so getNodeID always throws UnsupportedOperationException.
 */
package com.taltarix.st.io.stf;

import com.taltarix.st.NodeTable;

import java.util.Hashtable;

class NodeIdTable implements NodeTable
{
    private Hashtable nodesById = null;

    public NodeIdTable()
    {
        nodesById = new Hashtable();
    }

    /**
     * Putting an id that is already present replaces the earlier node, and Hashtable rejects a
     * null id or a null node with a NullPointerException.
     */
    public void putID(Object obj, String id)
    {
        nodesById.put(id, obj);
    }

    public Object getNodeObject(String id)
    {
        return nodesById.get(id);
    }

    public String getNodeID(Object object)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Scans every stored node, so the cost grows with the size of the table.
     */
    public boolean hasID(Object object)
    {
        return nodesById.values().contains(object);
    }

    public Object removeNodeID(String id)
    {
        return nodesById.remove(id);
    }
}
