/*
 * Greedy walk over layout nodes between two ends, start and current. Each call to next receives
 * candidate nodes. A subclass picks at most two of them into firstIndex and secondIndex and ranks
 * nodes with isBetter, and next then moves the ends or finishes. reversed and atEnd are swapped
 * together with the ends, and done reports when the walk has stopped.
 */
package com.taltarix.st;

abstract class NodePathIterator {
  LayoutNode start;
  LayoutNode current;
  int firstIndex;
  int secondIndex;
  boolean reversed;
  boolean atEnd;
  boolean finished;

  abstract void chooseCandidates(LayoutNode[] nodes);
  abstract boolean isValid(Object treeNode);
  abstract boolean isBetter(Object candidate, Object selection);
  abstract boolean isAtGoal();

  private void swapEnds() {
    LayoutNode temp = current;
    current = start;
    start = temp;
    boolean tempReverse = atEnd;
    atEnd = reversed;
    reversed = tempReverse;
  }

  public LayoutNode next(LayoutNode[] nodes) {
    // Once the walk is finished or at the goal, every later call returns current unchanged.
    if (finished || isAtGoal()) {
      finished = true;
      return current;
    } 
    if (nodes.length == 0) {
      atEnd = true;
    }
    LayoutNode result;
    if (atEnd) {
      // reversed starts true, so a walk that reaches an end before any move finishes at once with
      // the better of its two ends.
      if (reversed) {
        finished = true;
        result = (isBetter(current.layoutState, start.layoutState))
          ? current
          : start;
      } else {
        swapEnds();
        result = current;
      }
    } else {
      secondIndex = -1;
      firstIndex = -1;
      chooseCandidates(nodes);
      // With only one candidate, the walk turns around if current beats it. Otherwise current goes
      // back to start and the candidate becomes start.
      if (firstIndex == -1 || secondIndex == -1) {
        int bestIndex = (firstIndex == -1) ? secondIndex : firstIndex;
        if (bestIndex == -1) {
          atEnd = true;
          swapEnds();
          result = current;
        } else {
          Object layoutState = nodes[bestIndex].layoutState;
          if (isBetter(current.layoutState, layoutState)) {
            atEnd = true;
            swapEnds();
            result = current;
          } else {
            current = start;
            atEnd = reversed;
            start = nodes[bestIndex];
            reversed = false;
            result = current;
          }
        }
      } else {
        Object cur = current.layoutState;
        Object e1 = nodes[firstIndex].layoutState;
        Object e2 = nodes[secondIndex].layoutState;
        boolean b1 = isBetter(cur, e1);
        boolean b2 = isBetter(cur, e2);
        if (b1 && b2) {
          finished = true;
          result = current;
        } else {
          current = nodes[firstIndex];
          start = nodes[secondIndex];
          reversed = false;
          atEnd = false;
          result = current;
        }
      }
    }
    return result;
  }

  public boolean done() {
    return finished;
  }

  NodePathIterator(LayoutNode start) {
    this.start = start;
    current = start;
    atEnd = false;
    reversed = true;
    finished = false;
  }
}
