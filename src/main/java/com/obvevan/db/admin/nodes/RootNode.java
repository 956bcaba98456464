/*
 * Top of the admin tree, with no parent above it. Its menu can connect to a database or attach a
 * filesystem, and each action opens a dialog with the Admin window as owner.
 */
package com.obvevan.db.admin.nodes;

import com.obvevan.db.admin.Admin;
import com.obvevan.db.admin.dialogs.ConnectDialog;
import com.obvevan.db.admin.dialogs.FilesystemDialog;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class RootNode extends AdminNode implements HasMenu {
    private static final Icon RootIcon = new ImageIcon(RootNode.class.getResource("servers_mini.gif"));

    public static final int ACTION_CONNECT = 0;
    public static final int ACTION_ADDFS = 1;

    private static final MenuItem[] Menu = { new MenuItem(ACTION_CONNECT, "Connect to Database"), new MenuItem(ACTION_ADDFS, "Attach Filesystem") };

    public RootNode() {
        // Passes null as the parent because nothing sits above this node.
        super(null);
    }

    public String getLabel() {
        return "dbXML Data Sources";
    }

    public Icon getIcon() {
        return RootIcon;
    }

    public String getMenuTitle() {
        return "Sources";
    }

    public MenuItem[] getMenu() {
        return Menu;
    }

    /**
     * Returns false, so this node does not take menu items from a parent.
     */
    public boolean isParentMenuInherited() {
        return false;
    }

    /**
     * Only opens a dialog; connecting or attaching is left to ConnectDialog or FilesystemDialog,
     * so this node triggers no reload of its own.
     */
    public int menuAction(int action) {
        Admin admin = Admin.getInstance();
        switch (action) {
        case ACTION_CONNECT: {
            ConnectDialog connect = new ConnectDialog(admin);
            connect.show();

            break;
        }
        case ACTION_ADDFS: {
            FilesystemDialog attach = new FilesystemDialog(admin);
            attach.show();
            break;
        }
        }

        // Returns RELOAD_NOTHING for every action, including unknown ones.
        return RELOAD_NOTHING;
    }
}
