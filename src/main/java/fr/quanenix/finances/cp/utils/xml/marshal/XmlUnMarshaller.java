package fr.quanenix.finances.cp.utils.xml.marshal;

import java.util.HashMap;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler SAX construisant l'arbre des objets XmlMarshallable à partir
 * du mapping balise -> classe.
 * Les erreurs de validité (fichiers sans DTD) sont ignorées par
 * DefaultHandler.error() ; seules les erreurs fatales arrêtent le parsage.
 * 
 */
public class XmlUnMarshaller extends DefaultHandler
{

	/**
	 * Mapping balise -> classe à instancier
	 */
	private HashMap mapping = null;

	/**
	 * Pile des objets en cours de construction
	 */
	private Stack<XmlMarshallable> stack = new Stack<XmlMarshallable>();

	/**
	 * Objet racine du document parsé
	 */
	private XmlMarshallable root = null;

	/**
	 * @param mapping mapping definissant les regles de parsage
	 */
	public XmlUnMarshaller(HashMap mapping)
	{
		this.mapping = mapping;
	}

	/**
	 * @return l'objet racine du dernier document parsé
	 */
	public XmlMarshallable getMarshallable()
	{
		return root;
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument() throws SAXException
	{
		stack.clear();
		root = null;
	}

	/**
	 * Instancie la classe associée à la balise (constructeur prenant le nom de la balise)
	 * et conserve l'objet que renvoie getAttributes.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		String tag = getTag(localName, qName);
		Class clazz = (Class) mapping.get(tag);
		if (clazz == null)
		{
			throw new SAXException("Balise non prévue: " + tag);
		}
		XmlMarshallable xm = null;
		try
		{
			xm = (XmlMarshallable) clazz.getConstructor(String.class).newInstance(tag);
		}
		catch (Exception ex)
		{
			throw new SAXException("Impossible de créer " + clazz.getName() + " pour la balise " + tag, ex);
		}
		stack.push(xm.getAttributes(new XmlAttributes(attributes)));
	}

	/**
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		if (!stack.isEmpty())
		{
			stack.peek().addCharacterData(new String(ch, start, length));
		}
	}

	/**
	 * Valide l'objet terminé puis le passe à son parent.
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		String tag = getTag(localName, qName);
		XmlMarshallable xm = stack.pop();
		try
		{
			xm.validate();
		}
		catch (InvalidXmlDefinition ex)
		{
			throw new SAXException("Balise " + tag + " invalide", ex.getException());
		}
		if (stack.isEmpty())
		{
			root = xm;
		}
		else
		{
			stack.peek().addChild(xm, tag);
		}
	}

	/**
	 * Le nom de la balise : nom qualifié, ou nom local si le parser gère les espaces de nommage.
	 */
	private static String getTag(String localName, String qName)
	{
		return (qName == null || qName.length() == 0) ? localName : qName;
	}
}
