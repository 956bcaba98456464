package fr.quanenix.finances.cp.utils;

import fr.quanenix.finances.cp.outil.common.ToolException;

import java.lang.reflect.InvocationTargetException;

/**
 * Appelle par réflexion une méthode statique d'une classe qui dépend d'une bibliothèque native,
 * afin que cette bibliothèque ne soit chargée qu'à la demande.
 */
public class Jnideps {

	/**
	 * Appelle la méthode statique methodName(String) de la classe className.
	 *
	 * @return la valeur renvoyée par la méthode
	 * @throws ToolException pour tout échec, bibliothèque native introuvable comprise
	 */
	public static Object invoke(String className, String methodName, String argument) throws ToolException {
		try {
			return Class.forName(className).getMethod(methodName, String.class).invoke(null, argument);
		} catch(Throwable t) {
			if(t instanceof InvocationTargetException && t.getCause()!=null)
				t = t.getCause();
			throw new ToolException("Echec de l'appel de "+className+"."+methodName+": "+t, t, 3);
		}
	}
}
