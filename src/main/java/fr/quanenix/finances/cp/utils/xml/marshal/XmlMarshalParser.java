package fr.quanenix.finances.cp.utils.xml.marshal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represente le parsage XML bas niveau 
 * 
 */
public class XmlMarshalParser
{

	/**
	 * Unmarshaller associé au parser
	 */
	XmlUnMarshaller unMarshaller = null;
	
	/**
	 * Simple parser basé sur SAX
	 */
	SAXParser parser = null;

	/**
	 * @param mapping mapping definissant les regles de parsage
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	public XmlMarshalParser(HashMap mapping)
			throws SAXException, ParserConfigurationException,
			FactoryConfigurationError
	{
		this(mapping, true);
	}
	
	/**
	 * @param mapping mapping definissant les regles de parsage
	 * @param validating parsage validant ou non
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 */
	public XmlMarshalParser(HashMap mapping, boolean validating)
			throws SAXException, ParserConfigurationException,
			FactoryConfigurationError
	{
		unMarshaller = new XmlUnMarshaller(mapping);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(validating);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if (!validating)
		{
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		factory.setXIncludeAware(false);
		parser = factory.newSAXParser();
	}
	
	/**
	 * @return the resulting marshallable
	 */
	public XmlMarshallable getMarshallable()
	{
		return unMarshaller.getMarshallable();
	}
	
	/**
	 * @param f le fichier à parser
	 * @throws IOException
	 * @throws SAXException
	 */
	public void parse(File f) throws IOException, SAXException
	{
		parser.parse(f, unMarshaller);
	}

	/**
	 * @param is le flux d'input à parser
	 * @throws IOException
	 * @throws SAXException
	 */
	public void parse(InputStream is) throws IOException, SAXException
	{
		parser.parse(is, unMarshaller );
	}

	/**
	 * @param uri l'adresse à parser
	 * @throws IOException
	 * @throws SAXException
	 */
	public void parse(String uri) throws IOException, SAXException
	{
		parser.parse(uri, unMarshaller);
	}

	/**
	 * @param is l'inputsource à parser
	 * @throws IOException
	 * @throws SAXException
	 */
	public void parse(InputSource is) throws IOException, SAXException
	{
		parser.parse(is, unMarshaller);
	}
}
