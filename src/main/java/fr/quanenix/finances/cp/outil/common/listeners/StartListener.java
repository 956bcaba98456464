package fr.quanenix.finances.cp.outil.common.listeners;

/**
 * Est notifié de l'avancement du démarrage du serveur.
 */
public interface StartListener {
	public void pushProgress();
}
