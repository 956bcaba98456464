/*
 * Stands for one trigger of a collection, with its id used as the label, and offers a single drop
 * action. menuAction asks the user to confirm, calls dropTrigger on the collection, and then asks
 * for the parent to be reloaded so the trigger list is rebuilt.
 */
package com.obvevan.db.admin.nodes;

import com.obvevan.db.admin.Admin;
import com.obvevan.db.client.CollectionClient;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class TriggerNode extends AdminNode implements HasMenu, HasCollection {
    private static final Icon TriggerIcon = new ImageIcon(TriggerNode.class.getResource("trigger_mini.gif"));

    public static final int ACTION_DROP = 0;

    private CollectionClient col;
    private String id;

    public TriggerNode(AdminNode parentNode, CollectionClient col, String id) {
        super(parentNode);
        this.col = col;
        this.id = id;
    }

    public String getLabel() {
        return id;
    }

    public Icon getIcon() {
        return TriggerIcon;
    }

    public CollectionClient getCollection() {
        return col;
    }

    public MenuItem[] getMenu() {
        // Builds a new one-item menu array on each call.
        return new MenuItem[] { new MenuItem(ACTION_DROP, "Drop Trigger") };
    }

    public String getMenuTitle() {
        return "Trigger";
    }

    public int menuAction(int action) {
        switch (action) {
        case ACTION_DROP:
            try {
                final String title = "Drop Trigger";
                final String message = "Are you sure you want to drop the\nTrigger '" + id + "'?";

                // Blocks until the user answers; closing the dialog returns a value other than
                // YES_OPTION, so nothing is dropped.
                int res = JOptionPane.showConfirmDialog(Admin.getInstance(), message, title, JOptionPane.YES_NO_OPTION);
                if (res == JOptionPane.YES_OPTION) {
                    col.dropTrigger(id);

                    // Returns RELOAD_PARENT only after a successful drop. A cancel or an error
                    // falls through to RELOAD_NOTHING.
                    return RELOAD_PARENT;
                }
            } catch (Exception e) {
                // Errors from the confirm or the drop are shown as a message in the Admin window
                // instead of being thrown.
                Admin.getInstance().addMessage(e.getMessage());
            }
        }

        return RELOAD_NOTHING;
    }
}
