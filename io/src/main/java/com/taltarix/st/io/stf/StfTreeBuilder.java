/*
 * Builds a tree from parsed STF elements. New nodes are created by reflection from nodeClass,
 * registered by id in the NodeTable, and joined through the TreeStfBuilder. A link may name ids
 * before their node elements appear; createLink then makes placeholder nodes kept in pendingNodes,
 * which resolveNode or registerRoot claims once the id is declared. A stack of enclosing nodes
 * lets nested elements link to their parent through linkToParent. initialize must run before any
 * of this, and finish checks for unclaimed placeholders and a root before announcing the finished
 * structure.
 */
package com.taltarix.st.io.stf;

import com.taltarix.st.Link;
import com.taltarix.st.NodeTable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

class StfTreeBuilder

{
    /**
     * Placeholder nodes created by links before their ids were
     * declared, keyed by id. Anything left here at the end is an orphan.
     */
    private Hashtable pendingNodes = null;

    /** Class instantiated reflectively for new nodes. */
    private Class nodeClass = null;

    /**
     * Child node created by the last linkToParent call.
     */
    private Object currentNode = null;

    /**
     * Holds the enclosing nodes, innermost on top; a null entry marks a node that failed and makes
     * linkToParent return null.
     */
    protected Stack nodeStack = null;
    protected TreeStfBuilder linkBuilder = null;
    protected NodeTable nodeTable = null;
    protected Object rootNode = null;

    public StfTreeBuilder(TreeStfBuilder linkBuilder, NodeTable nodeTable,
                                   Class nodeClass)
    {
        this.linkBuilder = linkBuilder;
        this.nodeTable = nodeTable;
        this.nodeClass = nodeClass;
    }
    
    /**
     * Must be called before createLink, linkToParent or pushNode, which use these collections;
     * calling it again drops the stack and the placeholders but keeps the node table and rootNode.
     */
    public void initialize()
    {
        nodeStack = new Stack();

        pendingNodes = new Hashtable(101);
    }

    /**
     * Creates a link between the nodes with the given ids, creating
     * placeholder nodes for ids that are not registered yet.
     */
    public Link createLink(String parentID, String childID,
                           boolean isParentLink)
            throws STFParseException
    {
        // Parent and child are resolved separately, so a link from 5 to 7 that comes before either
        // node element leaves two placeholders in pendingNodes.
        Object parent = nodeTable.getNodeObject(parentID);

        if (parent == null)
        {
            parent = createNode(parentID);
            pendingNodes.put(parentID, parent);
        }

        Object child = nodeTable.getNodeObject(childID);

        if (child == null)
        {
            child = createNode(childID);
            pendingNodes.put(childID, child);
        }

        return linkBuilder.addLink(parent, child, isParentLink);
    }


    public Link linkToParent(boolean isParentLink)
            throws STFParseException
    {
        // Cleared first so that an early return leaves registerCurrent nothing to register.
        currentNode = null;

        // Returns null when there is no enclosing node, or it is one that failed (pushed as null).
        if (nodeStack.empty() || nodeStack.peek() == null)
            return null;

        Object parent = nodeStack.peek();
        try
        {
            // The new child gets no id here; registerCurrent gives it one afterwards.
            currentNode = nodeClass.newInstance();
        }
        catch(IllegalAccessException e)
        {
            throw new STFParseException(STFParseException.ERROR_TYPE_UNKNOWN, null, null);
        }
        catch(InstantiationException ie)
        {
            throw new STFParseException(STFParseException.ERROR_TYPE_UNKNOWN, null, null);
        }
        return linkBuilder.addLink(parent, currentNode , isParentLink);
    }

    public Object resolveNode(String id)
            throws STFParseException
    {
        // An unknown id gets a new, registered node. A known id is accepted only if it is still a
        // placeholder: removing it claims it, so a second declaration of the same id finds nothing
        // to remove and throws ERROR_ID_ALREADY_EXISTS.
        Object obj = nodeTable.getNodeObject(id);

        if (obj == null)
            obj = createNode(id);
        else
        {
            if (pendingNodes.remove(id) == null)
                throw new STFParseException(STFParseException.ERROR_ID_ALREADY_EXISTS, null, obj);
        }

        return obj;
    }

