/*
 * Shows an error in a modal dialog. initialize walks the throwable down to its root cause, shows
 * that cause's message, and keeps its stack trace in a hidden panel that the Afficher/Cacher
 * button toggles. Because the dialog is modal and initialize ends with setVisible(true), each
 * constructor, and so displayException, returns only once the dialog is closed; Fermer disposes
 * it.
 */
package fr.quanenix.finances.cp.utils.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DisplayExceptionDlg extends JDialog implements ActionListener {
	private static final long serialVersionUID = 3979274659365664560L;
	private JButton pbClose = null;
	private JButton pbHideShow = null;
	private JPanel center = null;

	public DisplayExceptionDlg(Dialog owner, Throwable toDisplay) throws HeadlessException {
		super(owner, true);
		initialize(toDisplay);
	}

	public DisplayExceptionDlg(Frame owner, Throwable toDisplay) throws HeadlessException {
		super(owner, "Erreur", true);
		initialize(toDisplay);
	}

	protected void initialize(Throwable toDisplay) {
		// display the root cause
		for(;toDisplay.getCause()!=null;toDisplay=toDisplay.getCause());

		JPanel pane = new JPanel(new BorderLayout());
			pane.add(new JLabel(toDisplay.getMessage()), BorderLayout.NORTH);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            toDisplay.printStackTrace(pw);
            pw.flush();
            String ex = sw.toString();
            pw.close();
            JTextArea ml = new JTextArea(ex);
            ml.setColumns(60);
            ml.setRows(20);
            center = new JPanel();
            center.add(new JScrollPane(ml));
            pane.add(center, BorderLayout.CENTER);
            // Starts hidden; BorderLayout leaves invisible children out of the preferred size, so
            // the first pack gives a compact dialog without the trace.
            center.setVisible(false);
			JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
				buttonPane.add(pbClose = new JButton("Fermer"));
				buttonPane.add(pbHideShow = new JButton("Afficher"));
			pane.add(buttonPane, BorderLayout.SOUTH);
		this.setContentPane(pane);
		pbClose.addActionListener(this);
		this.pack();
		this.setLocationRelativeTo(this.getOwner());
		// Registered before setVisible(true), which blocks. The toggle packs again, so the dialog
		// grows or shrinks with the trace panel.
		pbHideShow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean visible = center.isVisible();
				if(visible) {
					center.setVisible(false);
					pbHideShow.setText("Afficher");
				} else {
					center.setVisible(true);
					pbHideShow.setText("Cacher");
				}
				pack();
			}
		});
        this.setVisible(true);
	}

	/**
	 * Affiche l'erreur dans ce dialogue modal, au-dessus de owner.
	 */
	public static void displayException(Frame owner, Throwable toDisplay) {
		new DisplayExceptionDlg(owner, toDisplay);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
