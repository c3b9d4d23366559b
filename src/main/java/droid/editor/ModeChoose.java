package droid.editor;

import net.puppygames.applet.Game;

import org.lwjgl.input.Keyboard;

/**
 * Editor mode - choose a tile - displays the tile chooser
 */
/* package */ class ModeChoose extends Mode {

	/**
	 * Constructor for ModeChoose
	 */
	ModeChoose(EditorScreen editorScreen) {
		super(editorScreen, "info_mode_choose_tile");
	}

	void updateControls() {
	}

	void init() {
		setGroupVisible("hud", false);
		setVisible("id_close", true);
		setVisible("id_cancel", true);
		setVisible("id_next", true);
		setVisible("id_prev", true);
		setVisible("id_next_set", true);
		setVisible("id_prev_set", true);
		setVisible("info_modified", false);
		// Applied after the setVisible(true) above, so id_close ends up hidden in this mode.
		setVisible("id_close", false);
		setModifiedVisible(false);

		// The chooser lives only while this mode is active; cleanup() removes it. The map renderer
		// is hidden meanwhile.
		getTileChooser().spawn(getEditorScreen());

		getRenderer().setVisible(false);
	}

	void cleanup() {
		getTileChooser().remove();
	}

	void tick() {
		// Escape or Space cancels; otherwise the mode ends as soon as the chooser reports a
		// selection.
		if (Game.wasKeyPressed(Keyboard.KEY_ESCAPE) || Game.wasKeyPressed(Keyboard.KEY_SPACE)) {
			onClicked("id_cancel");
		} else {
			if (getTileChooser().isSelectionMade()) {
				resetMode();
			}
		}
	}

	void onClicked(String id) {
		// The checks are not chained with else, but each id matches at most one branch.
		if (id.equals("id_cancel") || id.equals("id_close")) {
			resetMode();
		}
		if (id.equals("id_prev")) {
			getTileChooser().prev();
		}
		if (id.equals("id_next")) {
			getTileChooser().next();
		}
		if (id.equals("id_prev_set")) {
			getTileChooser().prevSet();
		}
		if (id.equals("id_next_set")) {
			getTileChooser().nextSet();
		}
	}

	void render() {
	}

}
