package fr.quanenix.finances.cp.outil.common;

/**
 * Fournit une chaîne de caractère demandée à l'utilisateur (par exemple un mot de passe).
 */
public interface StringProvider {
	/**
	 * @param id l'identifiant de la chaîne demandée
	 * @return la chaîne, ou null si l'utilisateur a annulé
	 */
	public String getString(int id);
}
