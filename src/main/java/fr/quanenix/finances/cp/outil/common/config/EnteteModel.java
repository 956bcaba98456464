package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

public class EnteteModel implements XmlMarshallable {
	public final static transient String TAG = "entete";

	/**
	 * Permet de restituer la balise XML a l'identique, alors que l'on externalise l'ecriture de
	 * la balise a l'implementation du parseur
	 */
	private StringBuffer balise = new StringBuffer();

	private String data;

	/**
	 * Permet de modifier la liste des clonages pour un document
	 */
	private Vector<CopyToModel> copies = new Vector<CopyToModel>();

	public EnteteModel(String tag) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
		// Character data is appended, so text delivered in several pieces ends up as one string in
		// getBalise.
		balise.append(cData);
	}

	public void addChild(XmlMarshallable child, String tag) throws SAXException {
		// Only copy-to children are kept. Any other child is dropped.
		if (tag.equals("copy-to")) {
			// The cast relies on the parser mapping copy-to to CopyToModel.
			this.copies.add((CopyToModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes)
			throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
		throw new Error("Not yet implemented");
	}

	public void validate() throws InvalidXmlDefinition {
	}

	/**
	 * @return Returns the balise.
	 */
	public String getBalise() {
		return balise.toString();
	}

	/**
	 * @return Returns the copies.
	 */
	public Vector<CopyToModel> getCopies() {
		// The list itself is returned, so callers can change this header's copies.
		return copies;
	}

	/**
	 * @return Returns the data.
	 */
	public String getData() {
		return data;
	}

	/**
	 * @param data
	 *            The data to set.
	 */
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public EnteteModel clone() {
		EnteteModel em = new EnteteModel(TAG);
		// The buffer is shared, not copied, so text appended later appears in both the header and
		// the clone.
		em.balise = this.balise;
		for (CopyToModel ctm : copies) {
			em.copies.add(ctm.clone());
		}
		em.data = this.data;
		return em;
	}

}
