/*
 * Builds result rows from a small XML document with three configured columns, then checks the
 * value each column gives and how rows sort, first in a TreeSet and then through
 * EtatResultTableModel. The helper rows() builds the column model, the document and one
 * DataHandler per L element. It also stores the model in lrm, which the sort test later hands to
 * the table model, so rows() has to run before lrm is read.
 */
package fr.quanenix.finances.cp.outil.ui.table;

import static org.junit.Assert.*;

import fr.quanenix.finances.cp.outil.common.config.ChampModel;
import fr.quanenix.finances.cp.outil.common.config.ListeResultatModel;
import fr.quanenix.finances.cp.outil.common.config.XPathModel;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Les lignes du résultat : valeurs typées selon la colonne, tri du TreeSet.
 */
public class DataHandlerTest {

	/**
	 * Set again by every call to rows(), so it only holds the columns of the latest rows built.
	 */
	private ListeResultatModel lrm;

	/**
	 * Builds one column from an XPath text stored as its "path" child; when numeric is true the
	 * column also gets the attribute datatype="numeric", which is what makes getValueAtColumn
	 * return a Double for it.
	 */
	private static ChampModel champ(String path, boolean numeric) throws Exception {
		ChampModel cm = new ChampModel("champ");
		if (numeric) {
			AttributesImpl attrs = new AttributesImpl();
			attrs.addAttribute("", "datatype", "datatype", "CDATA", "numeric");
			cm.getAttributes(new XmlAttributes(attrs));
		}
		XPathModel xp = new XPathModel("path");
		xp.addCharacterData(path);
		cm.addChild(xp, "path");
		return cm;
	}

	/** Colonnes : nom (texte), net (numérique), source lue à la racine du document. */
	private List<DataHandler> rows(String... nets) throws Exception {
		lrm = new ListeResultatModel("liste-resultat");
		// Column 0 is a path relative to each row element, column 1 is numeric, and column 2 is an
		// absolute path, so every row reads "S1" there.
		lrm.getListeChamps().add(champ("@nom", false));
		lrm.getListeChamps().add(champ("@net", true));
		lrm.getListeChamps().add(champ("/Doc/@source", false));
		StringBuilder xml = new StringBuilder("<Doc source='S1'>");
		for (int i = 0; i < nets.length; i++) {
			// With nets {"1650.00", "abc"} this appends <L nom='n0' net='1650.00'/><L nom='n1'
			// net='abc'/>; the names n0, n1 and so on are what names() prints to identify rows.
			xml.append("<L nom='n").append(i).append("' net='").append(nets[i]).append("'/>");
		}
		xml.append("</Doc>");
		NodeList nl = DocumentBuilderFactory.newInstance().newDocumentBuilder()
		        .parse(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")))
		        .getElementsByTagName("L");
		CachedData cache = new CachedData();
		List<DataHandler> ret = new ArrayList<DataHandler>();
		for (int i = 0; i < nl.getLength(); i++) {
			ret.add(new DataHandler(lrm, (Element) nl.item(i), null, "doc1", cache));
		}
		return ret;
	}

	/**
	 * Joins the raw column-0 text of the rows in iteration order, so the result spells out the
	 * order, e.g. "n3 n0 n2 n1".
	 */
	private static String names(Iterable<DataHandler> rows) {
		StringBuilder sb = new StringBuilder();
		for (DataHandler dh : rows) {
			sb.append(dh.getInnerDataAt(0)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void valuesAreTypedByTheirColumn() throws Exception {
		List<DataHandler> r = rows("1650.00", "abc");
		assertEquals("n0", r.get(0).getValueAtColumn(0));
		assertEquals(Double.valueOf(1650), r.get(0).getValueAtColumn(1));
		assertEquals("S1", r.get(0).getValueAtColumn(2));
		// The raw text of an unparsable numeric cell is still available through getInnerDataAt;
		// only the typed access below throws.
		assertEquals("abc", r.get(1).getInnerDataAt(1));
		try {
			r.get(1).getValueAtColumn(1);
			fail();
		} catch (ParseException expected) {
		}
	}

	@Test
	public void sortKeepsEqualRowsAndFollowsColumnAndOrder() throws Exception {
		List<DataHandler> r = rows("400", "1000", "400", "x");
		TreeSet<DataHandler> ts = new TreeSet<DataHandler>();
		for (DataHandler dh : r) {
			// The sort column is set on each row before it is added, because the TreeSet places a
			// row when it is added.
			dh.setOrderByColumn(1, -1);
			ts.add(dh);
		}
		// numérique, pas alphabétique ; les égaux restent dans l'ordre d'arrivée ; l'illisible avant
		assertEquals("n3 n0 n2 n1", names(ts));

		EtatResultTableModel tm = new EtatResultTableModel(lrm, ts);
		// Asking again for column 1 returns 1 and reverses the rows: 1000, then both 400 rows,
		// then "x" last. n0 still comes before n2, so arrival order holds for equal rows even
		// after the reversal.
		assertEquals(1, tm.sortRequired(1));
		assertEquals("n1 n0 n2 n3", names(rowsOf(tm)));
		// Row 3 is now the "x" row, whose numeric cell gives null through the table model instead
		// of throwing.
		assertNull(tm.getValueAt(3, 1));
		// Switching to column 0 returns -1 and orders the rows by name.
		assertEquals(-1, tm.sortRequired(0));
		assertEquals("n0 n1 n2 n3", names(rowsOf(tm)));
	}

	private static List<DataHandler> rowsOf(EtatResultTableModel tm) {
		List<DataHandler> ret = new ArrayList<DataHandler>();
		for (int i = 0; i < tm.getRowCount(); i++) {
			ret.add(tm.getRowAt(i, 0));
		}
		return ret;
	}
}
