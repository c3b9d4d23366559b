// Stand-in for the engine's SFX, written from the game's callers: the engine's sound effects. Nothing audible,
// so its statics play nothing.
package net.puppygames.applet.effects;

import com.shavenpuppy.jglib.resources.Feature;

/**
 * Engine sound effects. Subclassed by the game's SFX.
 */
public class SFX extends Feature {

	private static final long serialVersionUID = 1L;

	public SFX() {
	}

	public static void buttonHover() {
	}

	public static void buttonClick() {
	}

	public static void newGame() {
	}

	public static void gameOver() {
	}

	public static void keyTyped() {
	}
}
