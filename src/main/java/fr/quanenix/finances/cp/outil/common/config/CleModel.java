package fr.quanenix.finances.cp.outil.common.config;

/**
 * Balise <code>cle</code> des définitions : rien n'en est lu par l'outil de recherche.
 */
public class CleModel extends IgnoredModel {

	public CleModel(String tagName) {
		super(tagName);
	}
}
