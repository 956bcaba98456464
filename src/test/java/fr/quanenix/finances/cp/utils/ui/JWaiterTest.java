/*
 * Counts live threads named "Waiter" and subtracts those already running, so threads left by other
 * tests don't count. A JWaiter started without ever being shown must add exactly one such thread,
 * and stopProgress must end it within 300 ms; the 10 s timeout bounds the whole test.
 */
package fr.quanenix.finances.cp.utils.ui;

import static org.junit.Assert.*;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * L'attente de la barre d'état, lancée avant que sa fenêtre ne l'affiche, puis arrêtée.
 */
public class JWaiterTest {
	private static Set<Thread> waiters() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && "Waiter".equals(t.getName()))
		        .collect(Collectors.toSet());
	}

	@Test(timeout = 10000)
	public void startedAndStoppedOffScreenLeavesNoThread() throws Exception {
		Set<Thread> before = waiters();
		JWaiter waiter = new JWaiter();
		waiter.startProgress();
		Thread.sleep(300);
		Set<Thread> mine = waiters();
		mine.removeAll(before);
		assertEquals(1, mine.size());

		waiter.stopProgress();
		Thread.sleep(300);
		mine = waiters();
		mine.removeAll(before);
		assertEquals(0, mine.size());
	}
}
