package com.obvevan.db.admin.nodes;

/**
 * A node with a popup menu. menuAction returns what the tree must reload: nothing, the node's own
 * children or its parent's children.
 */
public interface HasMenu {
    int RELOAD_NOTHING = 0;
    int RELOAD_NODE = 2;
    int RELOAD_PARENT = 5;

    MenuItem[] getMenu();

    String getMenuTitle();

    int menuAction(int action);

    boolean isParentMenuInherited();
}
