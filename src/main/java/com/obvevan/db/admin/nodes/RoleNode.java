/*
 * Shows one role in the tree with a fixed icon and a label that depends on the role's type. Only
 * type 1 adds its permissions to the label; each constructor sets the parent, collection, role and
 * type, and the longer ones also set permissions or a user id.
 */
package com.obvevan.db.admin.nodes;

import com.obvevan.db.client.CollectionClient;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * One role: a database role (type 0), a role with access to a collection (type 1, with its
 * permissions) or a role held by a user (type 2).
 */
public final class RoleNode extends AdminNode implements HasCollection {
    private static final Icon RoleIcon = new ImageIcon(RoleNode.class.getResource("role_mini.gif"));

    /**
     * Names of the permission bits, lowest bit first.
     */
    public static final String[] PERMISSIONS = { "Read", "Write", "Execute", "Manage" };

    private CollectionClient col;
    private String role;
    private int type;
    /**
     * Set only by the constructor that takes it; for the other constructors it stays 0.
     */
    private int permissions;
    private String userID;

    public RoleNode(AdminNode parentNode, CollectionClient col, String role, int type) {
        super(parentNode);
        this.col = col;
        this.role = role;
        this.type = type;
    }

    public RoleNode(AdminNode parentNode, CollectionClient col, String role, int type, int permissions) {
        this(parentNode, col, role, type);
        this.permissions = permissions;
    }

    public RoleNode(AdminNode parentNode, CollectionClient col, String role, int type, String userID) {
        this(parentNode, col, role, type);
        this.userID = userID;
    }

    public String getLabel() {
        // Types other than 1 show the bare role name.
        if (type != 1) {
            return role;
        }

        StringBuffer label = new StringBuffer(role).append(" (");
        boolean first = true;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            // Each set bit among the four lowest adds its name, and higher bits are ignored. For
            // example, permissions 5 sets bits 0 and 2, giving "role (Read, Execute)".
            if ((permissions & (1 << i)) != 0) {
                label.append(first ? "" : ", ").append(PERMISSIONS[i]);
                first = false;
            }
        }
        // If no bit matched, first is still true, so the label ends "(none)".
        return label.append(first ? "none)" : ")").toString();
    }

    public Icon getIcon() {
        return RoleIcon;
    }

    public CollectionClient getCollection() {
        return col;
    }
}
