/*
 * Draws a busy indicator with no set end. startProgress switches to progress mode and starts a
 * worker thread that moves a highlighted block one step every 100 ms and paints it at once.
 * stopProgress, or an interrupt of the worker, ends the thread and redraws the plain background.
 * The worker and callers share inPosition, inDirection and paintMode, and any caller ends a worker
 * through its volatile stop flag.
 */
package fr.quanenix.finances.cp.utils.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class JWaiter extends JComponent {
	private static final long serialVersionUID = 3256444694262394930L;

	private static Logger logger = Logger.getLogger(JWaiter.class);

	public static final Color EXT_COLOR = Color.WHITE;

	public static final Color IN_COLOR = new Color(163, 184, 204);

	public static final int PAINT_MODE_NORMAL = 1;

	public static final int PAINT_MODE_PROGRESS = 2;

	public static final int LEFT_TO_RIGHT = 1;

	public static final int RIGHT_TO_LEFT = 2;

	private int inPosition = 0;

	private int inDirection = LEFT_TO_RIGHT;

	private int paintMode = PAINT_MODE_NORMAL;

	/**
	 * The current worker thread, null while idle; startProgress replaces it and stopProgress
	 * clears it.
	 */
	private Waiter w = null;

	public JWaiter() {
		super();
		setPreferredSize(new Dimension(75, 16));
		setOpaque(true);
	}

	/**
	 * Resets the block to the left edge and starts a new worker thread, in place of a running one.
	 */
	public void startProgress() {
		if (w != null)
			w.stop = true;
		inPosition = 0;
		inDirection = LEFT_TO_RIGHT;
		paintMode = PAINT_MODE_PROGRESS;
		w = new Waiter();
		w.start();
	}

	// moves the block one step, bouncing between positions 0 and 10
	private void pushProgress() {
		if (inDirection == LEFT_TO_RIGHT) {
			inPosition++;
			if (inPosition == 10)
				inDirection = RIGHT_TO_LEFT;
		} else {
			inPosition--;
			if (inPosition == 0)
				inDirection = LEFT_TO_RIGHT;
		}
		// Paints directly from the worker thread; getGraphics returns null until the component is
		// displayable, and nothing is painted then.
		Graphics g = getGraphics();
		if (g != null) {
			g.setClip(0, 0, getWidth(), getHeight());
			paintComponent(g);
			g.dispose();
		}
	}

	public void stopProgress() {
		if (w != null)
			w.stop = true;
		paintMode = PAINT_MODE_NORMAL;
		Graphics g = getGraphics();
		if (g != null) {
			g.setClip(0, 0, getWidth(), getHeight());
			paintComponent(g);
			g.dispose();
		}
		w = null;
	}

	protected void paintComponent(Graphics g) {
		Rectangle rect = getBounds();
		if (paintMode == PAINT_MODE_NORMAL) {
			g.setColor(getBackground());
			g.fillRect(1, 1, rect.width - 2, rect.height - 2);
		} else {
			int w = rect.width;
			// The block is a third of the width wide and starts inPosition thirtieths in. With
			// width 75, position 0 spans 0 to 25 and position 10 spans 25 to 50.
			int left = inPosition * w / 30;
			int right = left + w / 3;
			g.setColor(EXT_COLOR);
			g.fillRect(0, 0, left, rect.height - 1);
			g.fillRect(right, 0, w - 1, rect.height - 1);
			g.setColor(IN_COLOR);
			g.fillRect(left + 1, 0, right - left - 1, rect.height - 1);
		}
		g.setColor(Color.DARK_GRAY);
		g.drawRect(0, 0, rect.width - 1, rect.height - 1);
	}

	private class Waiter extends Thread {
		public volatile boolean stop = false;

		public Waiter() {
			super("Waiter");
		}

		public void run() {
			logger.debug("starting waiter");
			this.setPriority(Thread.MAX_PRIORITY);
			// stop is checked after each step and sleep, so a worker whose flag is set ends within
			// about one 100 ms cycle.
			while (!stop) {
				pushProgress();
				try {
					sleep(100);
				} catch (InterruptedException e) {
					// Sets the current worker's stop flag and restores normal painting.
					stopProgress();
				}
			}
			logger.debug("waiter stopped");
		}
	}
}
