/*
 * Describes a plug-in attached to a state. libelle, type and class come from attributes,
 * properties accumulate from property children, and a single criterion child holds its parameters.
 * As a ListDisplayable it shows its libelle with an icon chosen by type. marshall writes nothing.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.outil.ui.ImageResources;
import fr.quanenix.finances.cp.outil.ui.ListDisplayable;
import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Plug-in d'un état : son libellé, son type ("search" ou "export"), sa classe, ses propriétés et
 * le critère dont les champs sont ses paramètres.
 */
public class PluginModel implements XmlMarshallable, ListDisplayable {

	private String libelle;
	private String type;
	private String className;
	private CritereModel critere;
	private Vector<PropertyModel> properties = new Vector<PropertyModel>();

	public PluginModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	/**
	 * Both tags come from constants on the child classes. A second criterion child replaces the
	 * first, while properties are appended.
	 */
	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals(PropertyModel.TAG)) {
			properties.add((PropertyModel) child);
		} else if (tagName.equals(CritereModel.TAG)) {
			critere = (CritereModel) child;
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		libelle = attributes.getValue("libelle");
		type = attributes.getValue("type");
		// The attribute is named class. It is kept as a plain string, and this class never loads
		// it.
		className = attributes.getValue("class");
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public String getClassName() {
		return className;
	}

	public CritereModel getCritere() {
		return critere;
	}

	public Vector<PropertyModel> getProperties() {
		return properties;
	}

	/**
	 * @see fr.quanenix.finances.cp.outil.ui.ListDisplayable#getResource()
	 */
	public String getResource() {
		// Only the exact value export gets the export icon. Any other type, including search, a
		// misspelled value or a missing attribute, falls back to the search icon. The constant
		// comes first, so a null type does not throw.
		if ("export".equals(type)) {
			return ImageResources.LST_EXPORT_P;
		}
		return ImageResources.LST_SEARCH_P;
	}

	/**
	 * @see fr.quanenix.finances.cp.outil.ui.ListDisplayable#getDisplayName()
	 */
	public String getDisplayName() {
		return libelle;
	}
}
