/*
 * Serialises a DOM subtree to XML text by a recursive walk that writes elements, attributes, text,
 * CDATA, comments and processing instructions. It can also replace the first element with a given
 * tag name by a prepared XML string and drop the later ones. A one-cell boolean array carries the
 * "already substituted" flag through the recursion.
 */
package fr.quanenix.finances.cp.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Ecriture d'éléments DOM sous forme de texte XML.
 */
public class XmlUtils {

	/**
	 * Renvoie le texte XML de l'élément.
	 */
	public static String getXmlData(Element el) {
		StringBuffer sb = new StringBuffer();
		// A null balise disables substitution, so the null flag array is never read.
		write(el, sb, null, null, null);
		return sb.toString();
	}

	/**
	 * Renvoie le texte XML du noeud, où les éléments de nom balise sont omis, sauf le premier
	 * d'entre eux qui est remplacé par xmlData.
	 */
	public static String getXmlDataSubstituteNode(Node node, String xmlData, String balise) {
		StringBuffer sb = new StringBuffer();
		// A one-element array so that every recursive call sees and sets the same flag.
		write(node, sb, balise, xmlData, new boolean[1]);
		return sb.toString();
	}

	private static void write(Node node, StringBuffer sb, String balise, String xmlData, boolean[] substituted) {
		switch(node.getNodeType()) {
		case Node.ELEMENT_NODE:
			if(balise!=null && balise.equals(node.getNodeName())) {
				// Only the first match receives xmlData; later matches are dropped along with
				// their whole subtree.
				if(!substituted[0])
					sb.append(xmlData);
				substituted[0] = true;
				return;
			}
			sb.append('<').append(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for(int i=0;i<attrs.getLength();i++) {
				Node attr = attrs.item(i);
				sb.append(' ').append(attr.getNodeName()).append("=\"").append(escape(attr.getNodeValue())).append('"');
			}
			// An element with no children is written self-closed, e.g. <a x="1"/>.
			if(!node.hasChildNodes()) {
				sb.append("/>");
				return;
			}
			sb.append('>');
			for(Node child=node.getFirstChild();child!=null;child=child.getNextSibling())
				write(child, sb, balise, xmlData, substituted);
			sb.append("</").append(node.getNodeName()).append('>');
			break;
		case Node.TEXT_NODE:
			sb.append(escape(node.getNodeValue()));
			break;
		// CDATA content is written without escaping, since the section markers already protect it.
		case Node.CDATA_SECTION_NODE:
			sb.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
			break;
		case Node.COMMENT_NODE:
			sb.append("<!--").append(node.getNodeValue()).append("-->");
			break;
		// Node types not listed here, such as entity references, produce no output.
		case Node.PROCESSING_INSTRUCTION_NODE:
			sb.append("<?").append(node.getNodeName()).append(' ').append(node.getNodeValue()).append("?>");
			break;
		}
	}

	private static String escape(String s) {
		// The ampersand is replaced first, so the entities added afterwards are not escaped twice;
		// "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
