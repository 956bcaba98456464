package com.obvevan.db.admin.nodes;

import javax.swing.Icon;

/**
 * One node of the admin tree. The Admin window draws it with its label and icon.
 */
public abstract class AdminNode {
    private AdminNode parent;

    public AdminNode(AdminNode parent) {
        this.parent = parent;
    }

    public AdminNode getParent() {
        return parent;
    }

    /**
     * Nodes with a menu show their ancestors' menus too, unless they return false.
     */
    public boolean isParentMenuInherited() {
        return true;
    }

    public abstract String getLabel();

    public abstract Icon getIcon();
}
