/*
 * Stands for a copy-to tag: it reads no attributes, children or text, keeps no state, and marshall
 * writes nothing for it.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.xml.sax.SAXException;

/**
 * Balise <code>copy-to</code> d'une entête (voir EnteteModel).
 */
public class CopyToModel implements XmlMarshallable {

	public final static transient String TAG = "copy-to";

	/**
	 * The tag name is not stored.
	 */
	public CopyToModel(String tagName) {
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

	@Override
	public CopyToModel clone() {
		// Since there is no state to copy, a new instance is an equal copy.
		return new CopyToModel(TAG);
	}
}
