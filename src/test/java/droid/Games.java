package droid;

import net.puppygames.applet.Game;

/**
 * Starts the game once for the whole test run: the real window (under Xvfb), the game's data and the title
 * screen, as the program's main does.
 */
public final class Games {

	private static boolean started;

	private Games() {
	}

	public static void start() throws Exception {
		if (!started) {
			started = true;
			Game.start(new Paradroid("Droid"));
		}
	}

	public static void tick(int frames) {
		for (int i = 0; i < frames; i ++) {
			Game.tick();
		}
	}
}
