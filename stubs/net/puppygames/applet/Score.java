// Stand-in for the engine's Score, written from the game's callers: a plain record of one score to submit.
package net.puppygames.applet;

import java.io.Serializable;

/**
 * A score, shown by the hiscores screen. Nothing is submitted anywhere.
 */
public class Score implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String title, version, scoreGroup, name, message;
	private final long installation;
	private final int points;
	private final boolean registered;

	public Score(String title, String version, String scoreGroup, String name, long installation, int points, String message, boolean registered) {
		this.title = title;
		this.version = version;
		this.scoreGroup = scoreGroup;
		this.name = name;
		this.installation = installation;
		this.points = points;
		this.message = message;
		this.registered = registered;
	}

	public int getPoints() {
		return points;
	}

	public String toString() {
		return title + " " + version + " [" + scoreGroup + "] " + name + " " + points + (registered ? "" : " (unregistered)");
	}
}
