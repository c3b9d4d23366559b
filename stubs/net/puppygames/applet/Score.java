// Stand-in for the engine's Score, written from the game's callers: a plain record of one score to submit.
package net.puppygames.applet;

import java.io.Serializable;

/**
 * A score, shown by the hiscores screen. Nothing is submitted anywhere.
 */
public class Score implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int points;

	/** Only the points are kept (the hiscores screen shows them) */
	public Score(String title, String version, String scoreGroup, String name, long installation, int points, String message, boolean registered) {
		this.points = points;
	}

	public int getPoints() {
		return points;
	}
}