    public Object registerCurrent(String id)
            throws STFParseException
    {
        // If the last linkToParent returned early, currentNode is null, nothing is registered and
        // null is returned.
        if (currentNode != null)
        {
            nodeTable.putID(currentNode, id);
        }
        return currentNode;
    }

 
    /**
     * Registers the root node under the given id. A placeholder node
     * already created for that id is combined with the given node.
     * Only one root may be registered.
     */
    public Object registerRoot(String id, Object node)
            throws STFParseException
    {
        Object resolved = nodeTable.getNodeObject(id);
       
        // A placeholder made earlier for the root's id is merged into the new node through
        // attachAsParent, and the result becomes the root. Its id entry is removed and then
        // registered again below. A node under that id that is not a placeholder throws instead.
        if ((resolved != null) && !resolved.equals(node))
        {
            if (pendingNodes.remove(id) == null)
                throw new STFParseException(STFParseException.ERROR_ROOT_ALREADY_SPECIFIED, null, resolved);

            node = linkBuilder.attachAsParent(resolved, node);

            nodeTable.removeNodeID(id);
        }

        // Checked after the merge, so a second root throws even when its id differs from the
        // first.
        if (rootNode != null)
        {
            throw new STFParseException(STFParseException.ERROR_ROOT_ALREADY_SPECIFIED, null, rootNode);
        }
 
        nodeTable.putID(node, id);
        rootNode = node;
        return node;
    }

    public void finish()
            throws STFParseException
    {
        // Any placeholder left means a link named an id that no node declared; the message gives
        // the count and the ids, such as "2 orphan node id(s) found (5, 7)". pendingNodes is then
        // set to null, so a later call skips this check.
        if (pendingNodes != null && pendingNodes.size() > 0)
        {
            int orphans = pendingNodes.size();

            StringBuffer text = new StringBuffer();
            text.append(orphans);
            text.append(" orphan node id(s) found (");
            Enumeration e = pendingNodes.keys();
            while(e.hasMoreElements())
            {
                text.append(e.nextElement());
                if (e.hasMoreElements())
                    text.append(", ");
            }
            text.append(")");

            pendingNodes.clear();
            pendingNodes = null;

            throw new STFParseException(STFParseException.ERROR_ORPHAN_LINKS_FOUND, text.toString(), null);
        }
        // Checked only after the orphan check, so a tree with orphans reports the orphans first.
        if(rootNode == null)
            throw new STFParseException(STFParseException.ERROR_REQUIRED_ELEMENT_MISSING, "The tree has no root node " +
                            "specified.", null);
        // Nodes were linked without model events: the model's listeners see the whole tree now.
        linkBuilder.notifyStructureChanged(rootNode);
    }


    public Object enterNode(String nodeRef)
            throws STFParseException
    {
        // Unlike createLink, no placeholder is made: the id must already be registered, or
        // ERROR_INVALID_ID is thrown. Each call should be matched by popNode.
        Object parent = nodeTable.getNodeObject(nodeRef);

        if (parent == null)
        {
            throw new STFParseException(STFParseException.ERROR_INVALID_ID, "", null);
        }

        this.pushNode(parent);

        return parent;
    }

    public void pushNode(Object node)
    {
        nodeStack.push(node);
    }

    public void popNode()
    {
        // Throws EmptyStackException when there are more pops than pushes.
        nodeStack.pop();
    }

    protected Object createNode(String id)
            throws STFParseException
    {
        Object obj = null;

        try
        {
            // nodeClass needs an accessible no-argument constructor, and the new node is
            // registered under the id at once, so later lookups of that id find it.
            obj = nodeClass.newInstance();
        }
        catch(IllegalAccessException e)
        {
            throw new STFParseException(STFParseException.ERROR_TYPE_UNKNOWN, null, null);
        }
        catch(InstantiationException ie)
        {
            throw new STFParseException(STFParseException.ERROR_TYPE_UNKNOWN, null, null);
        }
        
        nodeTable.putID(obj, id);
        return obj;
    }
}
