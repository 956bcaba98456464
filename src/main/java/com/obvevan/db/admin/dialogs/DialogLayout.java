/*
 * Builds the shared dialog layout: the fields in the centre, then the status line above a
 * right-aligned row holding the action button and Cancel. It must be called after the caller has
 * created these components, because it sets the content pane, packs and positions the dialog.
 */
package com.obvevan.db.admin.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The layout the admin dialogs share: their fields, a status line, then the action button and
 * Cancel.
 */
final class DialogLayout {
    /**
     * Holds only a static helper and is never instantiated.
     */
    private DialogLayout() {
    }

    static void layout(final JDialog dialog, Component owner, JComponent fields, JLabel status, JButton action) {
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(action);
        buttons.add(cancel);

        JPanel south = new JPanel(new BorderLayout());
        south.add(status, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);

        JPanel content = new JPanel(new BorderLayout(4, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(fields, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // Enter in any field triggers the action button.
        dialog.getRootPane().setDefaultButton(action);

        // Packing first means the dialog is centred on its owner at its final size.
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
    }
}
