package com.obvevan.db.admin.nodes;

/**
 * A node with a popup menu. menuAction returns what the tree must reload: 0 nothing, 2 the
 * node's own children, 5 its parent's children.
 */
public interface HasMenu {
    MenuItem[] getMenu();

    String getMenuTitle();

    int menuAction(int action);

    boolean isParentMenuInherited();
}
