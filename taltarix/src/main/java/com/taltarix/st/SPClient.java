package com.taltarix.st;

import java.awt.Graphics;
import java.awt.image.ImageObserver;

/**
 * User/client callback methods.
 */
public interface SPClient extends ImageObserver
{
    /**
     * Called for every link whose data is expected.
     *
     * @param link the link
     * @param backgroundGraphics the background graphics; may be null.
     */
    LinkData getLinkData(Link link, Graphics backgroundGraphics);

    /**
     * Called for every node whose data is expected.
     *
     * @param link the link of the node
     * @param backgroundGraphics the background graphics; may be null.
     * @return The node data.
     * @see com.taltarix.st.Painter
     */
    NodeData getNodeData(Link link, Graphics backgroundGraphics);

    /**
     * Lets the client draw into the tree background.
     */
    void addBackground(Graphics background);
}
