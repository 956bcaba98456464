package fr.quanenix.finances.cp.utils.xml.marshal;

import java.math.BigDecimal;

import org.xml.sax.Attributes;

/**
 * Wrapper autour de org.xml.sax.Attributes
 * methodes supplémentaires permettant un récupération directe de
 * valeurs préformatées.
 * 
 */
public class XmlAttributes
{

	/**
	 * Wrap de attrs
	 */
	private Attributes attrs = null;

	/**
	 * Constructeur de base XmLAttributes
	 * @param attrs les attributs contenus
	 */
	public XmlAttributes(Attributes attrs)
	{
		this.attrs = attrs;
	}

	/**
	 * @return l'Attributes wrappé
	 */
	public Attributes getAttributes()
	{
		return attrs;
	}

	/**
	 * @param attName l'attribut considéré
	 * @return l'attribut formaté en BigDecimal
	 */
	public BigDecimal getBigDecimalValue(String attName)
	{
		return new BigDecimal(attrs.getValue(attName));
	}

	/**
	 * @param attName l'attribut considéré
	 * @return l'attribut formaté en boolean
	 */
	public boolean getBooleanValue(String attName)
	{
		return (Boolean.valueOf(attrs.getValue(attName)).booleanValue());
	}
	
	/**
	 * @param attName l'attribut considéré
	 * @return l'attribut formaté en int
	 */
	public int getIntValue(String attName)
	{
		return Integer.parseInt(attrs.getValue(attName));
	}
	/**
	 * @param attName l'attribut considéré
	 * @return l'attribut formaté en long
	 */
	public long getLongValue(String attName)
	{
		return Long.parseLong(attrs.getValue(attName));
	}
	
	/**
	 * @param attName l'attribut considéré
	 * @return l'attribut formaté en string
	 */
	public String getValue(String attName)
	{
		return attrs.getValue(attName);
	}

	/**
	 * @param uri Namespace URI, or the empty string if the name has no Namespace URI.
	 * @param localName Local name (without prefix), or the empty string if Namespace processing is not being performed.
	 * @return The attribute value as a string, or null if the attribute is not in the list.
	 */
	public String getValue(String uri, String localName)
	{
		return attrs.getValue(uri, localName);
	}
}
