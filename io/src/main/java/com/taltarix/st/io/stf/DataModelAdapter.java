/*
 * Gives writers one set of calls for roots, children, parents, node data and links, whether they
 * are backed by a TreeDataModel or by a lone TreeDataNode. Each accessor first asks the node
 * itself if it is a TreeDataNode (a GraphDataNode for parent counts). Otherwise it asks the model,
 * and it returns 0 or null when neither applies. The root is fixed at construction, and
 * getNodeTable works out its answer on the first call and caches it, even when that answer is
 * null.
 */
package com.taltarix.st.io.stf;

import com.taltarix.st.GraphDataModel;
import com.taltarix.st.GraphDataNode;
import com.taltarix.st.Link;
import com.taltarix.st.NodeData;
import com.taltarix.st.NodeTable;
import com.taltarix.st.TreeDataModel;
import com.taltarix.st.TreeDataNode;

/**
 * Gives uniform access to the tree structure, whether the nodes are
 * TreeDataNodes or are reached through a TreeDataModel.
 */
public class DataModelAdapter
{
	private TreeDataModel model;
    private Object root;
    private NodeTable nodeTable;
    private boolean nodeTableResolved = false;

    /**
     * Either model must be non-null or startNode must be a TreeDataNode, or a NullPointerException
     * is thrown; when a model is given, startNode is ignored and the model's root is used.
     */
    public DataModelAdapter(TreeDataModel model, Object startNode)
    {
        if(model != null)
            root = model.getRoot();
        else if(startNode instanceof TreeDataNode)
            root = startNode;
        else
            throw new NullPointerException("TreeModel is null and " +
                    "node is not a TreeDataNode, can not read tree!");
        this.model = model;
    }

    public Object getRoot()
    {
        return root;
    }

    public TreeDataModel getModel()
    {
    	return model;
    }
    
    /**
     * With a model the model's own root count is returned; without one, roots are counted starting
     * from the stored root node.
     */
    public int getRootCount()
    {
    	int count = StfUtils.countRoots(root);
    	int modelRootCount = model == null ? -1 : StfUtils.countModelRoots(model);
    	return model == null ? count : modelRootCount;
    }
    
    NodeTable getNodeTable()
    {
    	// The check runs only on the first call; later calls return the cached table, or the
    	// cached null, without asking the model again.
    	if (!nodeTableResolved)
    	{
            nodeTable = (model instanceof NodeTable)
                    ? (NodeTable)model : null;
            if (nodeTable != null)   // not good enough to check table class, need
            {                        // to check if a node has id to know if it's meaningful.
                // A model that implements NodeTable is kept only if its root has an id; a null id
                // drops the table, so callers such as TreeWriter.nodeId fall back to generating
                // ids.
                String id = nodeTable.getNodeID(model.getRoot());
                if (id == null)
                    nodeTable = null;
            }
            nodeTableResolved = true;
        }
        return nodeTable;
    }

    public int getChildCount(Object node)
    {
        if(node instanceof TreeDataNode)
            return ((TreeDataNode)node).getChildCount();
        else if(model != null)
            return model.getChildCount(node);
        else
            return 0;
    }

    public NodeData getNodeData(Object node)
    {
        if(node instanceof TreeDataNode)
            return ((TreeDataNode)node).getNodeData();
        else if(model != null)
            return model.getNodeData(node);
        else
            return null;
    }

    public Object getParent(Object node)
    {
        if(node instanceof TreeDataNode)
            return ((TreeDataNode)node).getParent();
        else if(model != null)
            return model.getParent(node);
        else
            return null;
    }

    /**
     * Parent counts come only from GraphDataNode or GraphDataModel, so nodes of a plain tree model
     * report 0, which CachingTreeWriter treats as a node with a single parent.
     */
    public int getParentCount(Object node)
    {
        if(node instanceof GraphDataNode)
            return ((GraphDataNode)node).getParentCount();
        else if(model instanceof GraphDataModel)
            return ((GraphDataModel)model).getParentCount(node);
        else
            return 0;
    }

    public Link getChildLink(Object node, int index)
    {
        if(node instanceof TreeDataNode)
            return ((TreeDataNode)node).getChildLinkAt(index);
        else if(model != null)
            return model.getChildLink(node, index);
        else
            return null;
    }

}// end DataModelAdapter
