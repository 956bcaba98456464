package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshalParser;

import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Parser pour les définitions de documents.
 * 
 */
public class DocumentsParser extends XmlMarshalParser {
  /**
   * Constructeur par défaut.
   * 
   * @throws FactoryConfigurationError
   * @throws ParserConfigurationException
   * @throws SAXException
   */
  public DocumentsParser() throws SAXException, ParserConfigurationException, FactoryConfigurationError {
    super(new Mapping(), true);
  }
  
  /**
   * Mapping entre le nom d'une balise et une classe.
   */
  @SuppressWarnings({"unchecked","serial"})
  private static class Mapping extends HashMap<String, Class> {
    private static final long serialVersionUID = 3617293411154145847L;

    // Keys are tag names, and put replaces an earlier entry, so a tag listed twice keeps only its
    // last class.
    public Mapping() {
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
      // The key is taken from OptionModel.TAG, so changing that constant changes which element
      // builds an option.
      put(OptionModel.TAG, OptionModel.class);
      put("select", SelectModel.class);
      put("entete", EnteteModel.class);
      put("index", IndexModel.class);
      put("property", PropertyModel.class);
      put("copy-to", CopyToModel.class);
      put("copy", CopyModel.class);
      put("transform", TransformModel.class);
      put("end-path", PathModel.class);
      put("recherche-paire", RecherchePaireModel.class);
      // Three tag names build the same class, and four build XPathModel, so the class alone does
      // not tell which tag an object came from.
      put("collectivite-path", RecherchePaireModel.class);
      put("budget-path", RecherchePaireModel.class);  
      put("valeur", XPathModel.class);
      put("path", XPathModel.class);
      put("code-path", XPathModel.class);
      put("libelle-path", XPathModel.class);
      put("libelles", IgnoredModel.class);
      put("tag", IgnoredModel.class);
      put("enum", IgnoredModel.class);
    }
  }
}
