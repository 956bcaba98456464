/*
 * Finds pay agents whose chosen pay value (by default the V attribute of MtNet) differs between
 * two year/month periods by at least a threshold, measured either in percent or in absolute
 * amount. doInBackground first reads the parameters through computeParameters. It then lists the
 * matricules present in the first period, fetches each agent's value in both periods, and filters
 * them with compareValues. Finally it runs one union XPath that returns both monthly records of
 * each kept agent. done() then passes that result set to SearchWindow.ResultDisplayerThread on the
 * Swing event thread and reports completion.
 */
package fr.quanenix.finances.cp.outil.plugins.paye;

import com.obvevan.db.client.ResultSetClient;
import com.obvevan.util.dbXMLException;

import fr.quanenix.finances.cp.outil.common.ToolException;
import fr.quanenix.finances.cp.outil.common.config.PropertyModel;
import fr.quanenix.finances.cp.outil.plugins.SearchPlugin;
import fr.quanenix.finances.cp.outil.ui.SearchWindow;
import fr.quanenix.finances.cp.utils.ui.DisplayExceptionDlg;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class Variations extends SearchPlugin {
	private static final Logger logger = Logger.getLogger(Variations.class);

	protected String year1;
	protected String year2;
	protected String month1;
	protected String month2;
	protected String delta;
	protected String typeVariation;
	protected String tag;
	protected String attribute;
	protected String matriculeAttr;
	protected String moisAttr;

	/**
	 * Stays 0 until computeParameters recognises typeVariation. limite is the threshold that
	 * compareValues tests against.
	 */
	protected int compareMethod = 0;
	protected static final int METHOD_PERCENT = 1;
	protected static final int METHOD_VALUE = 2;
	protected double limite = 0;

	public Variations() {
	}

	@Override
	public void computeParameters() {
		// Defaults that the plugin properties and the VALEUR:tag parameter may override.
		tag = "MtNet";
		attribute = "V";
		matriculeAttr = "V";
		moisAttr = "V";
		for (PropertyModel property : getPluginModel().getProperties()) {
			if (property.getName().equals("attribute")) {
				attribute = property.getValue();
			} else if (property.getName().equals("matricule.attribute")) {
				matriculeAttr = property.getValue();
			} else if (property.getName().equals("mois.attribute")) {
				moisAttr = property.getValue();
			}
		}
		year1 = getParameters().get("VALEUR:year1");
		month1 = getParameters().get("VALEUR:month1");
		year2 = getParameters().get("VALEUR:year2");
		month2 = getParameters().get("VALEUR:month2");
		delta = getParameters().get("VALEUR:delta");
		limite = Double.parseDouble(delta);
		typeVariation = getParameters().get("VALEUR:typeVariation");
		if (typeVariation.equals("percent")) {
			compareMethod = METHOD_PERCENT;
		} else if (typeVariation.equals("euro")) {
			compareMethod = METHOD_VALUE;
		}
		if (getParameters().get("VALEUR:tag") != null) {
			tag = getParameters().get("VALEUR:tag");
		}
	}

	@Override
	public ResultSetClient doInBackground() throws Exception {
		// Parameters are re-read on every run, so each search uses the values current at launch.
		computeParameters();
		ArrayList<String> matricules = new ArrayList<String>();
		ArrayList<String> matriculesToKeep = new ArrayList<String>();
		StringBuffer xpRequest = new StringBuffer();
		// look for all persons present in the first period
		xpRequest.append("/DocumentPaye/DonneesIndiv/PayeIndivMensuel/Agent/Matricule/@").append(matriculeAttr);
		xpRequest.append("[../../../Annee[@V=\"").append(year1).append("\"]]");
		xpRequest.append("[../../../Mois[@").append(moisAttr).append("=\"").append(month1).append("\"]]");

		ResultSetClient rs = null;
		try {
			HashMap mapping = new HashMap();
			logger.debug(xpRequest.toString());
			ResultSetClient presentsIn1 = getDataCollection().queryCollection("XPath", xpRequest.toString(), mapping);

			while (presentsIn1.next()) {
				matricules.add(presentsIn1.getResultAsText());
			}
			int size = matricules.size();

			// Sets one progress step per matricule plus one, and the loop pushes one step per
			// agent.
			setProgressInfos(size + 1, "Recherche des variations en cours...");
			setProgressVisible(true);

			for (String matricule : matricules) {
				pushProgress();
				String value1 = null;
				String value2 = null;

				// Only the first hit of each query is used. An agent without a value in either
				// period is skipped and only logged.
				StringBuffer sb = new StringBuffer();
				sb.append("/DocumentPaye/DonneesIndiv/PayeIndivMensuel/").append(tag).append("/@").append(attribute);
				sb.append("[../../Agent/Matricule[@").append(matriculeAttr).append("=\"").append(matricule)
						.append("\"]]");
				sb.append("[../../Annee[@V=\"").append(year1).append("\"]]");
				sb.append("[../../Mois[@").append(moisAttr).append("=\"").append(month1).append("\"]]");

				ResultSetClient rsP1 = getDataCollection().queryCollection("XPath", sb.toString(), mapping);
				if (rsP1.next()) {
					value1 = rsP1.getResultAsText();
				}

				sb = new StringBuffer();
				sb.append("/DocumentPaye/DonneesIndiv/PayeIndivMensuel/").append(tag).append("/@").append(attribute);
				sb.append("[../../Agent/Matricule[@").append(matriculeAttr).append("=\"").append(matricule)
						.append("\"]]");
				sb.append("[../../Annee[@V=\"").append(year2).append("\"]]");
				sb.append("[../../Mois[@").append(moisAttr).append("=\"").append(month2).append("\"]]");

				ResultSetClient rsP2 = getDataCollection().queryCollection("XPath", sb.toString(), mapping);
				if (rsP2.next()) {
					value2 = rsP2.getResultAsText();
				}
				if (value1 != null && value2 != null) {
					if (compareValues(value1, value2)) {
						matriculesToKeep.add(matricule);
					}
				} else {
					logger.warn("value1==null && value2==null");
				}
			}
			int nbRecFound = matriculesToKeep.size();
			logger.debug(nbRecFound + " records found");

			if (nbRecFound > 0) {
				// Halved because each kept agent adds two records, one per period. For example, a
				// maxDisplay of 100 lets 50 agents through, giving up to 100 records; kept agents
				// beyond the limit are left out.
				int limit = getEtatModel().getElement().getMaxDisplay() / 2;
				int count = 0;
				xpRequest = new StringBuffer();
				for (String matricule : matriculesToKeep) {
					count++;
					if (count > limit) {
						break;
					}
					// Every branch ends with "|" to chain the union, and the trailing one is
					// removed after the loop.
					xpRequest.append("/DocumentPaye/DonneesIndiv/PayeIndivMensuel[Agent/Matricule[@")
							.append(matriculeAttr).append("=\"").append(matricule).append("\"]]");
					xpRequest.append("[Annee[@V=").append(year1).append("]]");
					xpRequest.append("[Mois[@").append(moisAttr).append("=\"").append(month1).append("\"]]|");

					xpRequest.append("/DocumentPaye/DonneesIndiv/PayeIndivMensuel[Agent/Matricule[@")
							.append(matriculeAttr).append("=\"").append(matricule).append("\"]]");
					xpRequest.append("[Annee[@V=").append(year2).append("]]");
					xpRequest.append("[Mois[@").append(moisAttr).append("=\"").append(month2).append("\"]]|");
				}
				xpRequest.deleteCharAt(xpRequest.length() - 1);
				logger.debug(xpRequest.toString());
				rs = getDataCollection().queryCollection("XPath", xpRequest.toString(), mapping);
			} else {
				// The [false] predicate matches nothing, so the display code still receives a
				// result set of the usual kind.
				rs = getDataCollection().queryCollection("XPath", "/DocumentPaye/DonneesIndiv/PayeIndivMensuel[false]",
						mapping);
			}
		} catch (dbXMLException dbEx) {
			dbEx.printStackTrace();
			throw new ToolException(dbEx, 7);
		} finally {
			setProgressVisible(false);
		}
		return rs;
	}

	/**
	 * Swaps the values so v1 is the smaller one, which makes the result independent of the order
	 * of the periods. The percent is taken relative to the smaller value: 120 and 100 give
	 * (120-100)/100*100 = 20, which passes a limite of 10.
	 */
	protected strictfp boolean compareValues(String value1, String value2) {
		double v1 = Double.parseDouble(value1);
		double v2 = Double.parseDouble(value2);
		if (v2 < v1) {
			double t = v1;
			v1 = v2;
			v2 = t;
		}
		double diff = 0;
		switch (compareMethod) {
		case METHOD_PERCENT:
			// A smaller value of zero gives MAX_VALUE, so the agent is kept for any finite limite.
			if (v1 == 0) {
				diff = Double.MAX_VALUE;
			} else {
				diff = Math.abs( (( (v2 - v1) / v1) * 100.0));
			}
			break;
		case METHOD_VALUE:
			diff = Math.abs(v2 - v1);
			break;
		// With no method chosen, diff stays 0, and the agent is kept only when limite is 0 or
		// less.
		default:
			break;
		}
		return diff >= limite;
	}

	@Override
	public void done() {
		// Any failure from get(), the display or the hand-off to the event thread lands in the
		// Throwable handler, which shows it in a dialog.
		try {
			ResultSetClient rs = (ResultSetClient) get();
			Runnable code = new SearchWindow.ResultDisplayerThread(rs,
					getEtatModel().getElement().getListeResultat(), getStart(), getEtatModel(), getSearchWindow());
			// Runs the display synchronously on the event thread. invokeAndWait's wrapper is
			// stripped so the dialog shows the real cause.
			if (SwingUtilities.isEventDispatchThread()) {
				code.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(code);
				} catch (InvocationTargetException ite) {
					throw ite.getCause();
				}
			}
			// COMPLETED is fired only after the results were displayed without error.
			firePropertyChange("COMPLETED", Boolean.FALSE, Boolean.TRUE);
		} catch (Throwable t) {
			DisplayExceptionDlg.displayException(getOwner(), t);
		} finally {
			setProgressVisible(false);
			super.done();
		}

	}
}
