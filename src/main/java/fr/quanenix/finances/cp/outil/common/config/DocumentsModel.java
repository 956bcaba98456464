/*
 * Holds the root of the definitions tree. Each child tagged document is kept, in the order it
 * arrives, in a vector that getDocuments hands out. The root's attributes and text are not read,
 * and marshall writes nothing.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Racine des définitions : la liste des documents.
 */
public class DocumentsModel implements XmlMarshallable {

	private Vector<DocumentModel> documents = new Vector<DocumentModel>();

	public DocumentsModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	/**
	 * Children with any other tag are dropped, and a document child that is not a DocumentModel
	 * fails the cast.
	 */
	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("document")) {
			documents.add((DocumentModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public Vector<DocumentModel> getDocuments() {
		return documents;
	}
}
