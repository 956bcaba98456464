/*
 * Serves only as a container while reading. It gathers the special-key-entry children in order,
 * and SelectModel takes that list from getEntries, keeping the entries rather than this object.
 * Its marshall writes nothing, and SelectModel writes the special-key wrapper itself.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Balise <code>special-key</code> d'un champ de sélection : regroupe ses clés spéciales
 * (special-key-entry).
 */
public class SpecialKeyModel implements XmlMarshallable {

	private Vector<SpecialKeyEntryModel> entries = new Vector<SpecialKeyEntryModel>();

	public SpecialKeyModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		// Other tags are dropped, and an entry child that is not a SpecialKeyEntryModel fails the
		// cast.
		if (tagName.equals("special-key-entry")) {
			entries.add((SpecialKeyEntryModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public Vector<SpecialKeyEntryModel> getEntries() {
		return entries;
	}
}
