package com.taltarix.st.io.stc;

import com.taltarix.st.NodeTable;

import java.util.Hashtable;

/**
 * Keeps a two-way mapping between node IDs and node objects in two hashtables that must be updated
 * together.
 */
class NodeIdMap implements NodeTable 
{
private Hashtable idToObject; 
private Hashtable objectToId;

private static final int INITIAL_CAPACITY = 4000;

public NodeIdMap() 
{
	idToObject = new Hashtable(INITIAL_CAPACITY);
	objectToId = new Hashtable(INITIAL_CAPACITY);
}

public void putID(Object node, String nodeId)
{
	// A reused object or ID loses its old entry in the other table.
	Object oldId = objectToId.put(node, nodeId);
	Object oldNode = idToObject.put(nodeId, node);
	if (oldId != null && !oldId.equals(nodeId)) idToObject.remove(oldId);
	if (oldNode != null && !oldNode.equals(node)) objectToId.remove(oldNode);
}

public Object getNodeObject(String nodeId)
{
	return idToObject.get(nodeId);
}

public String getNodeID(Object node)
{
	return (String)objectToId.get(node);
}

// Hashtable.contains searches the values, i.e. the registered node objects
public boolean hasID(Object node)
{
	return (idToObject.contains(node));
}

public Object removeNodeID(String nodeId)
{
	// Unknown IDs return null and leave both tables unchanged.
	Object node = getNodeObject(nodeId);
	if (node != null)
	{
		idToObject.remove(nodeId);
		objectToId.remove(node);
	}
	return node;
}
}
