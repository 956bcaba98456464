/*
 * Stores one saved search: its id, its libelle, the id of the state it belongs to, and its
 * criteria with their values. It is built either from parsed XML or through the three-argument
 * constructor. marshall writes it back as a recherche tag with its criteria in order, and
 * SavedRequestsModel saves it that way.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.outil.ui.ImageResources;
import fr.quanenix.finances.cp.outil.ui.ListDisplayable;
import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Recherche sauvegardée : son libellé et ses critères avec leurs valeurs.
 */
public class RechercheModel implements XmlMarshallable, ListDisplayable {

	private String id;
	private String libelle;
	/** L'identifiant de l'état dont la recherche reprend les critères. */
	private String etat;
	private Vector<CritereModel> criteres = new Vector<CritereModel>();

	public RechercheModel(String tagName) {
		super();
	}

	/**
	 * Chains to the tag-name constructor and starts with an empty criteria vector.
	 */
	public RechercheModel(String id, String libelle, String etat) {
		this("recherche");
		this.id = id;
		this.libelle = libelle;
		this.etat = etat;
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals(CritereModel.TAG)) {
			criteres.add((CritereModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		id = attributes.getValue("id");
		libelle = attributes.getValue("libelle");
		etat = attributes.getValue("etat");
		return this;
	}

	public void marshall(XmlOutputter output) {
		// The tag must stay recherche, the only name SavedRequestsModel keeps on reading; under
		// any other name the search would be dropped when the file is read back.
		output.startTag("recherche");
		output.addEscapedAttribute("id", id);
		output.addEscapedAttribute("libelle", libelle);
		output.addEscapedAttribute("etat", etat);
		// Each criterion writes itself inside the recherche element. An empty list gives an
		// element with attributes only.
		for (CritereModel cm : criteres) {
			cm.marshall(output);
		}
		output.endTag("recherche");
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public String getId() {
		return id;
	}

	public String getEtat() {
		return etat;
	}

	public Vector<CritereModel> getCriteres() {
		return criteres;
	}

	/**
	 * @see fr.quanenix.finances.cp.outil.ui.ListDisplayable#getResource()
	 */
	public String getResource() {
		return ImageResources.LST_SEARCH_SAV;
	}

	/**
	 * @see fr.quanenix.finances.cp.outil.ui.ListDisplayable#getDisplayName()
	 */
	public String getDisplayName() {
		return libelle;
	}
}
