package fr.quanenix.finances.cp.outil.common.listeners;

/**
 * Reçoit les messages des opérations sur la base de données.
 */
public interface DbEventListener {
	public void msg(String message);
}
