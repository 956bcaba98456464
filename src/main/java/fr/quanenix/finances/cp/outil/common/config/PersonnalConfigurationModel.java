/*
 * Wraps the user's saved searches under a personnal-config tag, both when the file is read and
 * when marshall writes it.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.xml.sax.SAXException;

/**
 * Configuration personnelle de l'utilisateur (balise personnal-config) : ses recherches
 * sauvegardées.
 */
public class PersonnalConfigurationModel implements XmlMarshallable {

	/**
	 * Starts as an empty list, so marshall and getSavedRequests work even when the file had no
	 * saved-requests tag. A parsed saved-requests child replaces this list.
	 */
	private SavedRequestsModel savedRequests = new SavedRequestsModel("saved-requests");

	public PersonnalConfigurationModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("saved-requests")) {
			savedRequests = (SavedRequestsModel) child;
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag("personnal-config");
		// The output is a personnal-config element wrapping exactly one saved-requests element,
		// which may hold no recherche.
		savedRequests.marshall(output);
		output.endTag("personnal-config");
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public SavedRequestsModel getSavedRequests() {
		return savedRequests;
	}
}
