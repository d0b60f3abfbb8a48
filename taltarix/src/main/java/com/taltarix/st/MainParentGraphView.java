/*
 * Tree model that gives a child count only for parent links; every other link reports zero
 * children.
 */
package com.taltarix.st;

class MainParentGraphView extends GraphTreeModel {
     int getChildCount(Link lnk) {
        return (isParentLink(lnk)) ? super.getChildCount(lnk) : 0;
    }
}
