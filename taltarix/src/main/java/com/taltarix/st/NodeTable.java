package com.taltarix.st;

/**
 * A registry of node ids that readers and writers keep node ids in. A model that is one keeps
 * the ids of the file it was read from.
 */
public interface NodeTable {
	/**
	 * Lookups go both ways: node by id and id by node.
	 */
	void putID(Object node, String id);

	Object getNodeObject(String id);

	String getNodeID(Object node);

	Object removeNodeID(String id);
}
