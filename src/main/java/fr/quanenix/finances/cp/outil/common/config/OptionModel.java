package fr.quanenix.finances.cp.outil.common.config;

import fr.quanenix.finances.cp.utils.xml.marshal.InvalidXmlDefinition;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable;
import fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.SAXException;

/**
 * Option d'un champ de sélection.
 *
 */
public class OptionModel implements XmlMarshallable {
  /**
   * Tag d'une définition d'une option.
   */
  static public final transient String TAG = "option";
  /**
   * Valeur de l'option.
   */
  private String value;
	/** <code>libelle</code> - libelle. */
	private StringBuffer libelle = new StringBuffer();
  
  /**
   * Constructeur d'une option à partir du tag.
   * @param tagName
   */
  public OptionModel(String tagName) {}

	/* (non-Javadoc)
	 * @see fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable#addCharacterData(java.lang.String)
	 */
	public void addCharacterData(String cData) throws SAXException {
		// SAX may deliver an element's text in several chunks, so each one is appended; the label
		// is their concatenation, whitespace included.
		libelle.append(cData);
	}
  
	/* (non-Javadoc)
	 * @see fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable#addChild(fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable, java.lang.String)
	 */
	public void addChild(XmlMarshallable child, String tagName) throws SAXException {}

	/* (non-Javadoc)
	 * @see fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable#getAttributes(fr.quanenix.finances.cp.utils.xml.marshal.XmlAttributes)
	 */
	public XmlMarshallable getAttributes(final XmlAttributes attributes) throws SAXException {
    // Set from the value attribute; until this runs, value stays null.
    value = attributes.getValue("value");
    
    // Returning this keeps this same object as the one that later receives the element's text.
    return this;
	}

	/* (non-Javadoc)
	 * @see fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable#marshall(fr.quanenix.finances.cp.utils.xml.marshal.XmlOutputter)
	 */
	public void marshall(XmlOutputter output) {
		output.startTag(TAG);
		output.addEscapedAttribute("value", value);
		output.addCharacterData(StringEscapeUtils.escapeXml(libelle.toString()));
		output.endTag(TAG);
	}
  
  /* (non-Javadoc)
   * @see fr.quanenix.finances.cp.utils.xml.marshal.XmlMarshallable#validate()
   */
  public void validate() throws InvalidXmlDefinition {}
  
  /**
	 * Getter du libelle.
	 * 
	 * @return libelle.
	 */
  public String getLibelle() {
  	// Empty string when the element had no text.
  	return libelle.toString();
  }
  
  /**
   * Getter de la valeur.
   * 
   * @return valeur
   */
  public String getValue() {
  	return value;
  }
}
