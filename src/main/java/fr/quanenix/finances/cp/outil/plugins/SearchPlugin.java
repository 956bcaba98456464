package fr.quanenix.finances.cp.outil.plugins;

import com.obvevan.db.client.CollectionClient;

import fr.quanenix.finances.cp.outil.common.config.EtatModel;
import fr.quanenix.finances.cp.outil.common.config.PluginModel;
import fr.quanenix.finances.cp.outil.ui.SearchWindow;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Recherche spécifique d'un état, exécutée en tâche de fond à la place de la recherche XPath.
 * La fenêtre de recherche la prépare par {@link #init}, puis l'exécute ; la sous-classe lit ses
 * paramètres dans {@link #computeParameters()}, cherche dans {@link #doInBackground()} et affiche
 * le résultat dans {@link #done()}, puis signale la propriété COMPLETED.
 */
public abstract class SearchPlugin extends SwingWorker<Object, Object> {
	private PluginModel pluginModel;
	private Hashtable<String, String> parameters;
	private CollectionClient dataCollection;
	private EtatModel etatModel;
	private SearchWindow searchWindow;
	private JFrame owner;
	private long start;

	private JDialog progressDlg;
	private JLabel progressLabel;
	private JProgressBar progressBar;

	/**
	 * Lit les paramètres saisis ("VALEUR:id" -> valeur) et les propriétés du plug-in.
	 */
	public abstract void computeParameters();

	public void init(PluginModel pluginModel, Hashtable<String, String> parameters,
			CollectionClient dataCollection, EtatModel etatModel, SearchWindow searchWindow,
			JFrame owner, long start) {
		this.pluginModel = pluginModel;
		this.parameters = parameters;
		this.dataCollection = dataCollection;
		this.etatModel = etatModel;
		this.searchWindow = searchWindow;
		this.owner = owner;
		this.start = start;
	}

	public PluginModel getPluginModel() {
		return pluginModel;
	}

	public Hashtable<String, String> getParameters() {
		return parameters;
	}

	public CollectionClient getDataCollection() {
		return dataCollection;
	}

	public EtatModel getEtatModel() {
		return etatModel;
	}

	public SearchWindow getSearchWindow() {
		return searchWindow;
	}

	public JFrame getOwner() {
		return owner;
	}

	/** Début de la recherche, en millisecondes. */
	public long getStart() {
		return start;
	}

	/**
	 * Prépare l'affichage de l'avancement : max étapes, avec le message donné.
	 */
	public void setProgressInfos(final int max, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (progressDlg == null) {
					progressDlg = new JDialog(owner, pluginModel.getDisplayName(), false);
					JPanel pane = new JPanel(new BorderLayout(4, 4));
					pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
					pane.add(progressLabel = new JLabel(), BorderLayout.NORTH);
					pane.add(progressBar = new JProgressBar(), BorderLayout.CENTER);
					progressDlg.setContentPane(pane);
				}
				progressLabel.setText(message);
				progressBar.setMaximum(max);
				progressBar.setValue(0);
				progressDlg.pack();
				progressDlg.setLocationRelativeTo(owner);
			}
		});
	}

	/** Avance d'une étape. */
	public void pushProgress() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (progressBar != null) {
					progressBar.setValue(progressBar.getValue() + 1);
				}
			}
		});
	}

	public void setProgressVisible(final boolean visible) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (progressDlg != null) {
					progressDlg.setVisible(visible);
				}
			}
		});
	}
}
