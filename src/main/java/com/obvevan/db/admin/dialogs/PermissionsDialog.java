/*
 * Shows a modal dialog that lists the database's roles in a combo box, with one checkbox per
 * RoleNode permission name. Grant packs the ticked boxes into a bit mask and grants it to the
 * chosen role on the collection's canonical name, through an access manager built on the
 * collection's client. The dialog closes on success; on failure the message appears in the status
 * line.
 */
package com.obvevan.db.admin.dialogs;

import com.obvevan.db.admin.Admin;
import com.obvevan.db.admin.nodes.RoleNode;
import com.obvevan.db.client.CollectionClient;
import com.obvevan.db.common.security.AccessManagerClient;
import com.obvevan.util.dbXMLException;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Grants one of the database's roles permissions on a collection.
 */
public final class PermissionsDialog extends JDialog {
    private CollectionClient col;
    private AccessManagerClient manager;

    private JComboBox roles = new JComboBox();
    /**
     * Sized from RoleNode.PERMISSIONS so checkbox i matches bit i, the order in which RoleNode
     * reads the bits.
     */
    private JCheckBox[] permissions = new JCheckBox[RoleNode.PERMISSIONS.length];
    private JLabel status = new JLabel(" ");

    public PermissionsDialog(Admin admin, CollectionClient col) {
        super(admin, "Add Role", true);
        this.col = col;
        this.manager = new AccessManagerClient(col.getClient());

        try {
            // If listing fails, the combo stays empty, so grant later does nothing.
            String[] names = manager.listRoles();
            for (int i = 0; i < names.length; i++) {
                roles.addItem(names[i]);
            }
        } catch (dbXMLException e) {
            status.setText("No roles: " + e.getMessage());
        }

        JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
        fields.add(new JLabel("Role"));
        fields.add(roles);
        fields.add(new JLabel("Permissions"));
        JPanel boxes = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = new JCheckBox(RoleNode.PERMISSIONS[i]);
            boxes.add(permissions[i]);
        }
        fields.add(boxes);

        JButton grant = new JButton("Grant");
        grant.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                grant();
            }
        });
        DialogLayout.layout(this, admin, fields, status, grant);
    }

    private void grant() {
        // Returns silently when no role is available or selected.
        if (roles.getSelectedItem() == null) {
            return;
        }
        int bits = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].isSelected()) {
                // With Read and Execute ticked, i is 0 and 2, so bits is 1 | 4 = 5.
                bits |= 1 << i;
            }
        }
        try {
            manager.grant(col.getCanonicalName(), (String) roles.getSelectedItem(), bits);
            // Closes only once the grant succeeded.
            dispose();
        } catch (dbXMLException e) {
            status.setText("Grant failed: " + e.getMessage());
            pack();
        }
    }
}
