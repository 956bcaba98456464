/*
 * Shows a modal dialog that collects a server's host, port, user and password. Connect sets these
 * as properties on a new client and connects. On success the database's root collection is added
 * to the admin tree as a data source, and the dialog closes. On failure the exception message goes
 * to the status line, and the dialog stays open for another try.
 */
package com.obvevan.db.admin.dialogs;

import com.obvevan.db.admin.Admin;
import com.obvevan.db.client.dbXMLClient;
import com.obvevan.db.client.xmlrpc.dbXMLClientImpl;
import com.obvevan.util.dbXMLException;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Connects to a database server. Its root collection becomes a data source; a failed connection
 * is told in the dialog, which stays open.
 */
public final class ConnectDialog extends JDialog {
    private Admin admin;

    /**
     * Host and port start filled with the client's defaults.
     */
    private JTextField host = new JTextField(dbXMLClientImpl.DEFAULT_HOST, 20);
    private JTextField port = new JTextField(dbXMLClientImpl.DEFAULT_PORT, 20);
    private JTextField user = new JTextField(20);
    private JPasswordField password = new JPasswordField(20);
    /**
     * A single space gives the status line its height at the first pack.
     */
    private JLabel status = new JLabel(" ");

    public ConnectDialog(Admin admin) {
        super(admin, "Connect to Database", true);
        this.admin = admin;

        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.add(new JLabel("Host"));
        fields.add(host);
        fields.add(new JLabel("Port"));
        fields.add(port);
        fields.add(new JLabel("User"));
        fields.add(user);
        fields.add(new JLabel("Password"));
        fields.add(password);

        JButton connect = new JButton("Connect");
        connect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                connect();
            }
        });
        DialogLayout.layout(this, admin, fields, status, connect);
    }

    private void connect() {
        dbXMLClient client = new dbXMLClientImpl();
        // Host and port are trimmed, while user and password are passed exactly as typed.
        client.setProperty("host", host.getText().trim());
        client.setProperty("port", port.getText().trim());
        client.setProperty("user", user.getText());
        client.setProperty("pass", new String(password.getPassword()));
        try {
            client.connect();
            // Runs only after connect returned without throwing; dispose follows only then.
            admin.addDataSource(client.getDatabase());
            dispose();
        } catch (dbXMLException e) {
            status.setText("Connection failed: " + e.getMessage());
            // Repacks so the dialog grows to fit a long error message.
            pack();
        }
    }
}
