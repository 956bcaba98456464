/*
 * Lists every database user. getChildren asks an AccessManagerClient for the user ids and wraps
 * each one in a UserNode that shares this collection client. Errors collapse to an empty list. The
 * node also holds a one-item Add User menu array that getMenu returns.
 */
package com.obvevan.db.admin.nodes;

import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.common.security.AccessManagerClient;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class UsersNode extends AdminNode implements HasCollection, HasChildren {
    private static final AdminNode[] EmptyAdminNodes = new AdminNode[0];

    private static final Icon UsersIcon = new ImageIcon(CollectionNode.class.getResource("users_mini.gif"));

    public static final int ACTION_ADD = 0;

    private static final MenuItem[] Menu = { new MenuItem(ACTION_ADD, "Add User") };

    private CollectionClient col;

    public UsersNode(AdminNode parentNode, CollectionClient col) {
        super(parentNode);
        this.col = col;
    }

    public String getLabel() {
        return "Database Users";
    }

    public String getMenuTitle() {
        return "Users";
    }

    public Icon getIcon() {
        return UsersIcon;
    }

    public CollectionClient getCollection() {
        return col;
    }

    public AdminNode[] getChildren() {
        try {
            // A new manager on each call means each listing asks the server again.
            AccessManagerClient manager = new AccessManagerClient(col.getClient());
            String[] users = manager.listUsers();
            AdminNode[] list = new AdminNode[users.length];
            for (int i = 0; i < users.length; i++) {
                // Each UserNode gets the same collection, which it later uses for its own roles
                // listing and for removal.
                list[i] = new UserNode(this, col, users[i]);
            }
            return list;
        } catch (Exception e) {
            // The exception is dropped without a message, so a failed listing looks like a
            // database with no users.
            return EmptyAdminNodes;
        }
    }

    public MenuItem[] getMenu() {
        return Menu;
    }
}
