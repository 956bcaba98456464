/*
 * Stands for one database user by id. Its only child is a user-scope RolesNode that lists this
 * user's roles, and its menu removes the user. Removal asks for confirmation, calls removeUser
 * through an AccessManagerClient built from the collection's client, and asks for the parent to be
 * reloaded so the user list is rebuilt.
 */
package com.obvevan.db.admin.nodes;

import com.obvevan.db.admin.Admin;
import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.common.security.AccessManagerClient;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class UserNode extends AdminNode implements HasMenu, HasChildren, HasCollection {
    private static final Icon UserIcon = new ImageIcon(UserNode.class.getResource("user_mini.gif"));

    public static final int ACTION_REMOVE = 0;

    private CollectionClient col;
    private String id;

    public UserNode(AdminNode parentNode, CollectionClient col, String id) {
        super(parentNode);
        this.col = col;
        this.id = id;
    }

    public String getLabel() {
        return id;
    }

    public Icon getIcon() {
        return UserIcon;
    }

    public CollectionClient getCollection() {
        return col;
    }

    public AdminNode[] getChildren() {
        AdminNode[] list = new AdminNode[1];
        // The three-argument RolesNode constructor fixes the scope to the roles of this id.
        list[0] = new RolesNode(this, col, id);

        return list;
    }

    public MenuItem[] getMenu() {
        // Builds a new one-item menu array on each call.
        return new MenuItem[] { new MenuItem(ACTION_REMOVE, "Remove User") };
    }

    public String getMenuTitle() {
        return "User";
    }

    public int menuAction(int action) {
        switch (action) {
        case ACTION_REMOVE:
            try {
                final String title = "Remove User";
                final String message = "Are you sure you want to remove the\nUser '" + id + "'?";

                int res = JOptionPane.showConfirmDialog(Admin.getInstance(), message, title, JOptionPane.YES_NO_OPTION);
                if (res == JOptionPane.YES_OPTION) {
                    // The manager is created only after the user confirms, so cancelling makes no
                    // server call.
                    AccessManagerClient manager = new AccessManagerClient(col.getClient());
                    manager.removeUser(id);

                    // Returns RELOAD_PARENT only after a successful removal. A cancel or an error
                    // falls through to RELOAD_NOTHING.
                    return RELOAD_PARENT;
                }
            } catch (Exception e) {
                // A failure is shown as a message in the Admin window; the node stays in place
                // because RELOAD_NOTHING is returned.
                Admin.getInstance().addMessage(e.getMessage());
            }
        }

        return RELOAD_NOTHING;
    }
}
