/*
 * Animates expanding or collapsing one tree node by scaling its children between 0 and 1 in steps
 * of 0.05. Each step evicts the node from the model cache, changes its expansion, sets the child
 * scales and bumps the renderer's stamp. The last step repaints the whole tree instead of only the
 * node's subtree.
 */
package com.taltarix.st;

import java.awt.Graphics;

class NodeTransition extends Animation
{

  private TreeNode2 node;
  private GraphModel treeModel;
  private boolean expanding;
  private TreeRenderer renderer;

  NodeTransition(GraphModel model, TreeRenderer r, TreeNode2 rootNode, boolean expand)
  {
    super(0.05);
    node = rootNode;
    expanding = expand;
    treeModel = model;
    renderer = r;
    rootNode.selected = true;
  }

  void applyProgress(double dinc)
  {
    updateNode(dinc);
    renderer.selectNode(node);
  }

  
  void onStart()
  {
    node.selected = false;
  }
  
  void updateNode(double dinc)
  {
    treeModel.removeFromCache(node);
    node.fixedScale = (dinc < 1.0) ? true : false;
    if (dinc == 1.0)
    {
      node.selected = false;
    }
    double nodescale = dinc;
    if (expanding)
    {
      // If expanding does not make the node expandable, progress jumps to 1.0 and the animation
      // ends without scaling children.
      if (!node.expandable)
      {
        treeModel.expandNode(node);
        if (!node.expandable)
        {
          progress = 1.0;
          return;
        }
      }
    }
    else
    {
      // Collapsing runs the scale backward, so progress 0.25 gives scale 0.75, and the model
      // collapses the node once scale reaches 0.
      nodescale = 1.0 - dinc;
      if (nodescale == 0.0)
      {
        treeModel.collapseNode(node);
      }
    }
    TreeNode2[] ch = node.children;
    for (int i = 0, nch = ch.length; i < nch; i++)
    {
      if (ch[i] == null)
      {
        treeModel.loadChildren(node);
      }
      ch[i].scale = nodescale;
    }
    renderer.bumpStamp();
  }
  
  void render(Painter painter, Graphics g, int backgroundColor, double dinc)
  {
    updateNode(dinc);
    if (dinc == 1.0)
    {
      renderer.selectNode(node);
      renderer.paint(painter, g, false, false);
    }
    else
    {
      renderer.paintFrom(node, painter, g, backgroundColor);
    }
  }
}
