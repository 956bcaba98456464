/*
 * Gathers what one searched element needs: its path, the criteria it offers, the result columns
 * and a display limit read from max-display. path and listeResultat each keep only the last child
 * with their tag, while criteria accumulate in definition order. marshall writes nothing, so this
 * part of the definition is only read, never written back.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Elément recherché par un état : son chemin, auquel s'ajoutent les chemins des critères, les
 * critères proposés, la liste des résultats et le nombre maximal de résultats affichés.
 */
public class ElementModel implements XmlMarshallable {

	private XPathModel path;
	private Vector<CritereModel> criteres = new Vector<CritereModel>();
	private ListeResultatModel listeResultat;
	private int maxDisplay;

	public ElementModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	/**
	 * Tags are compared as exact strings. The criterion tag comes from CritereModel.TAG, so
	 * renaming it there changes what is matched here.
	 */
	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("path")) {
			path = (XPathModel) child;
		} else if (tagName.equals(CritereModel.TAG)) {
			criteres.add((CritereModel) child);
		} else if (tagName.equals("liste-resultat")) {
			listeResultat = (ListeResultatModel) child;
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		maxDisplay = attributes.getIntValue("max-display");
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}

	/**
	 * Null when no path child was read, since the field is only set in addChild.
	 */
	public XPathModel getPath() {
		return path;
	}

	public Vector<CritereModel> getCriteres() {
		return criteres;
	}

	/**
	 * Null when no liste-resultat child was read.
	 */
	public ListeResultatModel getListeResultat() {
		return listeResultat;
	}

	public int getMaxDisplay() {
		return maxDisplay;
	}
}
