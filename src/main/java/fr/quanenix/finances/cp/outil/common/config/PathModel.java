package fr.quanenix.finances.cp.outil.common.config;

/**
 * Balise <code>end-path</code> des définitions : rien n'en est lu par l'outil de recherche.
 */
public class PathModel extends IgnoredModel {

	public PathModel(String tagName) {
		super(tagName);
	}
}
