/*
 * Builds the main Swing frame: a desktop of internal windows, a status bar, and File, Search and ?
 * menus. Once main has shown the frame, initialize connects the DatabaseWrapper, asks for a first
 * password if the wrapper requests one, reads documents.xml and the optional personal
 * configuration, and fills the Search menu with one item per état. Each item opens a SearchWindow
 * that shares the same wrapper. Closing one calls innerWindowChanged, which keeps Export enabled
 * only while a selected window can export. Saved searches live in personnalConfig, and quit
 * disconnects, shuts the client down and exits the JVM.
 */
package fr.quanenix.finances.cp.outil.ui;

import com.obvevan.db.client.dbXMLClient;

import fr.quanenix.finances.cp.outil.common.DatabaseWrapper;
import fr.quanenix.finances.cp.outil.common.StringProvider;
import fr.quanenix.finances.cp.outil.common.ToolException;
import fr.quanenix.finances.cp.outil.common.config.DocumentModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentsModel;
import fr.quanenix.finances.cp.outil.common.config.DocumentsParser;
import fr.quanenix.finances.cp.outil.common.config.EtatModel;
import fr.quanenix.finances.cp.outil.common.config.PersonnalConfigParser;
import fr.quanenix.finances.cp.outil.common.config.PersonnalConfigurationModel;
import fr.quanenix.finances.cp.outil.common.config.RechercheModel;
import fr.quanenix.finances.cp.outil.common.listeners.DbEventListener;
import fr.quanenix.finances.cp.outil.common.listeners.StartListener;
import fr.quanenix.finances.cp.outil.ui.ia.Plateau;
import fr.quanenix.finances.cp.utils.ui.DisplayExceptionDlg;
import fr.quanenix.finances.cp.utils.ui.JWaiter;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

/**
 * Fenêtre principale de l'outil de recherche : démarre le serveur, se connecte à la base, lit les
 * définitions des documents et ouvre les fenêtres de recherche.
 */
public class MainWindow extends JFrame {

	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(MainWindow.class);

	/**
	 * Séparateur des champs de l'export CSV ; garde le dernier choisi.
	 */
	public static String fieldSeparator = ";";

	/**
	 * Package-visible and handed to every SearchWindow and to the clean dialog; quit takes the
	 * client to shut down from it.
	 */
	DatabaseWrapper wrapper = new DatabaseWrapper();
	/**
	 * Null until initialize has parsed documents.xml, which is why the Clean item is enabled only
	 * at the end of a successful initialize.
	 */
	private DocumentsModel documents;
	/** Les recherches sauvegardées, lues et écrites dans le fichier {@link #personnalConfigFile()}. */
	private PersonnalConfigurationModel personnalConfig = new PersonnalConfigurationModel("personnal-config");
	private JDesktopPane desktop;
	private JLabel status;
	private JWaiter waiter;
	private JMenu mnuSearch;
	private JMenuItem miExport, miClean;
	/**
	 * Dots appended to the server start message: each pushProgress adds one until the length
	 * reaches 20, and the next call resets it to empty, so the 21st call shows no dots.
	 */
	private String progress = "";

	/** Les messages de la base s'affichent dans la barre d'état. */
	private DbEventListener dbListener = new DbEventListener() {
		public void msg(String message) {
			status.setText(message);
		}
	};

	public MainWindow() {
		super("Outil de recherche");
		initComponents();
	}

