/*
 * Builds the XML parser for the personal configuration by giving the inherited parser a table from
 * element names to the model classes that receive them, plus a true flag whose effect lies in the
 * superclass. Each parser gets its own fresh table. Several names share one model: valeur, path,
 * code-path and libelle-path all map to XPathModel, and champ and champ-optionnel both map to
 * ChampModel.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshalParser;

import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PersonnalConfigParser extends XmlMarshalParser {

	private static class Mapping extends HashMap<String,Class> {
		private static final long serialVersionUID = 3617293411154145847L;

		public Mapping() {
			/**
			 * Le parser xml s'appuie sur le mapping tag remplissant objet défini
			 * pour désérialiser la configuration
			 */ 
			put("champ", ChampModel.class);
			put("critere", CritereModel.class);
			put("input", InputModel.class);
			put("option", OptionModel.class);
			put("select", SelectModel.class);
			// Uses PropertyModel.TAG so the name read here matches the one PropertyModel writes
			// when marshalling.
			put(PropertyModel.TAG, PropertyModel.class);
			put("end-path", PathModel.class);
			put("recherche-paire", RecherchePaireModel.class);
			put("valeur", XPathModel.class);
			put("path", XPathModel.class);
			put("code-path", XPathModel.class);
			put("libelle-path", XPathModel.class);
			put("champ-optionnel", ChampModel.class);
			put("personnal-config", PersonnalConfigurationModel.class);
			put("saved-requests", SavedRequestsModel.class);
			put("recherche", RechercheModel.class);
			// Les sélections sur clés spéciales d'un critère sauvegardé.
			put("special-key", SpecialKeyModel.class);
			put("special-key-entry", SpecialKeyEntryModel.class);
		}
	}

	public PersonnalConfigParser() throws SAXException,
			ParserConfigurationException, FactoryConfigurationError {
		super(new Mapping(), true);
	}

}
