package fr.quanenix.finances.cp.outil.common;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Les couples collectivité/budget d'un document : les éléments key
 * (attributs CodeCollectivite, LibelleCollectivite, CodeBudget, LibelleBudget).
 */
public class BudgetsCollectivites extends Vector<Element> {
	private static final long serialVersionUID = 1L;
}
