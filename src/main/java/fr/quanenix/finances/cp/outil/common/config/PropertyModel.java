/*
 * Holds one name/value pair read from the attributes of a property element and written back as
 * that same element. Character data, child elements and validation do nothing, so only the two
 * attributes survive a read and write cycle.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.SAXException;

public class PropertyModel implements XmlMarshallable {

	public static final transient String TAG = "property";

	private String name;
	private String value;

	/**
	 * The tag name is not kept; every instance marshals under TAG.
	 */
	public PropertyModel(String tagName) {
		super();
	}

	public PropertyModel(String name, String value) {
		this(TAG);
		this.name = name;
		this.value = value;
	}

	public void addCharacterData(String cData) throws SAXException {
		// methode non implementee

	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		// methode non implementee

	}

	/**
	 * Fills both fields from the element's attributes and returns this instance rather than a new
	 * one.
	 */
	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		name = attributes.getValue("name");
		value = attributes.getValue("value");
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag(TAG);
        // Escapes special characters first, so a value a<b&c is written as a&lt;b&amp;c.
        output.addAttribute("name", StringEscapeUtils.escapeXml(name));
        output.addAttribute("value", StringEscapeUtils.escapeXml(value));
        output.endTag(TAG);
	}

	public void validate() throws InvalidXmlDefinition {
		// methode non implementee
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public PropertyModel clone() {
		// Copies the two immutable strings into a new instance, so the copy shares nothing that
		// can change.
		PropertyModel pm = new PropertyModel(TAG);
		pm.name = name;
		pm.value = value;
		return pm;
	}

}
