package fr.quanenix.finances.cp.outil.common.config;

/**
 * Balise <code>index</code> des définitions : rien n'en est lu par l'outil de recherche.
 */
public class IndexModel extends IgnoredModel {

	public IndexModel(String tagName) {
		super(tagName);
	}
}
