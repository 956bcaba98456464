package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.xml.sax.SAXException;

/**
 * Colonne d'une liste de résultats (champ, champ-optionnel) : son titre, le chemin de sa valeur
 * relatif à l'élément trouvé et son type de données ("numeric" : nombre, sinon texte).
 */
public class ChampModel implements XmlMarshallable {

	private String libelle;
	private String datatype;
	private XPathModel path;
	/** champ ou champ-optionnel, réécrite par marshall. */
	private String tag;

	public ChampModel(String tagName) {
		super();
		tag = tagName;
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("path")) {
			path = (XPathModel) child;
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		libelle = attributes.getValue("libelle");
		datatype = attributes.getValue("datatype");
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag(tag);
		output.addEscapedAttribute("libelle", libelle);
		output.addEscapedAttribute("datatype", datatype);
		if (path != null) {
			path.marshall(output);
		}
		output.endTag(tag);
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public String getLibelle() {
		return libelle;
	}

	public XPathModel getPath() {
		return path;
	}

	/**
	 * @return Double pour une colonne numérique, String sinon.
	 */
	public Class<?> getDataClass() {
		if ("numeric".equals(datatype)) {
			return Double.class;
		}
		return String.class;
	}
}
