package fr.quanenix.finances.cp.outil.common.config;

/**
 * Balise <code>decoupe</code> des définitions : rien n'en est lu par l'outil de recherche.
 */
public class DecoupeModel extends IgnoredModel {

	public DecoupeModel(String tagName) {
		super(tagName);
	}
}
