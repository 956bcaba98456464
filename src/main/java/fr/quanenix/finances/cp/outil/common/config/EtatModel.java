package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Etat d'un document : la collection &lt;document&gt;/&lt;état&gt; de la base, l'élément
 * recherché, la balise de cet élément, la feuille de style du détail et les plug-ins de
 * recherche.
 */
public class EtatModel implements XmlMarshallable {

	private String id;
	private String titre;
	private String balise;
	/** Nom de la feuille XSL du détail, dans le répertoire des définitions. */
	private String xslt;
	private ElementModel element;
	private Vector<PluginModel> plugins = new Vector<PluginModel>();
	private DocumentModel parent;

	public EtatModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("element")) {
			element = (ElementModel) child;
		} else if (tagName.equals("plugin")) {
			plugins.add((PluginModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		id = attributes.getValue("id");
		titre = attributes.getValue("titre");
		balise = attributes.getValue("balise");
		xslt = attributes.getValue("xslt");
		return this;
	}

	public void marshall(XmlOutputter output) {
	}

	public void validate() throws InvalidXmlDefinition {
	}

	public String getId() {
		return id;
	}

	public String getTitre() {
		return titre;
	}

	public String getBalise() {
		return balise;
	}

	public String getXslt() {
		return xslt;
	}

	public ElementModel getElement() {
		return element;
	}

	public Vector<PluginModel> getPlugins() {
		return plugins;
	}

	public DocumentModel getParent() {
		return parent;
	}

	void setParent(DocumentModel parent) {
		this.parent = parent;
	}
}
