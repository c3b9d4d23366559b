/*
 * Shows the tile chooser in place of the map and HUD and lets the user step through tiles and tile
 * sets. The mode is left via resetMode on cancel, close, escape or space, or once the chooser
 * reports a selection.
 */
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
		super(editorScreen, INFO_MODE_CHOOSE);
	}

	void updateControls() {
	}

	void init() {
		setGroupVisible(GROUP_HUD, false);
		setVisible(ID_CLOSE, true);
		setVisible(ID_CANCEL, true);
		setVisible(ID_NEXT, true);
		setVisible(ID_PREV, true);
		setVisible(ID_NEXT_SET, true);
		setVisible(ID_PREV_SET, true);
		setVisible(INFO_MODIFIED, false);
		setVisible(ID_CLOSE, false);
		setModifiedVisible(false);

		// The chooser is spawned here and removed in cleanup, so it exists only while this mode is
		// active; the map renderer is hidden meanwhile.
		getTileChooser().spawn(getEditorScreen());

		getRenderer().setVisible(false);
	}

	void cleanup() {
		getTileChooser().remove();
	}

	void tick() {
		if (Game.wasKeyPressed(Keyboard.KEY_ESCAPE) || Game.wasKeyPressed(Keyboard.KEY_SPACE)) {
			onClicked(ID_CANCEL);
		} else {
			if (getTileChooser().isSelectionMade()) {
				resetMode();
			}
		}
	}

	void onClicked(String id) {
		// These are separate ifs, not else-if, so each id is tested against every button.
		if (id.equals(ID_CANCEL) || id.equals(ID_CLOSE)) {
			resetMode();
		}
		if (id.equals(ID_PREV)) {
			getTileChooser().prev();
		}
		if (id.equals(ID_NEXT)) {
			getTileChooser().next();
		}
		if (id.equals(ID_PREV_SET)) {
			getTileChooser().prevSet();
		}
		if (id.equals(ID_NEXT_SET)) {
			getTileChooser().nextSet();
		}
	}

	void render() {
	}

}
