package fr.quanenix.finances.cp.utils.xml.dompath;

import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;

/**
 * Chemin XPath évalué sur un élément DOM, par exemple le code ou le libellé d'un élément de
 * référence.
 */
public class DomPath {
	private String path;

	private XPathExpression expr = null;

	public DomPath(String path) {
		this.path = path;
	}

	/**
	 * Renvoie la valeur texte du chemin évalué sur l'élément ("" si le chemin ne désigne rien).
	 *
	 * @param trim si vrai, la valeur est débarrassée de ses blancs de début et de fin
	 * @throws InvalidPathExpressionException si le chemin n'est pas une expression valide
	 */
	public String getValue(Element el, boolean trim) throws InvalidPathExpressionException {
		try {
			if(expr==null)
				expr = XPathFactory.newInstance().newXPath().compile(path);
			String value = expr.evaluate(el);
			return trim ? value.trim() : value;
		} catch(XPathExpressionException e) {
			throw new InvalidPathExpressionException("Chemin invalide: "+path, e);
		}
	}
}
