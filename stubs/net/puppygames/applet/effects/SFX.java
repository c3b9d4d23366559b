// Stand-in for the engine's SFX, written from the game's callers: the engine's sound effects (buffers
// buttonhover.buffer, buttonclick.buffer, newgame.buffer, gameover.buffer, keytyped.buffer). Nothing audible.
package net.puppygames.applet.effects;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.Game;

/**
 * Engine sound effects. Subclassed by the game's SFX.
 */
public class SFX extends Feature {

	private static final long serialVersionUID = 1L;

	/** The registered instance */
	private static SFX instance;

	private transient ALBuffer buttonHoverBuffer, buttonClickBuffer, newGameBuffer, gameOverBuffer, keyTypedBuffer;

	public SFX() {
	}

	protected void doRegister() {
		super.doRegister();
		instance = this;
	}

	protected void doDeregister() {
		instance = null;
		super.doDeregister();
	}

	protected void doCreate() throws Exception {
		super.doCreate();
		buttonHoverBuffer = (ALBuffer) Resources.get("buttonhover.buffer");
		buttonClickBuffer = (ALBuffer) Resources.get("buttonclick.buffer");
		newGameBuffer = (ALBuffer) Resources.get("newgame.buffer");
		gameOverBuffer = (ALBuffer) Resources.get("gameover.buffer");
		keyTypedBuffer = (ALBuffer) Resources.get("keytyped.buffer");
	}

	private static void play(ALBuffer buffer) {
		if (buffer != null) {
			Game.allocateSound(buffer);
		}
	}

	public static void buttonHover() {
		if (instance != null) {
			play(instance.buttonHoverBuffer);
		}
	}

	public static void buttonClick() {
		if (instance != null) {
			play(instance.buttonClickBuffer);
		}
	}

	public static void newGame() {
		if (instance != null) {
			play(instance.newGameBuffer);
		}
	}

	public static void gameOver() {
		if (instance != null) {
			play(instance.gameOverBuffer);
		}
	}

	public static void keyTyped() {
		if (instance != null) {
			play(instance.keyTypedBuffer);
		}
	}
}
