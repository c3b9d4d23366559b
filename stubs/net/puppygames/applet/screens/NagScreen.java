// Stand-in for the engine's NagScreen, written from the game's callers: shows a message (text area
// "message") with a back button to the title screen.
package net.puppygames.applet.screens;

import net.puppygames.applet.Area;
import net.puppygames.applet.Screen;

/**
 * The "please buy" screen.
 */
public class NagScreen extends Screen {

	private static final long serialVersionUID = 1L;

	/** The registered nag screen */
	private static NagScreen instance;

	private NagScreen(String name) {
		super(name);
	}

	protected void doRegister() {
		instance = this;
	}

	protected void doDeregister() {
		instance = null;
	}

	/**
	 * Open the nag screen with a message.
	 * @param message shown in the "message" area
	 * @param endOfGame whether it is shown at the end of a game (no difference here)
	 */
	public static void show(String message, boolean endOfGame) {
		Area a = instance.getArea("message");
		if (a != null) {
			a.setText(message);
		}
		instance.open();
	}

	protected void onClicked(String id) {
		if ("back".equals(id)) {
			TitleScreen.show();
		}
	}
}