	protected void initComponents() {
		desktop = new JDesktopPane();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(desktop, BorderLayout.CENTER);

		JPanel statusBar = new JPanel(new BorderLayout());
		statusBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		statusBar.add(status = new JLabel(" "), BorderLayout.CENTER);
		statusBar.add(waiter = new JWaiter(), BorderLayout.EAST);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		JMenuBar mb = new JMenuBar();
		JMenu mnuFile = new JMenu("Fichier");
		// Acts on whichever internal frame is selected, and only if that frame is a SearchWindow;
		// any other frame is ignored.
		miExport = addItem(mnuFile, "Exporter...", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JInternalFrame f = desktop.getSelectedFrame();
				if (f instanceof SearchWindow) {
					((SearchWindow) f).export();
				}
			}
		});
		// Disabled until innerWindowChanged finds a selected search window whose result can be
		// exported.
		miExport.setEnabled(false);
		mnuFile.addSeparator();
		miClean = addItem(mnuFile, "Nettoyer la base...", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cleanDatabase();
			}
		});
		// Enabled only at the end of a successful initialize, because cleanDatabase passes the
		// parsed documents to its dialog.
		miClean.setEnabled(false);
		mnuFile.addSeparator();
		addItem(mnuFile, "Quitter", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				quit();
			}
		});
		mb.add(mnuFile);

		// Left empty here; initialize adds one submenu per document after documents.xml is read.
		mb.add(mnuSearch = new JMenu("Recherche"));

		JMenu mnuHelp = new JMenu("?");
		addItem(mnuHelp, "Version", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				HtmlViewer viewer = new HtmlViewer(MainWindow.class.getClassLoader()
				        .getResource(ImageResources.VERSION), "Version");
				desktop.add(viewer);
				viewer.setVisible(true);
			}
		});
		addItem(mnuHelp, "Jeu", new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				new Plateau();
			}
		});
		mb.add(mnuHelp);
		setJMenuBar(mb);

		// The close button is routed to quit, so it goes through the same disconnect and server
		// shutdown as the Quit item instead of just hiding the frame.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				quit();
			}
		});
		setSize(900, 650);
		setLocationRelativeTo(null);
	}

	private static JMenuItem addItem(JMenu menu, String label, ActionListener al) {
		JMenuItem mi = new JMenuItem(label);
		mi.addActionListener(al);
		menu.add(mi);
		return mi;
	}

	/**
	 * Démarre le serveur, se connecte, initialise la base au premier lancement (choix du mot de
	 * passe) et lit les définitions des documents. La fenêtre doit être affichée.
	 *
	 * @return false si le programme ne peut pas continuer.
	 */
	boolean initialize() {
		// The waiter is stopped in the finally block on success and on every failure path; the
		// menu building further down runs after it has stopped.
		startWaiter();
		try {
			wrapper.connect(dbListener, new StartListener() {
				public void pushProgress() {
					progress = progress.length() < 20 ? progress + "." : "";
					status.setText("Démarrage du serveur" + progress);
				}
			});
			try {
				// The provider asks again while the user submits an empty password and returns
				// null when the user cancels.
				wrapper.ensureInitialisation(new StringProvider() {
					public String getString(int id) {
						String pwd;
						do {
							pwd = askPassword("Première utilisation : choisissez le mot de passe de la base");
						} while (pwd != null && pwd.length() == 0);
						return pwd;
					}
				});
			} catch (ToolException tEx) {
				// An error code of 1 gets the fixed message that the program cannot go on without
				// a password; any other code shows the exception's own message. In both cases main
				// then calls quit.
				JOptionPane.showMessageDialog(this, tEx.getErrorCode() == 1
				        ? "Sans mot de passe, le programme ne peut pas continuer." : tEx.getMessage(), "Initialisation",
				        JOptionPane.ERROR_MESSAGE);
				return false;
			}

			DocumentsParser parser = new DocumentsParser();
			// The directory comes from the documents.def.dir system property; when it is unset,
			// File with a null parent resolves documents.xml against the working directory.
			parser.parse(new File(System.getProperty("documents.def.dir"), "documents.xml"));
			documents = (DocumentsModel) parser.getMarshallable();

			File personnal = personnalConfigFile();
			// The personal file is optional; without it the empty model from the field initializer
			// is kept.
			if (personnal.exists()) {
				PersonnalConfigParser pcp = new PersonnalConfigParser();
				pcp.parse(personnal);
				personnalConfig = (PersonnalConfigurationModel) pcp.getMarshallable();
			}
		} catch (Exception ex) {
			// Any failure in connecting, initialising or parsing is logged and shown, and
			// returning false makes main quit.
			logger.error("initialize", ex);
			new DisplayExceptionDlg(this, ex);
			return false;
		} finally {
			stopWaiter();
		}

		// Un élément de menu par état, actif si la base contient le document.
		for (final DocumentModel dm : documents.getDocuments()) {
			JMenu mnuDoc = new JMenu(dm.toString());
			for (final EtatModel em : dm.getEtats()) {
				JMenuItem mi = addItem(mnuDoc, em.getTitre(), new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						openSearchWindow(dm, em);
					}
				});
				// An état that the wrapper cannot search still gets a menu item, but the item is
				// disabled.
				mi.setEnabled(wrapper.canSearch(em));
			}
			mnuSearch.add(mnuDoc);
		}
		miClean.setEnabled(true);
		return true;
	}

	protected void openSearchWindow(DocumentModel dm, EtatModel em) {
		try {
			SearchWindow sw = new SearchWindow(this, wrapper, dm, em);
			sw.addInternalFrameListener(new InternalFrameAdapter() {
				@Override
				public void internalFrameClosed(InternalFrameEvent e) {
					// Re-evaluates Export on close, so the item does not stay enabled for a window
					// that no longer exists.
					innerWindowChanged();
				}
			});
			desktop.add(sw);
			sw.setVisible(true);
			// setSelected can throw PropertyVetoException; the catch below reports it like any
			// other failure to open the window.
			sw.setSelected(true);
		} catch (Exception ex) {
			logger.error("openSearchWindow", ex);
			new DisplayExceptionDlg(this, ex);
		}
	}

	/**
	 * Les menus suivent la fenêtre de recherche active : l'export n'est possible qu'avec un
	 * résultat.
	 */
	public void innerWindowChanged() {
		JInternalFrame f = desktop.getSelectedFrame();
		// A null selection fails the instanceof test and disables Export; a frame that is closed
		// but still selected is excluded as well.
		miExport.setEnabled(f instanceof SearchWindow && !f.isClosed()
		        && ((SearchWindow) f).canExport());
	}

	/**
	 * Le nettoyage supprime définitivement : il faut d'abord le mot de passe choisi au premier
	 * lancement.
	 */
	protected void cleanDatabase() {
		// If the user cancels, the method returns silently, and a wrong password only shows an
		// error. DlgCleanDatabase opens only after checkUserPassword accepts the entry.
		String pwd = askPassword("Mot de passe de la base");
		if (pwd == null) {
			return;
		}
		if (!wrapper.checkUserPassword(pwd)) {
			JOptionPane.showMessageDialog(this, "Mot de passe incorrect.", "Nettoyage",
			        JOptionPane.ERROR_MESSAGE);
			return;
		}
		new DlgCleanDatabase(this, documents, wrapper);
	}

	/**
	 * @return le mot de passe saisi, ou null si l'utilisateur annule.
	 */
	private String askPassword(String message) {
		final JPasswordField pf = new JPasswordField(15);
		// Focus is requested when the field is added to the option pane's dialog, so the user can
		// type without clicking first.
		pf.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent evt) {
				pf.requestFocusInWindow();
			}

			public void ancestorMoved(AncestorEvent evt) {
			}

			public void ancestorRemoved(AncestorEvent evt) {
			}
		});
		int ret = JOptionPane.showConfirmDialog(this, new Object[] { message, pf }, "Mot de passe",
		        JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Cancel and closing the dialog both give null. OK with an empty field gives "", which
		// initialize's loop asks for again.
		if (ret != JOptionPane.OK_OPTION) {
			return null;
		}
		return new String(pf.getPassword());
	}

	/**
	 * Le fichier de la configuration personnelle : propriété personnal.config.file, sinon
	 * personnal-config.xml dans le répertoire de l'utilisateur.
	 */
	static File personnalConfigFile() {
		// The personal.config.file property overrides the default location, e.g. user.home /home/u
		// gives /home/u/personnal-config.xml.
		return new File(System.getProperty("personnal.config.file",
		        new File(System.getProperty("user.home"), "personnal-config.xml").getPath()));
	}

	/** Les recherches sauvegardées pour cet état. */
	public Vector<RechercheModel> getSavedRequests(EtatModel em) {
		Vector<RechercheModel> ret = new Vector<RechercheModel>();
		for (RechercheModel rm : personnalConfig.getSavedRequests().getRecherches()) {
			// Matches on the état id, so searches saved for other états are left out.
			if (em.getId().equals(rm.getEtat())) {
				ret.add(rm);
			}
		}
		return ret;
	}

	/**
	 * Ajoute la recherche, à la place de celle de même code pour le même état, et réécrit la
	 * configuration personnelle.
	 */
	public void saveRequest(RechercheModel request) {
		Vector<RechercheModel> recherches = personnalConfig.getSavedRequests().getRecherches();
		// Iterates over a copy so that removing from recherches does not disturb the loop. Every
		// entry with the same id and état goes, and the new request is appended at the end.
		for (RechercheModel rm : new Vector<RechercheModel>(recherches)) {
			if (rm.getId().equals(request.getId()) && rm.getEtat().equals(request.getEtat())) {
				recherches.remove(rm);
			}
		}
		recherches.add(request);
		try {
			// Rewrites the whole configuration in UTF-8 over the file, creating it if it does not
			// yet exist.
			XmlOutputter out = new XmlOutputter(new OutputStreamWriter(new FileOutputStream(
			        personnalConfigFile()), "UTF-8"));
			personnalConfig.marshall(out);
			out.close();
		} catch (IOException ioEx) {
			// On an I/O failure the in-memory list already holds the new search; only the file is
			// left as it was.
			new DisplayExceptionDlg(this, ioEx);
		}
	}

	public void startWaiter() {
		waiter.startProgress();
	}

	public void stopWaiter() {
		waiter.stopProgress();
	}

	/**
	 * Ferme la connexion, arrête le serveur et termine le programme.
	 */
	protected void quit() {
		dbXMLClient client = wrapper.getClient();
		// A null client means no connection was made, so the frame is only disposed before the JVM
		// exits.
		if (client != null) {
			try {
				// Disconnect and shutdown share one try: if disconnect throws, the shutdown is
				// skipped, the error is logged, and exit still happens.
				wrapper.disconnect(dbListener);
				client.shutdown(0);
			} catch (Exception ex) {
				logger.error("quit", ex);
			}
		}
		dispose();
		System.exit(0);
	}

	public static void main(String[] args) {
		MainWindow mw = new MainWindow();
		// Shown before initialize, which needs a visible frame for its status messages and
		// dialogs.
		mw.setVisible(true);
		if (!mw.initialize()) {
			mw.quit();
		}
	}
}
