package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Critère de recherche : son chemin XPath (où ##nom## désigne la valeur d'un champ), ses champs
 * de saisie et de sélection dans l'ordre de la définition, un champ optionnel à afficher et les
 * valeurs enregistrées (property) d'une recherche sauvegardée.
 */
public class CritereModel implements XmlMarshallable {

	public static final transient String TAG = "critere";

	private String id;
	private String libelle;
	private XPathModel path;
	/** InputModel et SelectModel. */
	private Vector<XmlMarshallable> inputs = new Vector<XmlMarshallable>();
	private ChampModel champOptionnel;
	private Vector<PropertyModel> valeurs = new Vector<PropertyModel>();

	public CritereModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("path")) {
			path = (XPathModel) child;
		} else if (tagName.equals(InputModel.TAG) || tagName.equals(SelectModel.TAG)) {
			inputs.add(child);
		} else if (tagName.equals("champ-optionnel")) {
			champOptionnel = (ChampModel) child;
		} else if (tagName.equals(PropertyModel.TAG)) {
			valeurs.add((PropertyModel) child);
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		id = attributes.getValue("id");
		libelle = attributes.getValue("libelle");
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag(TAG);
		output.addEscapedAttribute("id", id);
		output.addEscapedAttribute("libelle", libelle);
		if (path != null) {
			path.marshall(output);
		}
		for (XmlMarshallable xm : inputs) {
			xm.marshall(output);
		}
		if (champOptionnel != null) {
			champOptionnel.marshall(output);
		}
		for (PropertyModel pm : valeurs) {
			pm.marshall(output);
		}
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

	public XPathModel getPath() {
		return path;
	}

	public Vector<XmlMarshallable> getInputs() {
		return inputs;
	}

	public ChampModel getChampOptionnel() {
		return champOptionnel;
	}

	public Vector<PropertyModel> getValeurs() {
		return valeurs;
	}

	/**
	 * Copie dont les champs et les valeurs peuvent changer sans toucher à la définition.
	 */
	@Override
	public CritereModel clone() {
		CritereModel cm = new CritereModel(TAG);
		cm.id = id;
		cm.libelle = libelle;
		cm.path = path;
		cm.champOptionnel = champOptionnel;
		for (XmlMarshallable xm : inputs) {
			if (xm instanceof InputModel) {
				cm.inputs.add(((InputModel) xm).clone());
			} else {
				cm.inputs.add(((SelectModel) xm).clone());
			}
		}
		for (PropertyModel pm : valeurs) {
			cm.valeurs.add(pm.clone());
		}
		return cm;
	}

	/**
	 * Deux critères sont égaux quand ils ont le même identifiant.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof CritereModel) {
			String otherId = ((CritereModel) o).id;
			return id == null ? otherId == null : id.equals(otherId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Le libellé, affiché dans la liste des critères.
	 */
	@Override
	public String toString() {
		return libelle;
	}
}
