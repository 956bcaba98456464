package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.xml.sax.SAXException;

/**
 * Recherche de paires (code, libellé) dans les données de référence : path désigne les éléments,
 * code-path et libelle-path sont évalués sur chacun d'eux.
 */
public class RecherchePaireModel implements XmlMarshallable {

	private XPathModel path;
	private XPathModel codePath;
	private XPathModel libellePath;

	public RecherchePaireModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("path")) {
			path = (XPathModel) child;
		} else if (tagName.equals("code-path")) {
			codePath = (XPathModel) child;
		} else if (tagName.equals("libelle-path")) {
			libellePath = (XPathModel) child;
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag("recherche-paire");
		for (XPathModel xp : new XPathModel[] { path, codePath, libellePath }) {
			if (xp != null) {
				xp.marshall(output);
			}
		}
		output.endTag("recherche-paire");
	}

	public void validate() throws InvalidXmlDefinition {
	}

	/**
	 * @return le chemin des éléments de référence, null s'il n'est pas défini.
	 */
	public XPathModel getPath() {
		return path;
	}

	public XPathModel getCodePath() {
		return codePath;
	}

	public XPathModel getLibellePath() {
		return libellePath;
	}
}
