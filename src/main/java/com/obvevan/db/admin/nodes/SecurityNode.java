/*
 * Groups the security view of a database into two fixed children, the users node and the
 * database-wide roles node, both sharing this collection client.
 */
package com.obvevan.db.admin.nodes;

import com.obvevan.db.client.CollectionClient;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class SecurityNode extends AdminNode implements HasChildren {
    private static final Icon SecurityIcon = new ImageIcon(SecurityNode.class.getResource("security_mini.gif"));

    private CollectionClient col;

    public SecurityNode(AdminNode parentNode, CollectionClient col) {
        super(parentNode);

        this.col = col;

    }

    public String getLabel() {
        return "Database Security";
    }

    public Icon getIcon() {
        return SecurityIcon;
    }

    /**
     * Builds new child nodes on each call without contacting the server; the children do their own
     * listing in their getChildren.
     */
    public AdminNode[] getChildren() {
        AdminNode[] list = new AdminNode[2];
        list[0] = new UsersNode(this, col);
        // type 0: database roles
        list[1] = new RolesNode(this, col, 0);
        return list;
    }
}
