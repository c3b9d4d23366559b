// Stand-in for the engine's DialogScreen, written from the game's callers: a modal screen with text areas
// "title" and "message" and buttons whose ids are numbers; a click sets the option, closes, runs the callback.
package net.puppygames.applet.screens;

import net.puppygames.applet.Area;
import net.puppygames.applet.Screen;

/**
 * A modal dialog.
 */
public class DialogScreen extends Screen {

	private static final long serialVersionUID = 1L;

	private transient int option;
	private transient Runnable onClose;

	private DialogScreen(String name) {
		super(name);
	}

	protected boolean isModal() {
		return true;
	}

	/**
	 * Shows the dialog over the current screen; onClose runs after a button closes it.
	 */
	public void doModal(String title, String message, Runnable onClose) {
		this.onClose = onClose;
		option = 0;
		Area a = getArea("title");
		if (a != null) {
			a.setText(title);
		}
		a = getArea("message");
		if (a != null) {
			a.setText(message);
		}
		open();
	}

	/**
	 * @return the number of the button clicked (1 cancel, 2 yes, 3 no), 0 before any
	 */
	public int getOption() {
		return option;
	}

	protected void onClicked(String id) {
		int n;
		try {
			n = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return;
		}
		option = n;
		close();
		Runnable r = onClose;
		onClose = null;
		if (r != null) {
			r.run();
		}
	}
}
