/*
 * Models a selection field of a criterion whose proposed values come from three sources:
 * reference-data pair searches, special keys and options. Special-key entries are taken out of
 * each special-key child and flattened into one list. marshall regroups them under a single
 * special-key tag, so several such children read in come back as one. clone shares the lists with
 * the definition and copies only the scalars, so a copy's value can change on its own.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.Pair;
import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import java.util.Collection;
import java.util.TreeSet;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Champ de sélection d'un critère. Ses valeurs viennent des données de référence
 * (recherche-paire), des clés spéciales (special-key) et des options.
 */
public class SelectModel implements XmlMarshallable {

	public static final transient String TAG = "select";

	private String id;
	private String libelle;
	private String value;
	private Vector<RecherchePaireModel> recherches = new Vector<RecherchePaireModel>();
	private Vector<OptionModel> options = new Vector<OptionModel>();
	private Vector<SpecialKeyEntryModel> specialKeys = new Vector<SpecialKeyEntryModel>();

	public SelectModel(String tagName) {
		super();
	}

	public void addCharacterData(String cData) throws SAXException {
	}

	public void addChild(XmlMarshallable child, String tagName) throws SAXException {
		if (tagName.equals("recherche-paire")) {
			recherches.add((RecherchePaireModel) child);
		} else if (tagName.equals(OptionModel.TAG)) {
			options.add((OptionModel) child);
		} else if (tagName.equals("special-key")) {
			// Only the entries are kept, not the SpecialKeyModel itself. Entries from successive
			// special-key children are appended in order.
			specialKeys.addAll(((SpecialKeyModel) child).getEntries());
		}
	}

	public XmlMarshallable getAttributes(XmlAttributes attributes) throws SAXException {
		id = attributes.getValue("id");
		libelle = attributes.getValue("libelle");
		value = attributes.getValue("value");
		return this;
	}

	public void marshall(XmlOutputter output) {
		output.startTag(TAG);
		output.addEscapedAttribute("id", id);
		output.addEscapedAttribute("libelle", libelle);
		output.addEscapedAttribute("value", value);
		// Output order is pair searches, then options, then special keys. The special-key wrapper
		// is left out when the list is empty, so an empty special-key tag is never written.
		for (RecherchePaireModel rpm : recherches) {
			rpm.marshall(output);
		}
		for (OptionModel om : options) {
			om.marshall(output);
		}
		if (!specialKeys.isEmpty()) {
			output.startTag("special-key");
			for (SpecialKeyEntryModel skem : specialKeys) {
				skem.marshall(output);
			}
			output.endTag("special-key");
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

	public Vector<RecherchePaireModel> getRecherches() {
		return recherches;
	}

	public Vector<OptionModel> getOptions() {
		return options;
	}

	public Vector<SpecialKeyEntryModel> getSpecialKeys() {
		return specialKeys;
	}

	/**
	 * @return un nouvel ensemble vide recevant les valeurs proposées, triées par libellé (un
	 *         libellé déjà présent n'est pas ajouté une seconde fois).
	 */
	public Collection<Pair> getNewRecipient() {
		// A TreeSet orders its elements by Pair's natural ordering and skips any element that
		// compares equal to one already present. Each call returns a new, empty set.
		return new TreeSet<Pair>();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Les listes de la définition sont partagées ; seule la valeur est propre à la copie.
	 */
	@Override
	public SelectModel clone() {
		SelectModel sm = new SelectModel(TAG);
		sm.id = id;
		sm.libelle = libelle;
		sm.value = value;
		// These are the same vector objects as the source's, so adding an option through
		// getOptions on the copy also changes the definition.
		sm.recherches = recherches;
		sm.options = options;
		sm.specialKeys = specialKeys;
		return sm;
	}
}
