/*
 * Collects the result columns of a search. Each child tagged champ is appended, in definition
 * order, to the vector returned by getListeChamps. Attributes and text are ignored and marshall
 * writes nothing.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Liste des colonnes (champ) d'un résultat de recherche.
 */
public class ListeResultatModel implements XmlMarshallable {

	private Vector<ChampModel> listeChamps = new Vector<ChampModel>();

	public ListeResultatModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	/**
	 * Other tags are dropped, and a champ child that is not a ChampModel fails the cast.
	 */
	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("champ")) {
			listeChamps.add((ChampModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public Vector<ChampModel> getListeChamps() {
		return listeChamps;
	}
}
