package fr.quanenix.finances.cp.outil.common.config;

/**
 * Balise <code>copy</code> des définitions : rien n'en est lu par l'outil de recherche.
 */
public class CopyModel extends IgnoredModel {

	public CopyModel(String tagName) {
		super(tagName);
	}
}
