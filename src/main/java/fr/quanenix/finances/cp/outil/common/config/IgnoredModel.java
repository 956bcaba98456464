/*
 * Base for tags whose content the search tool skips. Every callback is empty and getAttributes
 * returns this object, so the tag is accepted while its attributes, text and children are dropped.
 * Subclasses only pass their tag name through.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.xml.sax.SAXException;

/**
 * Balise lue mais ignorée : ni ses attributs, ni son texte, ni ses enfants ne sont conservés.
 */
public class IgnoredModel implements XmlMarshallable {

	/**
	 * The tag name is not stored, so one class can stand for any tag.
	 */
	public IgnoredModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}
}
