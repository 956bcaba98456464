package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.dompath.DomPath;
import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.SAXException;

/**
 * Chemin XPath (balises path, valeur, code-path, libelle-path) : le texte de la balise.
 * Dans les définitions, '{' et '}' tiennent lieu de '[' et ']'.
 */
public class XPathModel implements XmlMarshallable {

	private StringBuffer path = new StringBuffer();
	/** La balise lue (path, valeur, code-path, libelle-path), réécrite par marshall. */
	private String tag;

	public XPathModel(String tagName) {
		super();
		tag = tagName;
	}

	public void addCharacterData(String cData) throws SAXException {
		path.append(cData);
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag(tag);
		output.addCharacterData(StringEscapeUtils.escapeXml(path.toString()));
		output.endTag(tag);
	}

	public void validate() throws InvalidXmlDefinition {
	}

	/**
	 * @return le chemin tel qu'écrit dans la définition.
	 */
	public String getPath() {
		return path.toString();
	}

	/**
	 * @return le chemin dont les accolades sont remplacées par des crochets.
	 */
	public String getFormattedPath() {
		return getPath().replace('{', '[').replace('}', ']');
	}

	/**
	 * @return le chemin à évaluer sur un élément DOM.
	 */
	public DomPath getDomPath() {
		return new DomPath(getPath());
	}
}
