// Stand-in for the engine's TitleScreen, written from the game's callers: the registered title screen
// (show/getInstance) with the buttons play (new game), options and exit.
package net.puppygames.applet.screens;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;

/**
 * The title screen. Subclassed by the game.
 */
public class TitleScreen extends Screen {

	private static final long serialVersionUID = 1L;

	/** The registered title screen */
	private static TitleScreen instance;

	public TitleScreen(String name) {
		super(name);
	}

	protected void doRegister() {
		instance = this;
	}

	protected void doDeregister() {
		instance = null;
	}

	/**
	 * Open the title screen.
	 */
	public static void show() {
		instance.open();
	}

	/**
	 * @return the registered title screen
	 */
	public static TitleScreen getInstance() {
		return instance;
	}

	protected void onClicked(String id) {
		if ("play".equals(id)) {
			Game.beginNewGame();
		} else if ("options".equals(id)) {
			Game.showOptions();
		} else if ("exit".equals(id)) {
			Game.exit();
		}
	}
}
