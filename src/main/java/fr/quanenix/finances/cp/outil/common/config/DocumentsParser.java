/*
 * Builds a table that maps each element name of the documents configuration to the model class the
 * XML marshalling parser should create for it, and passes that table to the parser. Several names
 * share one class, so a model class alone does not tell which tag produced it.
 */
package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshalParser;

import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DocumentsParser extends XmlMarshalParser {
	/**
	 * Keys are element names and values are model classes; keys are unique, so a second put for an
	 * existing name would replace the earlier class.
	 */
	private static class Mapping extends HashMap<String, Class> {

		private static final long serialVersionUID = 3617293411154145847L;

		public Mapping() {
			super();
			// Balises inconditionnelles
			put("champ", ChampModel.class);
			put("cle", CleModel.class);
			put("critere", CritereModel.class);
			put("decoupe", DecoupeModel.class);
			put("document", DocumentModel.class);
			put("documents", DocumentsModel.class);
			put("element", ElementModel.class);
			put("etat", EtatModel.class);
			put("input", InputModel.class);
			put("liste-resultat", ListeResultatModel.class);
			put("option", OptionModel.class);
			put("select", SelectModel.class);
			// The key comes from the model's own constant, "entete", so renaming it there changes
			// this entry too.
			put(EnteteModel.TAG, EnteteModel.class);
			put("index", IndexModel.class);
			put("property", PropertyModel.class);
			put("copy-to", CopyToModel.class);
			put("copy", CopyModel.class);
			put("transform", TransformModel.class);
			put("end-path", PathModel.class);
			put("delete-filter", DeleteFilterModel.class);
			put("plugin", PluginModel.class);
			put("special-key", SpecialKeyModel.class);
			put("special-key-entry", SpecialKeyEntryModel.class);
			put("recherche-paire", RecherchePaireModel.class);
			put("collectivite-path",
					RecherchePaireModel.class);
			put("budget-path",
					RecherchePaireModel.class);
			put("valeur", XPathModel.class);
			put("path", XPathModel.class);
			put("code-path", XPathModel.class);
			put("libelle-path", XPathModel.class);

			// Balises ignorees
			put("libelles", IgnoredModel.class);
			put("tag", IgnoredModel.class);
			put("enum", IgnoredModel.class);

			// Balises traitees differemment
			put("champ-optionnel", ChampModel.class);
			put("default-budget", OptionModel.class);
			put("desc", OptionModel.class);
			put("header", OptionModel.class);
			put("liste-export", ListeResultatModel.class);
		}
	}

	public DocumentsParser() throws SAXException,
			ParserConfigurationException, FactoryConfigurationError {
		// Each parser gets its own new Mapping, so no table is shared between instances.
		super(new Mapping(), true);
	}

}
