// Stand-in for the engine's OptionsScreen, written from the game's callers: the registered options screen
// (show) with a back button to the title screen.
package net.puppygames.applet.screens;

import net.puppygames.applet.Screen;

/**
 * The options screen. Subclassed by the game.
 */
public class OptionsScreen extends Screen {

	private static final long serialVersionUID = 1L;

	/** The registered options screen */
	private static OptionsScreen instance;

	public OptionsScreen(String name) {
		super(name);
	}

	protected void doRegister() {
		instance = this;
	}

	protected void doDeregister() {
		instance = null;
	}

	/**
	 * Open the options screen.
	 */
	public static void show() {
		instance.open();
	}

	protected void onClicked(String id) {
		if ("back".equals(id)) {
			TitleScreen.show();
		}
	}
}
