package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.Pair;
import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Collection;
import java.util.TreeSet;

import org.xml.sax.SAXException;

/**
 * Filtre de suppression d'un niveau de clé spéciale : le prédicat (entre accolades) appliqué à
 * l'attribut schemaLocation des documents, où ##value## est le code de la clé, et la position de
 * cette clé (attributs sp&lt;position&gt;-code et sp&lt;position&gt;-desc).
 */
public class DeleteFilterModel implements XmlMarshallable {

	private String filter;
	private int specialKeySource;

	public DeleteFilterModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		filter = attributes.getValue("filter");
		specialKeySource = attributes.getIntValue("special-key-source");
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public String getFilter() {
		return filter;
	}

	public int getSpecialKeySource() {
		return specialKeySource;
	}

	/**
	 * @return un nouvel ensemble vide recevant les clés trouvées, triées par libellé.
	 */
	public Collection<Pair> getNewRecipient() {
		return new TreeSet<Pair>();
	}
}
