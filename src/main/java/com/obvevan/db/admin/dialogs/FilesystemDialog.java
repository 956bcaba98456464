/*
 * Shows a modal dialog for choosing a database folder, either by typing it or with a directory
 * chooser. Attach passes only the trimmed folder, as the "home" property, to a new client and
 * connects. On success the root collection is added as a data source and the dialog closes. On
 * failure the message appears in the status line, and the dialog stays open.
 */
package com.obvevan.db.admin.dialogs;

import com.obvevan.db.admin.Admin;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.db.client.xmlrpc.dbXMLClientImpl;
import com.obvevan.util.dbXMLException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Attaches a database folder, opened directly without a server. Its root collection becomes a
 * data source.
 */
public final class FilesystemDialog extends JDialog {
    private Admin admin;

    private JTextField folder = new JTextField(30);
    private JLabel status = new JLabel(" ");

    public FilesystemDialog(Admin admin) {
        super(admin, "Attach Filesystem", true);
        this.admin = admin;

        JButton browse = new JButton("Browse...");
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser opens at whatever folder text is typed; empty text leaves the start
                // folder to the chooser.
                JFileChooser chooser = new JFileChooser(folder.getText());
                // Only folders can be picked, never files.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(FilesystemDialog.this) == JFileChooser.APPROVE_OPTION) {
                    // The field changes only when the chooser is approved.
                    folder.setText(chooser.getSelectedFile().getPath());
                }
            }
        });
        JPanel fields = new JPanel(new BorderLayout(4, 4));
        fields.add(new JLabel("Database folder"), BorderLayout.WEST);
        fields.add(folder, BorderLayout.CENTER);
        fields.add(browse, BorderLayout.EAST);

        JButton attach = new JButton("Attach");
        attach.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                attach();
            }
        });
        DialogLayout.layout(this, admin, fields, status, attach);
    }

    private void attach() {
        dbXMLClient client = new dbXMLClientImpl();
        // No host or port is set; CollectionNode uses the "home" property to label this data
        // source with its folder.
        client.setProperty("home", folder.getText().trim());
        try {
            client.connect();
            admin.addDataSource(client.getDatabase());
            dispose();
        } catch (dbXMLException e) {
            status.setText("Attach failed: " + e.getMessage());
            // Repacks so the dialog grows to fit a long error message.
            pack();
        }
    }
}
