/*
 * Asks the user for a code and an optional label in a modal dialog. run shows the dialog and
 * returns ret, which Ok sets to true for a non-empty code and Escape or Annuler set to false;
 * getCode and getLibelle then read the fields, with the label falling back to the code. The Escape
 * action is built in createRootPane, which the JDialog constructor calls before initialize lays
 * out the form.
 */
package fr.quanenix.finances.cp.utils.ui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class DlgGetPair extends JDialog {
	private static final long serialVersionUID = 5506053470241303864L;

	private static final String TITLE = "Informations";

	static {
		System.out.println(System.getProperty("os.name"));
		if(System.getProperty("os.name").toLowerCase().indexOf("win")>=0)
			setDefaultLookAndFeelDecorated(true);
	}

	private JButton pbOk;

	private JButton pbCancel;

	private boolean ret;

	private Action escapeAction;


	private String question;


	private JTextField dfCode;

	private JTextField dfLibelle;

	public DlgGetPair(JFrame owner, String question) {
		super(owner, TITLE, true);
		this.question = question;
		initialize();
	}

	public void initialize() {
		// Each element sits on an even row of the FormLayout below (2, 4, 6, 8, 10, 12), and the
		// odd rows are spacing gaps.
		int sepInfo = 2;
		int lineInfo = sepInfo + 2;
		int sepData = lineInfo + 2;
		int codeLine = sepData + 2;
		int libelleLine = codeLine + 2;
		int buttonLine = libelleLine + 2;

		JTextArea area = null;

		FormLayout fl = new FormLayout(
								"3dlu,20dlu,pref,3dlu,pref,3dlu",
								"7dlu,pref,3dlu,pref,7dlu,pref,3dlu,pref,1dlu,pref,10dlu,pref,3dlu");
		CellConstraints cc = new CellConstraints();
		PanelBuilder pb = new PanelBuilder(fl);

		IhmFactory iF = IhmFactory.newInstance();

		pb.addSeparator(TITLE, cc.xyw(2, sepInfo, 4));
		pb.add(area = new JTextArea(), cc.xyw(3, lineInfo, 3));
		pb.addSeparator("Donn\u00e9es", cc.xyw(2, sepData, 4));

		pb.add(iF.newLabel("Code", "normal"), cc.xy(3, codeLine));
		pb.add(dfCode = new JTextField(), cc.xy(5, codeLine));

		pb.add(iF.newLabel("Libell\u00e9", "normal"), cc.xy(3, libelleLine));
		pb.add(dfLibelle = new JTextField(), cc.xy(5, libelleLine));

		JPanel bPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// escapeAction is already set here because createRootPane ran inside the super
		// constructor, so this button shares the Escape key's action and its Annuler text.
		pbCancel = new JButton(escapeAction);
		pbOk = new JButton("Ok");
		bPane.add(pbOk);
		bPane.add(pbCancel);
		pb.add(bPane, cc.xyw(2, buttonLine, 4));
		dfCode.setColumns(15);
		this.add(pb.getPanel());

		area.setEditable(false);
		area.setLineWrap(true);
		area.setRows(3);
		area.setBackground(this.getBackground());
		area.setText(question);

		pbOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkReponse();
			}
		});
		// Enter presses Ok, so the input still goes through checkReponse.
		this.getRootPane().setDefaultButton(pbOk);
		this.pack();
		this.setLocationRelativeTo(this.getParent());
	}

	protected JRootPane createRootPane() {
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		JRootPane rp = new JRootPane();
		escapeAction = new AbstractAction("Annuler") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent evt) {
				ret = false;
				DlgGetPair.this.setVisible(false);
			}
		};

		rp.registerKeyboardAction(escapeAction, "TOTOTOTO", ks,
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rp;
	}

	/**
	 * A non-empty code hides the dialog with ret true, which ends run's modal wait; an empty code
	 * shows a warning and leaves the dialog open.
	 */
	protected void checkReponse() {
		if((dfCode.getText()!=null) && (dfCode.getText().length()>0)) {
			this.setVisible(false);
			ret = true;
		} else {
			JOptionPane.showMessageDialog(this, "Le code est obligatoire", "Erreur de saisie", JOptionPane.WARNING_MESSAGE);
			ret = false;
		}
	}

	public String getCode() {
		return dfCode.getText();
	}

	public String getLibelle() {
		return (dfLibelle.getText()==null || dfLibelle.getText().length()==0) ? dfCode.getText() : dfLibelle.getText();
	}

	/**
	 * setVisible(true) blocks until the dialog is hidden. Closing it from the window frame leaves
	 * ret at its last value, which is false on first use.
	 */
	public boolean run() {
		setVisible(true);
		toFront();
		return ret;
	}

	public void setVisible(boolean b) {
		dfCode.grabFocus();
		super.setVisible(b);
	}
}
