package fr.quanenix.finances.cp.outil.common.config;

/**
 * Balise <code>transform</code> des définitions : rien n'en est lu par l'outil de recherche.
 */
public class TransformModel extends IgnoredModel {

	public TransformModel(String tagName) {
		super(tagName);
	}
}
