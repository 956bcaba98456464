package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Type de document : sa collection dans la base (id), la balise racine de ses documents, ses
 * états et ses filtres de suppression.
 */
public class DocumentModel implements XmlMarshallable {

	private String id;
	private String titre;
	private String balise;
	private Vector<EtatModel> etats = new Vector<EtatModel>();
	private Vector<DeleteFilterModel> deleteFilters = new Vector<DeleteFilterModel>();

	public DocumentModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("etat")) {
			EtatModel em = (EtatModel) child;
			em.setParent(this);
			etats.add(em);
		} else if (tagName.equals("delete-filter")) {
			deleteFilters.add((DeleteFilterModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		id = attributes.getValue("id");
		titre = attributes.getValue("titre");
		balise = attributes.getValue("balise");
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public String getId() {
		return id;
	}

	public String getBalise() {
		return balise;
	}

	public Vector<EtatModel> getEtats() {
		return etats;
	}

	/**
	 * @return les filtres de suppression, dans l'ordre des niveaux de clés spéciales.
	 */
	public Vector<DeleteFilterModel> getDeleteFilters() {
		return deleteFilters;
	}

	/**
	 * Le titre, affiché dans l'arbre de nettoyage de la base.
	 */
	@Override
	public String toString() {
		return titre;
	}
}
