package fr.quanenix.finances.cp.utils.xml.marshal;

import org.xml.sax.SAXException;

/**
 * <p>Interface représentant une entité pouvant être sérialisée dans un fichier xml</p>
 * 
 */
public interface XmlMarshallable
{

    /**
     * <p>Marshallisation d'une instance, outputting XML data to an XmlOutputter</p>
     * @param output le flux de sortie XML
     */
    public void marshall(XmlOutputter output);

    /**
     * Valide la structure marshallée par rapprt a un schéma xml.
     * @throws InvalidXmlDefinition si la structure ne respecte pas le schéma
     */
    public void validate() throws InvalidXmlDefinition;
    
    /**
     * <p>unMarshallisation de la donné caractère, sous la forme d'une chaine
     * appelé par le SAXParser</p>
     * 
     * @param cData Les données caractères contenues dans le noeud XML concerné
     * @throws SAXException
     */

    public void addCharacterData(String cData) throws SAXException;

    /**
     * Sert à construire la relation unMarshaller - unMarshallees et réciproquement
     * on ajoute un enfant à la racine
     * 
     * @param child : l'enfant récupéré
     * @param tagName Le nom du tag XML correspondant à l'enfant
     * @throws SAXException
     */
    public void addChild(XmlMarshallable child, String tagName) throws SAXException;

    /**
     * Utilisée par les enfants marshallisés pour récupérer des 
     * attributs d'une plus haute couche structurelle. 
     * 
     * @param attrs attributs d'une couche haute
     * @return un nouvel instance de XmlMarshallable 
     * @throws SAXException
     */
    public XmlMarshallable getAttributes(XmlAttributes attrs) throws SAXException;
}
