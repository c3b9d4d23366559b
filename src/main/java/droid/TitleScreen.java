/*
 * Title screen that clears to opaque black behind its content and shows the registered element
 * only when Game.isRegistered() is true on open. When the editor control is clicked, it opens the
 * editor with a null argument after the base class has handled the click.
 */
package droid;

import net.puppygames.applet.Game;

import org.lwjgl.opengl.GL11;

/**
 * Title screen!
 */
public class TitleScreen extends net.puppygames.applet.screens.TitleScreen {

	private static final long serialVersionUID = 1L;

	private static final String COMMAND_EDITOR = "editor";

	private static final String ID_REGISTERED = "titlescreen_registered";

	public TitleScreen(String name) {
		super(name);
	}

	/**
	 * @see net.puppygames.applet.screens.TitleScreen#renderBackground()
	 */
	protected void renderBackground() {
		GL11.glClearColor(0f, 0f, 0f, 1f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
	}

	protected void onOpen() {
		super.onOpen();
		setVisible(ID_REGISTERED, Game.isRegistered());
	}

	protected void onClicked(String id) {
		super.onClicked(id);
		if (COMMAND_EDITOR.equals(id)) {
			droid.editor.EditorScreen.openEditor(null);
		}
	}
}
