/*
 * Models one input field of a criterion, read from six attributes and written back by marshall
 * under the same attribute names. The round trip keeps every attribute, including value, which
 * setValue can change. clone copies every field into a fresh instance, so a caller can set a value
 * on the copy without touching the definition.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.xml.sax.SAXException;

/**
 * Champ de saisie d'un critère. Le type de données ("string" ou "numeric") décide des opérateurs
 * proposés ; sans type, le champ est saisi seul.
 */
public class InputModel implements XmlMarshallable {

	/**
	 * Tag written by marshall and passed by clone to the constructor of the copy.
	 */
	public static final transient String TAG = "input";

	private String id;
	private String libelle;
	private String datatype;
	private boolean uppercase;
	/** Chemin des valeurs proposées dans la liste d'aide, null sans liste d'aide. */
	private String helpPath;
	private String value;

	public InputModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		id = attributes.getValue("id");
		libelle = attributes.getValue("libelle");
		datatype = attributes.getValue("datatype");
		uppercase = attributes.getBooleanValue("uppercase");
		helpPath = attributes.getValue("help-path");
		value = attributes.getValue("value");
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag(TAG);
		output.addEscapedAttribute("id", id);
		output.addEscapedAttribute("libelle", libelle);
		output.addEscapedAttribute("datatype", datatype);
		// The boolean is written with addAttribute rather than addEscapedAttribute, while the five
		// string attributes go through escaping.
		output.addAttribute("uppercase", uppercase);
		output.addEscapedAttribute("help-path", helpPath);
		output.addEscapedAttribute("value", value);
		output.endTag(TAG);
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public String getId() {
		return id;
	}

	public String getLibelle() {
		return libelle;
	}

	public String getDatatype() {
		return datatype;
	}

	public boolean isUppercase() {
		return uppercase;
	}

	public String getHelpPath() {
		return helpPath;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public InputModel clone() {
		// Every field is a String or a boolean, so this field-by-field copy fully separates the
		// clone from its source: a later setValue on either side does not affect the other.
		InputModel im = new InputModel(TAG);
		im.id = id;
		im.libelle = libelle;
		im.datatype = datatype;
		im.uppercase = uppercase;
		im.helpPath = helpPath;
		im.value = value;
		return im;
	}
}
