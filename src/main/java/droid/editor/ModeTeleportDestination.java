/*
 * Lets the user choose where the teleport at the editor's target cell sends to. A press and
 * release on the same editor cell picks the destination. If all three layers there exist and none
 * is solid or impassable, the target cell gets a TeleportAction pointing at the destination. The
 * map then records the pair, an undo action is added and the editor returns to draw mode.
 */
package droid.editor;

import com.shavenpuppy.jglib.sprites.Sprite;

import droid.Res;
import droid.TeleportAction;
import droid.Tile;
import droid.tiles.Teleport;

import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Area;
import net.puppygames.applet.Game;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.Point;

/**
 * Sets the destination of a teleport
 */
class ModeTeleportDestination extends Mode {

	/** Teleport glow sprite */
	private transient Sprite brushGlowSprite;

	/** Wait for mouse button */
	private boolean waitForMouse;

	/** Mouse was down */
	private boolean mouseWasDown;

	/** Hit location */
	private int hitx, hity;

	/**
	 * Constructor
	 * @param editorScreen
	 */
	ModeTeleportDestination(EditorScreen editorScreen) {
		super(editorScreen, INFO_MODE_TELEPORT_DESTINATION);
	}

	/**
	 * Update controls
	 */
	void updateControls() {
	}

	/**
	 * Initialise the mode
	 */
	void init() {
		setVisible(ID_MINIMAP, true);
		setVisible(ID_CANCEL, true);
		setModifiedVisible(false);

		mouseWasDown = false;

		brushGlowSprite = allocateSprite(this);
		brushGlowSprite.setLayer(7);
		brushGlowSprite.setAlpha(128);
		brushGlowSprite.setVisible(true);
		brushGlowSprite.setAppearance(Res.getSelectionRectangle());

		// A button still held from opening the mode is ignored until it is first released.
		waitForMouse = true;

		updateBrush();
	}

	/**
	 * Clean up
	 */
	void cleanup() {
		if (brushGlowSprite != null) {
			brushGlowSprite.deallocate();
			brushGlowSprite = null;
		}
	}

	/**
	 * Execute a frame
	 */
	void tick() {

		if (Game.wasKeyPressed(Keyboard.KEY_M)) {
			onClicked(ID_MINIMAP);
			return;
		}
		if (Game.wasKeyPressed(Keyboard.KEY_ESCAPE)) {
			onClicked(ID_CANCEL);
			return;
		}
		handleScrolling();
		updateBrush();

		int mx = getMouseX();
		int my = getMouseY();

		List/*<Area>*/ areasUnderMouse = getAreasUnder(mx, my);
		boolean lmb = Mouse.isButtonDown(0);
		boolean rmb = Mouse.isButtonDown(1);

		if (lmb || rmb) {

			if (waitForMouse) {
				return;
			}

			if (mouseWasDown) {
				return;
			}

			// A press over any other visible, enabled area is left to that area.
			for (Iterator i = areasUnderMouse.iterator(); i.hasNext();) {
				Area a = (Area) i.next();
				if (a.isVisible() && a.isEnabled() && a != getEditorArea()) {
					return;
				}
			}

			mouseWasDown = true;

			hitx = mouseXToMapX(mx);
			hity = mouseYToMapY(my);

			setGrabbed(getEditorArea());
		} else {
			if (waitForMouse) {
				waitForMouse = false;
			} else {

				if (mouseWasDown) {

					int mapx = mouseXToMapX(mx);
					int mapy = mouseYToMapY(my);

					// Only a release on the cell that was pressed commits; any other release just
					// clears the press.
					if (mapx == hitx && mapy == hity) {

						Tile[] t = getMap().getTile(mapx, mapy, null);
						if (t == null) {
							return;
						}

						// The destination must be on the map and not blocked on any layer
						boolean allowed = true;
						// The destination cell's three layers are checked from 2 down to 0.
						for (int i = 3 ; --i >= 0 ; ) {
							if (t[i] == null || t[i].isSolid() || t[i].isImpassable()) {
								allowed = false;
							}
						}

						if (allowed) {
							// The tile fetched with layer index 1 at the target cell is cast to
							// Teleport, so the target must hold a teleport there; its type is
							// copied into the new action.
							Teleport teleporter = (Teleport) getMap().getTile(getTargetX(), getTargetY(), 1);

							getMap().setAction(getTargetX(), getTargetY(), new TeleportAction(new Point(mapx, mapy), teleporter.getType()));
							// Besides setting the action on the teleport's cell, this records the
							// destination and teleport pair in the map; the undo action is read
							// only after both changes.
							getMap().addTeleport(mapx, mapy, getTargetX(), getTargetY());
							addUndoAction(getMap().getUndoAction());
							setModified(true);
							setDrawMode();
						}
					}
				}
				mouseWasDown = false;
				setGrabbed(null);
			}

		}

	}

	/**
	 * Update the brush
	 */
	void updateBrush() {
		int mx = getMouseX();
		int my = getMouseY();

		int mapx = mouseXToMapX(mx);
		int mapy = mouseYToMapY(my);

		brushGlowSprite.setLocation(mapXtoScreenX(mapx), mapYtoScreenY(mapy), 0);
	}

	/**
	 * Menu clicked
	 * @param id
	 */
	void onClicked(String id) {
		// M and Escape in tick route here, so keys and buttons leave the mode the same way.
		if (id.equals(ID_MINIMAP)) {
			setMinimapMode();
		}
		if (id.equals(ID_CANCEL)) {
			setDrawMode();
		}
	}

	/**
	 * Render
	 */
	void postRender() {
		getRenderer().postRender();
	}

	/**
	 * Render
	 */
	void render() {
		getRenderer().render(getPosX(), getPosY());
	}


}
