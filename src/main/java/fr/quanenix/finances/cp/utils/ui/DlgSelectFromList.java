/*
 * A modal dialog that lists strings in single-selection mode; the user confirms with Ok, Enter or
 * a double-click, or cancels with the Cancel button or Escape. run resets the result, blocks on
 * setVisible until checkReponse or the escape action hides the dialog, and then returns whether a
 * value was chosen. getSelectedValue then reads the list's selection.
 */
package fr.quanenix.finances.cp.utils.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Dialogue modal proposant une liste de valeurs dont on choisit une (Ok ou double-clic).
 */
public class DlgSelectFromList extends JDialog {
	private static final long serialVersionUID = 1L;

	private static final String TITLE = "Liste des \u00e9l\u00e9ments";

	private JList<String> list;

	/**
	 * Result of the last run: true only when checkReponse accepted a selection, false after Cancel
	 * or Escape.
	 */
	private boolean ret;

	// Pas d'initialiseur : createRootPane la renseigne pendant le constructeur de JDialog.
	private Action escapeAction;

	public DlgSelectFromList(JFrame owner, Collection<String> values) {
		super(owner, TITLE, true);
		initialize(values);
	}

	protected void initialize(Collection<String> values) {
		FormLayout fl = new FormLayout("3dlu,200dlu,3dlu",
				"7dlu,pref,3dlu,fill:120dlu,7dlu,pref,3dlu");
		CellConstraints cc = new CellConstraints();
		PanelBuilder pb = new PanelBuilder(fl);

		// Values are copied in the collection's iteration order; later changes to the collection
		// do not reach the list.
		list = new JList<String>(values.toArray(new String[values.size()]));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		pb.addSeparator("Choisir une valeur", cc.xy(2, 2));
		pb.add(new JScrollPane(list), cc.xy(2, 4));

		JPanel bPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton pbOk = new JButton("Ok");
		bPane.add(pbOk);
		// escapeAction already exists here because createRootPane ran inside the superclass
		// constructor, so Cancel and Escape share one action.
		bPane.add(new JButton(escapeAction));
		pb.add(bPane, cc.xy(2, 6));
		this.add(pb.getPanel());

		pbOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkReponse();
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click with nothing selected is ignored instead of showing the warning
				// that Ok would show.
				if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0)
					checkReponse();
			}
		});
		// Enter triggers Ok, which goes through the same selection check.
		this.getRootPane().setDefaultButton(pbOk);
		this.pack();
		this.setLocationRelativeTo(this.getParent());
	}

	/**
	 * Called by the JDialog constructor before this class's field initializers run, hence the
	 * uninitialised escapeAction declaration.
	 */
	protected JRootPane createRootPane() {
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		JRootPane rp = new JRootPane();
		escapeAction = new AbstractAction("Annuler") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				ret = false;
				DlgSelectFromList.this.setVisible(false);
			}
		};
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the dialog has focus.
		rp.registerKeyboardAction(escapeAction, ks, JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rp;
	}

	/**
	 * Ok ne ferme le dialogue que si une valeur est choisie.
	 */
	protected void checkReponse() {
		if (list.getSelectedIndex() >= 0) {
			ret = true;
			this.setVisible(false);
		} else {
			JOptionPane.showMessageDialog(this, "Choisissez une valeur", "Erreur de saisie",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * La valeur choisie, null si aucune.
	 */
	public String getSelectedValue() {
		// Returns the list's selection even after a cancel, so callers should check run's result
		// first.
		return list.getSelectedValue();
	}

	/**
	 * Affiche le dialogue et rend la main à sa fermeture : true si une valeur a été choisie.
	 */
	public boolean run() {
		// Reset so that a reused dialog closed by the window button reports false. Because the
		// dialog is modal, setVisible returns only once it is hidden.
		ret = false;
		setVisible(true);
		return ret;
	}
}
