package com.obvevan.db.admin.nodes;

/**
 * One entry of a node's menu: the action passed back to menuAction and its label.
 */
public final class MenuItem {
    private int action;
    private String label;

    public MenuItem(int action, String label) {
        this.action = action;
        this.label = label;
    }

    public int getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }
}
