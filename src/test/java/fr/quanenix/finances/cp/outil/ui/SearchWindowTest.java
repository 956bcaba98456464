/*
 * Drives the search window end to end: start builds a MainWindow on the event thread against a
 * temporary copy of the sample base and a free port, and stop shuts the client down and disposes
 * the window, so a test can call both to restart. Helpers find components by name, button text or
 * tooltip and fill criterion lines. UI actions run through invokeAndWait, except clicks that open
 * a modal dialog, which use invokeLater while the test thread polls Window.getWindows for that
 * dialog. The tests check the result table and CSV, warnings, saved searches, the game and the
 * Variations plug-in.
 */
package fr.quanenix.finances.cp.outil.ui;

import static org.junit.Assert.*;

import fr.quanenix.finances.cp.outil.common.config.CritereModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentsModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentsParser;
import fr.quanenix.finances.cp.outil.common.config.EtatModel;
import fr.quanenix.finances.cp.outil.common.config.PluginModel;
import fr.quanenix.finances.cp.outil.common.config.PropertyModel;
import fr.quanenix.finances.cp.outil.ui.table.EtatResultTableModel;
import fr.quanenix.finances.cp.utils.Pair;
import fr.quanenix.finances.cp.utils.ui.DisplayExceptionDlg;
import fr.quanenix.finances.cp.utils.ui.DlgGetPair;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Une recherche dans la fenêtre qu'ouvre le menu de MainWindow, sur une copie de la base exemple
 * (déjà initialisée : aucun dialogue ne s'ouvre), sous Xvfb.
 */
public class SearchWindowTest {
	/**
	 * Assigned by start on the event thread, then used from the test thread and by stop.
	 */
	private MainWindow mw;

	@Before
	public void start() throws Exception {
		// Each test gets a fresh copy, so searches and saves never change stubs/db.
		Path db = Files.createTempDirectory("db");
		Path sample = Paths.get("stubs/db");
		try (Stream<Path> s = Files.walk(sample)) {
			// Files.walk lists a directory before its contents, so each directory is created as an
			// empty copy before its files are copied into it.
			for (Path p : (Iterable<Path>) s::iterator) {
				Files.copy(p, db.resolve(sample.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// createDirectories does nothing if the copy already brought config.data.
		Files.createDirectories(db.resolve("config.data"));
		Files.write(db.resolve("config.data/1.xml"), "<user-info pwd=\"secret\"/>".getBytes());
		int port;
		// Port 0 lets the system pick a free port; the socket is closed right away so the program
		// can bind that port itself.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		File cfg = db.resolve("system.xml").toFile();
		// The system file names that port and the temp base, and its path and the port are
		// published as system properties before the window is built.
		Files.write(cfg.toPath(), ("<system><server port=\"" + port + "\"/><database home=\"" + db + "\"/></system>").getBytes());
		System.setProperty("DematClientImpl.startServer.configPath", cfg.getPath());
		System.setProperty("DB.port", String.valueOf(port));
		// Set again on every start because the detail-page test points documents.def.dir at
		// another directory.
		System.setProperty("documents.def.dir", "config/documents");

		// The window is built and shown on the event thread; initialize then runs on the test
		// thread and must report success.
		SwingUtilities.invokeAndWait(() -> {
			mw = new MainWindow();
			mw.setVisible(true);
		});
		assertTrue(mw.initialize());
	}

	@After
	public void stop() throws Exception {
		// The client is shut down before the window is disposed; savedSearchComesBackAfterARestart
		// calls this mid-test and then calls start again.
		mw.wrapper.getClient().shutdown(0);
		SwingUtilities.invokeAndWait(() -> mw.dispose());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Container) {
				find((Container) child, type, found);
			}
		}
		if (c instanceof JMenu) {
			find(((JMenu) c).getPopupMenu(), type, found);
		}
		return found;
	}

	/**
	 * Returns the first match whose component name, button text or tooltip equals name, so a
	 * caller may use whichever of the three the component has; if nothing matches, the test fails
	 * with the name.
	 */
	private static <T extends Component> T named(Container c, Class<T> type, String name) {
		for (T t : find(c, type, new ArrayList<T>())) {
			if (name.equals(t.getName()) || t instanceof AbstractButton && name.equals(((AbstractButton) t).getText())
			        || t instanceof javax.swing.JComponent && name.equals(((javax.swing.JComponent) t).getToolTipText())) {
				return t;
			}
		}
		throw new AssertionError(name);
	}

	/** Choisit le critère de la ligne, et son lien ET/OU. */
	private static void critere(CriteriaViewer cv, int index, String andOr) {
		// The two combos of a line are told apart by their first item: the criterion chooser lists
		// CritereModel objects, and the link chooser lists Pair items starting with &&.
		for (JComboBox<?> cbx : find(cv, JComboBox.class, new ArrayList<JComboBox>())) {
			Object first = cbx.getItemAt(0);
			if (first instanceof CritereModel) {
				cbx.setSelectedIndex(index);
			} else if (andOr != null && first instanceof Pair && "&&".equals(((Pair) first).key)) {
				cbx.setSelectedItem(new Pair(andOr, ""));
			}
		}
	}

	/** Nom commence par DU, OU (grade RED ET net >= 2000). */
	private static List<CriteriaViewer> threeCriteria(SearchWindow sw) {
		named(sw, JTextField.class, "VALEUR:nom").setText("DU");
		// The label must match the button's text or tooltip exactly, spelling included.
		AbstractButton add = named(sw, AbstractButton.class, "Ajouter un critère de reherche");
		add.doClick();
		add.doClick();
		List<CriteriaViewer> lines = find(sw, CriteriaViewer.class, new ArrayList<CriteriaViewer>());
		critere(lines.get(1), 2, "||");
		named(lines.get(1), JComboBox.class, "VALEUR:grade").setSelectedItem(new Pair("RED", ""));
		critere(lines.get(2), 1, "&&");
		named(lines.get(2), JComboBox.class, "OPERATEUR:net").setSelectedItem(new Pair(">=", ""));
		named(lines.get(2), JTextField.class, "VALEUR:net").setText("2000");
		return lines;
	}

	private SearchWindow openSearch() throws Exception {
		// invokeAndWait returns once the menu action has added the SearchWindow to the content
		// pane, so the lookup on the test thread finds it.
		SwingUtilities.invokeAndWait(() -> named(mw.getJMenuBar(), JMenuItem.class, "Bulletins de paye").doClick());
		return find(mw.getContentPane(), SearchWindow.class, new ArrayList<SearchWindow>()).get(0);
	}

	/** Attend le dialogue modal de ce titre et rend son JOptionPane. */
	private static JOptionPane dialog(String title) throws InterruptedException {
		// Polls every 50 ms with no limit of its own; the test timeouts end the wait if the dialog
		// never shows. An empty title matches the untitled warnings.
		while (true) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return find(((JDialog) w).getContentPane(), JOptionPane.class, new ArrayList<JOptionPane>()).get(0);
				}
			}
			Thread.sleep(50);
		}
	}

	@Test(timeout = 60000)
	public void searchWithCriteriaFillsTheTableAndTheCsv() throws Exception {
		SearchWindow sw = openSearch();

		SwingUtilities.invokeAndWait(() -> {
			List<CriteriaViewer> lines = threeCriteria(sw);
			named(lines.get(1), JCheckBox.class, "Afficher le champ").setSelected(true);
			named(sw, AbstractButton.class, "Chercher").doClick();
		});

		JTable table = find(sw, JTable.class, new ArrayList<JTable>()).get(0);
		EtatResultTableModel tm = (EtatResultTableModel) table.getModel();
		String nl = System.getProperty("line.separator");
		// Expected rows are names starting with DU, plus the RED grade with a net of 2000 or more;
		// each line, the header included, ends with the separator.
		assertEquals("Matricule;Nom;Prénom;Année;Mois;Net à payer;Grade;" + nl
		        + "A001;DUPONT;Jean;2024;01;1650.00;ADJ;" + nl
		        + "A001;DUPONT;Jean;2024;02;1650.00;ADJ;" + nl
		        + "A003;DURAND;Paul;2024;01;4000.00;ATT;" + nl
		        + "A003;DURAND;Paul;2024;02;4200.00;ATT;" + nl
		        + "A004;LEROY;Claire;2024;01;2400.00;RED;" + nl, tm.getCsvBuffer(";", true, null));
		// Cells hold typed values: row 3, column 5 is the Double 4200, which the CSV shows as
		// 4200.00.
		assertEquals(Double.valueOf(4200), tm.getValueAt(3, 5));
		assertEquals("A001\tDUPONT\tJean\t2024\t02\t1650.00\tADJ\t", tm.getCsvBuffer("\t", false, new int[] { 1 }).split(nl)[1]);
		// A finished search enables the export menu item.
		assertTrue(named(mw.getJMenuBar(), JMenuItem.class, "Exporter...").isEnabled());
	}

	@Test(timeout = 60000)
	public void doubleClickOnARowOpensTheDetailPageInTheNavigator() throws Exception {
		Path dir = Files.createTempDirectory("nav");
		Path rec = dir.resolve("page.html");
		Path script = dir.resolve("nav.sh");
		// The navigator command becomes a script that copies the page it receives as its first
		// argument to page.html, where the test can read it.
		Files.write(script, ("#!/bin/sh\ncp \"$1\" " + rec + "\n").getBytes());
		script.toFile().setExecutable(true);
		System.setProperty("navigator.command.line", script.toString());
		// la feuille, précédée d'un commentaire qui place le « à » de « Net à payer » à cheval sur 256 octets
		String sheet = new String(Files.readAllBytes(Paths.get("config/documents/bulletin.xsl")), "UTF-8");
		int head = sheet.indexOf('\n') + 1;
		// The substring ends just after "Net ", so its UTF-8 length L is the byte offset of à. The
		// inserted comment adds pad + 7 bytes after the first line, moving à to L + pad + 7, which
		// is 255 modulo 256. For L = 1000, pad = floorMod(-752, 256) = 16, and à starts at byte
		// 1023, so its second byte is byte 1024.
		int pad = Math.floorMod(255 - sheet.substring(0, sheet.indexOf("Net à payer</td>") + 4).getBytes("UTF-8").length - 7, 256);
		Files.write(dir.resolve("bulletin.xsl"), (sheet.substring(0, head) + "<!--" + " ".repeat(pad) + "-->"
		        + sheet.substring(head)).getBytes("UTF-8"));
		// From here the XSLT is resolved in dir, which picks up the padded sheet; start resets the
		// property for the next test.
		System.setProperty("documents.def.dir", dir.toString());
		try {
			SearchWindow sw = openSearch();
			SwingUtilities.invokeAndWait(() -> {
				named(sw, JTextField.class, "VALEUR:nom").setText("LEROY");
				named(sw, AbstractButton.class, "Chercher").doClick();
			});
			JTable table = find(sw, JTable.class, new ArrayList<JTable>()).get(0);
			SwingUtilities.invokeAndWait(() -> {
				Rectangle r = table.getCellRect(0, 1, true);
				// A mouse event with a click count of 2 on row 0, column 1, sent on the event
				// thread.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				        r.x + 1, r.y + 1, 2, false));
			});
			// The page arrives from another process, so the test polls until the copy is
			// non-empty.
			while (!Files.exists(rec) || Files.size(rec) == 0) {
				Thread.sleep(50);
			}
			String page = new String(Files.readAllBytes(rec), "UTF-8");
			// à must come out as the &agrave; entity even though its two bytes straddle the
			// 256-byte boundary.
			assertTrue(page, page.contains("Bulletin de paye") && page.contains("A004") && page.contains("Claire")
			        && page.contains("Net &agrave; payer"));
		} finally {
			// Cleared in finally, so no later test runs the script.
			System.clearProperty("navigator.command.line");
		}
	}

	@Test(timeout = 60000)
	public void emptyCriterionWarns() throws Exception {
		SearchWindow sw = openSearch();
		// invokeLater, because the warning is modal and would hold invokeAndWait until it closes.
		SwingUtilities.invokeLater(() -> named(sw, AbstractButton.class, "Chercher").doClick());
		JOptionPane warning = dialog("");
		assertEquals("Le champ désigné par le curseur doit être rempli.", warning.getMessage());
		// Setting the option pane's value closes the dialog that shows it.
		SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));
		// No table means the search never ran.
		assertTrue(find(sw, JTable.class, new ArrayList<JTable>()).isEmpty());
	}

	@Test(timeout = 60000)
	public void fiveInARowIsAnnounced() throws Exception {
		// The Jeu menu item opens the game frame; its grid cells are the 100 buttons with empty
		// text.
		SwingUtilities.invokeAndWait(() -> named(mw.getJMenuBar(), JMenuItem.class, "Jeu").doClick());
		JFrame game = null;
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JFrame && "Faire une ligne de 5 pions...".equals(((JFrame) w).getTitle())) {
				game = (JFrame) w;
			}
		}
		List<JButton> cells = new ArrayList<JButton>();
		for (JButton b : find(game.getContentPane(), JButton.class, new ArrayList<JButton>())) {
			if (b.getText().isEmpty()) {
				cells.add(b);
			}
		}
		assertEquals(100, cells.size());
		// The first four cells get X as their action command, as if already played, and a click on
		// the fifth completes a line of five.
		for (int i = 0; i < 4; i++) {
			cells.get(i).setActionCommand("X");
		}
		SwingUtilities.invokeLater(() -> cells.get(4).doClick());
		JOptionPane won = dialog("Morpion");
		assertEquals("Bravo, vous avez gagné.", won.getMessage());
		SwingUtilities.invokeAndWait(() -> won.setValue(JOptionPane.OK_OPTION));
		for (int i = 0; i < 5; i++) {
			// The five winning cells are painted white.
			assertEquals(java.awt.Color.white, cells.get(i).getBackground());
		}
		game.dispose();
	}

	/**
	 * Set by openVariations to the plug-in model chosen in the list; a test edits its properties
	 * before searching.
	 */
	private PluginModel variations;

	@Test(timeout = 60000)
	public void aFixedCriterionBuildsItsPath() throws Exception {
		SearchWindow sw = openSearch();
		DocumentsParser parser = new DocumentsParser();
		parser.parse(new File("config/documents/documents.xml"));
		EtatModel em = ((DocumentsModel) parser.getMarshallable()).getDocuments().get(0).getEtats().get(0);
		// A one-element array carries the result or the exception out of the event-thread lambda,
		// so a failure shows in the assertion message.
		Object[] got = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			CritereModel nom = em.getElement().getCriteres().get(0).clone();
			nom.getValeurs().add(new PropertyModel("OPERATEUR:nom", "starts-with"));
			nom.getValeurs().add(new PropertyModel("VALEUR:nom", "DU"));
			// With values already set on the criterion, the viewer replaces the operator and value
			// placeholders in Agent/Nom/@V and wraps the predicate in brackets.
			CriteriaViewer fixed = new CriteriaViewer(sw, em, null, null, true, true);
			fixed.changeCritereModel(nom);
			try {
				got[0] = fixed.getXPathExpr();
			} catch (Exception ex) {
				got[0] = ex;
			}
		});
		assertEquals("[starts-with(Agent/Nom/@V,\"DU\")]", got[0]);
	}

	/** Choisit le plug-in Variations dans la liste du bouton des recherches spécifiques. */
	private SearchWindow openVariations() throws Exception {
		SearchWindow sw = openSearch();
		// Index 0 is the plug-in, since plug-ins come before saved searches in the list.
		variations = (PluginModel) openRequest(sw, 0);
		// The plug-in's criterion line is built later, so poll for its delta field; the empty
		// invokeAndWait then lets pending event-thread work finish.
		while (find(sw, JTextField.class, new ArrayList<JTextField>()).stream().noneMatch(f -> "VALEUR:delta".equals(f.getName()))) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> { });
		return sw;
	}

	/** Choisit la ligne index de la liste des recherches spécifiques (plug-ins, puis recherches sauvegardées). */
	private static Object openRequest(SearchWindow sw, int index) throws Exception {
		// invokeLater, because the request list is modal; the loop below polls until it shows.
		SwingUtilities.invokeLater(() -> named(sw, AbstractButton.class, "Recherches spécifiques").doClick());
		DlgSelectRequest dlg = null;
		while (dlg == null) {
			for (Window w : Window.getWindows()) {
				if (w instanceof DlgSelectRequest && w.isShowing()) {
					dlg = (DlgSelectRequest) w;
				}
			}
			Thread.sleep(50);
		}
		DlgSelectRequest list = dlg;
		Object[] chosen = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			JList<Object> l = find(list.getContentPane(), JList.class, new ArrayList<JList>()).get(0);
			l.setSelectedIndex(index);
			chosen[0] = l.getSelectedValue();
			// la ligne choisie montre le fond de la sélection
			assertTrue(l.getCellRenderer().getListCellRendererComponent(l, chosen[0], index, true, false).isOpaque());
			named(list.getContentPane(), JButton.class, "Ok").doClick();
		});
		// Returns the chosen entry, which is a PluginModel at index 0.
		return chosen[0];
	}

	/** Lance la recherche et rend le CSV de la nouvelle table. */
	private static String searchCsv(SearchWindow sw) throws Exception {
		// Takes the first table found, so it relies on a single table being in the window.
		SwingUtilities.invokeAndWait(() -> named(sw, AbstractButton.class, "Chercher").doClick());
		return ((EtatResultTableModel) find(sw, JTable.class, new ArrayList<JTable>()).get(0).getModel())
		        .getCsvBuffer(";", true, null);
	}

	@Test(timeout = 60000)
	public void savedSearchComesBackAfterARestart() throws Exception {
		Path file = Files.createTempDirectory("perso").resolve("personnal-config.xml");
		// Saved searches go to a temp file whose appearance tells the test the save is done; the
		// property is cleared in finally.
		System.setProperty("personnal.config.file", file.toString());
		try {
			SearchWindow sw = openSearch();
			JComboBox<?>[] mois = new JComboBox<?>[1];
			SwingUtilities.invokeAndWait(() -> {
				threeCriteria(sw);
				// ET Période 2024 / Janvier : le mois se choisit une fois la liste chargée par le focus
				named(sw, AbstractButton.class, "Ajouter un critère de reherche").doClick();
				CriteriaViewer periode = find(sw, CriteriaViewer.class, new ArrayList<CriteriaViewer>()).get(3);
				// Index 4 is Période; the year is set first, and the month list then loads when
				// the month combo gains focus.
				critere(periode, 4, "&&");
				named(periode, JComboBox.class, "VALEUR:annee").setSelectedItem(new Pair("2024", ""));
				mois[0] = named(periode, JComboBox.class, "VALEUR:mois");
				mois[0].requestFocusInWindow();
			});
			// Poll from the test thread until the focus has filled the month combo.
			while (mois[0].getItemCount() == 0) {
				Thread.sleep(50);
			}
			SwingUtilities.invokeAndWait(() -> mois[0].setSelectedItem(new Pair("1", "")));
			String rows = searchCsv(sw);
			assertTrue(rows, rows.contains("LEROY;Claire;2024;01"));
			// invokeLater, because the name dialog is modal.
			SwingUtilities.invokeLater(() -> named(sw, AbstractButton.class, "Sauvegarder la recherche").doClick());
			JDialog pair = null;
			while (pair == null) {
				for (Window w : Window.getWindows()) {
					if (w instanceof DlgGetPair && w.isShowing()) {
						pair = (JDialog) w;
					}
				}
				Thread.sleep(50);
			}
			JDialog dlg = pair;
			SwingUtilities.invokeAndWait(() -> {
				find(dlg.getContentPane(), JTextField.class, new ArrayList<JTextField>()).get(0).setText("DU-RED");
				named(dlg.getContentPane(), JButton.class, "Ok").doClick();
			});
			// The file exists only once Ok has saved the search.
			while (!Files.exists(file)) {
				Thread.sleep(50);
			}

			// Restart: the client and window go away, and start builds them again on a new temp
			// base and port while personnal.config.file still points at the saved file.
			stop();
			start();
			SearchWindow again = openSearch();
			// Index 1 comes after the plug-in at index 0, so it is the saved search.
			openRequest(again, 1);
			List<CriteriaViewer> lines;
			// Wait until all four criterion lines are rebuilt.
			while ((lines = find(again, CriteriaViewer.class, new ArrayList<CriteriaViewer>())).size() != 4) {
				Thread.sleep(50);
			}
			// le rétablissement en cours sur le thread de l'interface, puis le focus qu'il donne au mois,
			// se terminent avant ceci
			SwingUtilities.invokeAndWait(() -> { });
			JComboBox<?> restored = named(lines.get(3), JComboBox.class, "VALEUR:mois");
			// Wait for the focus the restore gives the month, which loads its list; the next empty
			// invokeAndWait lets the restored selection settle.
			while (!restored.isFocusOwner()) {
				Thread.sleep(50);
			}
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals("1", ((Pair) restored.getSelectedItem()).key);
			assertEquals("DU", named(lines.get(0), JTextField.class, "VALEUR:nom").getText());
			assertEquals("RED", ((Pair) named(lines.get(1), JComboBox.class, "VALEUR:grade").getSelectedItem()).key);
			assertEquals(">=", ((Pair) named(lines.get(2), JComboBox.class, "OPERATEUR:net").getSelectedItem()).key);
			assertEquals("2000", named(lines.get(2), JTextField.class, "VALEUR:net").getText());
			assertEquals("||", lines.get(1).getAndOrEr());
			assertEquals("&&", lines.get(2).getAndOrEr());
			// The same CSV as before the restart shows the restored search is equivalent.
			assertEquals(rows, searchCsv(again));
		} finally {
			System.clearProperty("personnal.config.file");
		}
	}

	/** Lance la recherche du plug-in et rend le CSV de sa table, une fois affichée. */
	private String runVariations(SearchWindow sw, String delta, String type) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Any earlier table is removed first, so the polling below cannot return the previous
			// result.
			find(sw, JTable.class, new ArrayList<JTable>()).forEach(t -> t.getParent().remove(t));
			named(sw, JTextField.class, "VALEUR:delta").setText(delta);
			named(sw, JComboBox.class, "VALEUR:typeVariation").setSelectedItem(new Pair(type, ""));
			named(sw, AbstractButton.class, "Chercher").doClick();
		});
		List<JTable> tables;
		while ((tables = find(sw, JTable.class, new ArrayList<JTable>())).isEmpty()) {
			Thread.sleep(50);
		}
		return ((EtatResultTableModel) tables.get(0).getModel()).getCsvBuffer(";", true, null);
	}

	@Test(timeout = 60000)
	public void variationsKeepsTheAgentsWhosePayMovedByTheThreshold() throws Exception {
		SearchWindow sw = openVariations();
		// The plug-in shows a single criterion line, for its own inputs.
		assertEquals(1, find(sw, CriteriaViewer.class, new ArrayList<CriteriaViewer>()).size());
		// sans la propriété mois.attribute, le mois se lit dans l'attribut V comme les autres
		variations.getProperties().removeIf(p -> "mois.attribute".equals(p.getName()));
		String nl = System.getProperty("line.separator");
		String head = "Matricule;Nom;Prénom;Année;Mois;Net à payer;" + nl;
		// At 10 percent, the 1000 to 1150 rise (+15%) and the 2400 to 1800 fall (-25%) pass, while
		// 4000 to 4200 (+5%) and the unchanged 1650 do not. At 180 euros, +150 fails, while +200
		// and -600 pass.
		assertEquals(head + "A002;MARTIN;Sophie;2024;01;1000.00;" + nl + "A002;MARTIN;Sophie;2024;02;1150.00;" + nl
		        + "A004;LEROY;Claire;2024;01;2400.00;" + nl + "A004;LEROY;Claire;2024;02;1800.00;" + nl,
		        runVariations(sw, "10", "percent"));
		assertEquals(head + "A003;DURAND;Paul;2024;01;4000.00;" + nl + "A003;DURAND;Paul;2024;02;4200.00;" + nl
		        + "A004;LEROY;Claire;2024;01;2400.00;" + nl + "A004;LEROY;Claire;2024;02;1800.00;" + nl,
		        runVariations(sw, "180", "euro"));
	}

	@Test(timeout = 60000)
	public void variationsReportsAnEmptyOrNonNumericDelta() throws Exception {
		SearchWindow sw = openVariations();
		SwingUtilities.invokeLater(() -> {
			// An empty delta raises the same untitled warning as an empty criterion.
			named(sw, JTextField.class, "VALEUR:delta").setText("");
			named(sw, AbstractButton.class, "Chercher").doClick();
		});
		JOptionPane warning = dialog("");
		assertEquals("Le champ désigné par le curseur doit être rempli.", warning.getMessage());
		SwingUtilities.invokeAndWait(() -> warning.setValue(JOptionPane.OK_OPTION));

		SwingUtilities.invokeLater(() -> {
			// A non-numeric delta instead ends in DisplayExceptionDlg, whose first label holds the
			// NumberFormatException message.
			named(sw, JTextField.class, "VALEUR:delta").setText("dix");
			named(sw, AbstractButton.class, "Chercher").doClick();
		});
		JDialog error = null;
		while (error == null) {
			for (Window w : Window.getWindows()) {
				if (w instanceof DisplayExceptionDlg && w.isShowing()) {
					error = (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		assertEquals("For input string: \"dix\"", find(error.getContentPane(), JLabel.class, new ArrayList<JLabel>()).get(0).getText());
		JDialog shown = error;
		SwingUtilities.invokeAndWait(() -> shown.dispose());
		// The window must return to the default cursor after the failed search.
		while (sw.getCursor().getType() != java.awt.Cursor.DEFAULT_CURSOR) {
			Thread.sleep(50);
		}
	}
}
