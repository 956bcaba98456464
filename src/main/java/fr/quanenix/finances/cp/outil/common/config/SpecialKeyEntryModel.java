package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.xml.sax.SAXException;

/**
 * Clé spéciale proposée par un champ de sélection : les attributs sp&lt;pos&gt;-code et
 * sp&lt;pos&gt;-desc des documents data de la collection special. Le chemin facultatif filtre
 * ces documents ; une clé qui dépend d'autres champs (depends) y fait référence par ##nom##.
 */
public class SpecialKeyEntryModel implements XmlMarshallable {

	private int pos;
	private boolean depends;
	private boolean distinct;
	private XPathModel path;

	public SpecialKeyEntryModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("path")) {
			path = (XPathModel) child;
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		pos = attributes.getIntValue("pos");
		// Absent, these attributes read as false.
		depends = attributes.getBooleanValue("depends");
		distinct = attributes.getBooleanValue("distinct");
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag("special-key-entry");
		output.addAttribute("pos", pos);
		output.addAttribute("depends", depends);
		output.addAttribute("distinct", distinct);
		if (path != null) {
			path.marshall(output);
		}
		output.endTag("special-key-entry");
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public XPathModel getPath() {
		return path;
	}

	public int getPos() {
		return pos;
	}

	public boolean isDepends() {
		return depends;
	}

	public boolean isDistinct() {
		return distinct;
	}
}
