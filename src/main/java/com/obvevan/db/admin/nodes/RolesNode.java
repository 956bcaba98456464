/*
 * Shows roles in one of three scopes, fixed when the node is built: all database roles (type 0),
 * the access control entries of this collection with their permission values (type 1), or the
 * roles granted to one user (type 2). getChildren builds a new AccessManagerClient from the
 * collection's client on each call. It turns each role into a RoleNode that is given this node,
 * the collection and the scope. Only the collection scope offers a menu, whose add action opens a
 * PermissionsDialog for the collection and asks for this node to be reloaded.
 */
package com.obvevan.db.admin.nodes;

import com.obvevan.db.admin.Admin;
import com.obvevan.db.admin.dialogs.PermissionsDialog;
import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.common.security.AccessManagerClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class RolesNode extends AdminNode implements HasCollection, HasChildren, HasMenu {
    private static final AdminNode[] EmptyAdminNodes = new AdminNode[0];

    private static final Icon RolesIcon = new ImageIcon(CollectionNode.class.getResource("roles_mini.gif"));

    public static final int ACTION_ADD = 0;

    private static final MenuItem[] Menu = { new MenuItem(ACTION_ADD, "Add Role") };

    private CollectionClient col;
    // 0 = database roles, 1 = collection roles, 2 = roles of a user
    private int type;
    /**
     * Set only by the user constructor and left null by the other one; case 2 of getChildren
     * passes it to listRolesForUser and to each RoleNode.
     */
    private String userID;

    /**
     * Fixes the scope to 2, so the children are the roles granted to userID.
     */
    public RolesNode(AdminNode parentNode, CollectionClient col, String userID) {
        super(parentNode);
        this.col = col;
        this.type = 2;
        this.userID = userID;
    }

    /**
     * Meant for scopes 0 and 1; a value outside 0 to 2 gives a null label, no children and no
     * menu.
     */
    public RolesNode(AdminNode parentNode, CollectionClient col, int type) {
        super(parentNode);
        this.col = col;
        this.type = type;
    }

    public String getLabel() {
        switch (type) {
        case 0:
            return "Database Roles";
        case 1:
            return "Collection Roles";
        case 2:
            return "User Roles";
        default:
            return null;
        }
    }

    public String getMenuTitle() {
        return "Roles";
    }

    public Icon getIcon() {
        return RolesIcon;
    }

    public CollectionClient getCollection() {
        return col;
    }

    /**
     * The server is queried again on every call, so the list follows its current state; any
     * exception from the manager or from the casts below is swallowed and shows as an empty list.
     */
    public AdminNode[] getChildren() {
        try {
            AccessManagerClient manager = new AccessManagerClient(col.getClient());

            switch (type) {
            case 0: {
                String[] roles = manager.listRoles();
                AdminNode[] list = new AdminNode[roles.length];
                for (int i = 0; i < roles.length; i++) {
                    list[i] = new RoleNode(this, col, roles[i], type);
                }
                return list;
            }
            case 1: {
                // Keys are role names and values are Integer permissions; an entry ("editor", 3)
                // becomes a RoleNode carrying 3.
                Map acl = manager.listAccessControl(col.getCanonicalName());

                List list = new ArrayList();

                Iterator iter = acl.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String role = (String) entry.getKey();
                    Integer permissions = (Integer) entry.getValue();
                    list.add(new RoleNode(this, col, role, type, permissions.intValue()));
                }

                // Passing the zero-length AdminNode array makes toArray return an AdminNode[], so
                // the cast succeeds.
                return (AdminNode[])list.toArray(EmptyAdminNodes);
            }
            case 2: {
                String[] roles = manager.listRolesForUser(userID);
                AdminNode[] list = new AdminNode[roles.length];
                for (int i = 0; i < roles.length; i++) {
                    // Passes userID along so each child role is tied to this user.
                    list[i] = new RoleNode(this, col, roles[i], 2, userID);
                }
                return list;
            }
            default:
                return EmptyAdminNodes;
            }
        } catch (Exception e) {
            return EmptyAdminNodes;
        }
    }

    public MenuItem[] getMenu() {
        // The Add Role item is offered only in collection scope.
        if (this.type == 1) {
            return Menu;
        } else {
            return null;
        }
    }

    public int menuAction(int action) {
        switch (action) {
        case ACTION_ADD: {
            Admin admin = Admin.getInstance();
            // Outside collection scope the add action opens nothing, but the node is still
            // reloaded.
            if (this.type == 1) {
                PermissionsDialog perms = new PermissionsDialog(admin, col);
                perms.show();
            }
        }
        }

        // Returns RELOAD_NODE for every action, even when no dialog was shown.
        return RELOAD_NODE;
    }
}
