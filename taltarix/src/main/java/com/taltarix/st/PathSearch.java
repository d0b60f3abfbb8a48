/*
 * Searches the tree from two ends at once, keeping a current and an other node; each call to next
 * receives the children of the node last returned and gives back the node to examine next.
 * Subclasses rank children in consider, which records bestIndex and worstIndex, and compare data
 * objects with isCloser. The swapped and forward flags track which end is being followed: when one
 * end runs out of children the search switches to the other, and when both are exhausted it stops
 * and returns the closer of the two. Callers loop until isFinished is true.
 */
package com.taltarix.st;

abstract class PathSearch {
    TreeNode2 current;
    TreeNode2 other;
    boolean swapped;
    boolean forward;
    boolean finished;
    int bestIndex;
    int worstIndex;

    PathSearch(TreeNode2 node) {
        other = node;
        current = node;
        swapped = false;
        forward = true;
        finished = false;
    }

    public boolean isFinished() {
        return finished;
    }

    abstract boolean hasReachedGoal();

    /**
     * Exchanges the two ends and their flags: with swapped true and forward false beforehand,
     * forward becomes true and swapped false, so the other end is followed next.
     */
    private void swap() {
        TreeNode2 temp = current;
        current = other;
        other = temp;
        boolean t = swapped;
        swapped = forward;
        forward = t;
    }

    /**
     * next reads isCloser(a, b) returning true as a being preferred over b; for example, it
     * finally returns current only when isCloser(current.data, other.data) holds.
     */
    abstract boolean isCloser(Object nodeA, Object nodeB);
    abstract boolean isTarget(Object node);

    /**
     * Must set bestIndex and worstIndex to positions in candidates, or leave them at the -1 that
     * next assigns just before the call.
     */
    abstract void consider(TreeNode2[] candidates);

    public TreeNode2 next(TreeNode2[] children) {
        if (finished || hasReachedGoal()) {
            finished = true;
            return current;
        }

        // Process child links
        if (children.length == 0)
            swapped = true;

        // No children left on this end: a backward end hands over to the other end, while a
        // forward end finishes the search.
        if (swapped) {
            if (!forward) {
                swap();
            }
            else {
                // No more children to explore
                finished = true;
                return isCloser(current.data, other.data) ? current : other;
            }
        }
        else {
            worstIndex = -1;
            bestIndex = -1;

            consider(children);

            // One ranked child or none: with none, or when current beats that child, the search
            // switches ends; otherwise the child becomes the other end and current takes the old
            // other node.
            if (bestIndex == -1 || worstIndex == -1) {
                int index = bestIndex == -1 ? worstIndex : bestIndex;
                if (index == -1) {
                    swapped = true;
                    swap();
                }
                else {
                    Object node = children[index].data;
                    if (isCloser(current.data, node)) {
                        swapped = true;
                        swap();
                    }
                    else {
                        current = other;
                        swapped = forward;
                        other = children[index];
                        forward = false;
                    }
                }
            }
            else {
                // Both ranked: if current beats both the best and the worst child, current is the
                // answer; otherwise the best child becomes current and the worst becomes the other
                // end.
                Object currentNode = current.data;
                Object best = children[bestIndex].data;
                Object worst = children[worstIndex].data;

                boolean insideRange = isCloser(currentNode, best);
                boolean outsideRange = isCloser(currentNode, worst);

                if (insideRange && outsideRange) { // current is the only likely target
                    finished = true;
                }
                else {
                    current = children[bestIndex];
                    other = children[worstIndex];
                    forward = false;
                    swapped = false;
                }
            }
        }
        return current;
    }
}
