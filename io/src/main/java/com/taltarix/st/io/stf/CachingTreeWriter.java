package com.taltarix.st.io.stf;

import com.taltarix.st.Link;

import java.util.Hashtable;

/**
 * Tree writer that writes nodes with several parents only once and
 * links later parents to the id already written.
 */
public class CachingTreeWriter extends TreeWriter
{
    /**
     * Maps written nodes that report a parent count above 0 to their ids, keyed by the node's
     * equals and hashCode.
     */
    Hashtable nodeIds = new Hashtable(1003);

    public CachingTreeWriter(STFMarkupSerializer serializer, DataModelAdapter model)
    {
        super(serializer, model);
    }

    public String writeRoot(Object node)
    {
        // The root is written first. Its id is cached only when it reports parents, since only
        // then can a later link reach it.
        String id = super.writeRoot(node);

        // Remember ids of nodes that have parents so later links reuse them.
        if(model.getParentCount(node) > 0)
            nodeIds.put(node, id);

        return id;
    }

    /**
     * Returns the id of the child when it was written now, or null
     * when it had been written before and only the link was added.
     */
    public String writeChild(Object parent, String parentId, Object child,
                             Link link)
    {
        String childId = null;
        String linkedId;
        boolean isMainParentLink = false;

        // A child with several parents is written once; later links
        // reuse its id.
        if(model.getParentCount(child) > 0)
        {
            // The first parent to reach the child writes it. Later parents add only a link to the
            // cached id and get null back.
            linkedId = (String)nodeIds.get(child);

            if ( linkedId == null )
            {
                linkedId = writeNode(child);
                nodeIds.put(child, linkedId);
                childId = linkedId;
            }
            
            // The link is marked main when this parent is the child's primary parent from
            // getParent, whether or not this call wrote the node.
            isMainParentLink = parent.equals(model.getParent(child));
        }
        else
            childId = linkedId = writeNode(child);

        writeLinkElement(parentId, linkedId, link, isMainParentLink);

        return childId;
    }

} // end CachingTreeWriter
