/*
 * Keeps the user's saved searches in the order they are read by appending each recherche child.
 * marshall writes them back in that same order inside a saved-requests tag.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Les recherches sauvegardées (balise saved-requests).
 */
public class SavedRequestsModel implements XmlMarshallable {

	private Vector<RechercheModel> recherches = new Vector<RechercheModel>();

	public SavedRequestsModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	/**
	 * Only recherche children are kept, and a child under that tag that is not a RechercheModel
	 * fails the cast.
	 */
	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("recherche")) {
			recherches.add((RechercheModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
		// With no search, marshall still writes an empty saved-requests element.
		output.startTag("saved-requests");
		for (RechercheModel rm : recherches) {
			rm.marshall(output);
		}
		output.endTag("saved-requests");
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public Vector<RechercheModel> getRecherches() {
		return recherches;
	}
}
