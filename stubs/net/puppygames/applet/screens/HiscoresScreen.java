// Stand-in for the engine's HiscoresScreen, written from the game's callers: shows a score (text area
// "score") with a back button to the title screen. Nothing is submitted.
package net.puppygames.applet.screens;

import net.puppygames.applet.Area;
import net.puppygames.applet.Score;
import net.puppygames.applet.Screen;

/**
 * The hiscores screen.
 */
public class HiscoresScreen extends Screen {

	private static final long serialVersionUID = 1L;

	/** The registered hiscores screen */
	private static HiscoresScreen instance;

	private HiscoresScreen(String name) {
		super(name);
	}

	protected void doRegister() {
		instance = this;
	}

	protected void doDeregister() {
		instance = null;
	}

	/**
	 * Open the hiscores screen showing the score.
	 */
	public static void show(Score score) {
		Area a = instance.getArea("score");
		if (a != null) {
			a.setText(String.valueOf(score.getPoints()));
		}
		instance.open();
	}

	protected void onClicked(String id) {
		if ("back".equals(id)) {
			TitleScreen.show();
		}
	}
}
