/*
 * Lets the user place a numbered waypoint on a map cell. The number is typed as digits through
 * menu ids that start with COMMAND_SET_WAYPOINT. The cell is chosen by pressing and releasing a
 * mouse button on the same cell of the editor area. On that release the map records the waypoint,
 * an undo action is added and the editor returns to draw mode.
 */
package droid.editor;

import com.shavenpuppy.jglib.sprites.Sprite;

import droid.Res;
import droid.SFX;

import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Area;
import net.puppygames.applet.Game;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * Sets a waypoint on the map
 */
class ModeSetWayPoint extends Mode {

	/** Way point glow sprite */
	private transient Sprite brushGlowSprite;

	/** Wait for mouse button */
	private boolean waitForMouse;

	/** Mouse was down */
	private boolean mouseWasDown;

	/** Wait for mouse release */
	private boolean waitForRelease;

	/** Hit location */
	private int hitx, hity;

	/** Waypoint we're setting */
	private int wayPoint;

	/**
	 * Constructor
	 * @param editorScreen
	 */
	ModeSetWayPoint(EditorScreen editorScreen) {
		super(editorScreen, INFO_MODE_WAYPOINT);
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

		waitForMouse = true;
		waitForRelease = false;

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
	 * @param wayPoint The wayPoint to set.
	 */
	void setWayPoint(int wayPoint) {
		this.wayPoint = wayPoint;
		waitForRelease = true;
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

			// Nothing happens until the button held on entry has been released once.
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
			waitForRelease = false;
		} else {

			if (waitForMouse) {
				waitForMouse = false;
			} else {

				if (mouseWasDown) {

					int mapx = mouseXToMapX(mx);
					int mapy = mouseYToMapY(my);

					// Releasing on a cell other than the pressed one cancels without changing the
					// map.
					if (mapx == hitx && mapy == hity) {
						getMap().setWayPoint(wayPoint, hitx, hity);

						addUndoAction(getMap().getUndoAction());
						setModified(true);
						setDrawMode();
					}
				}
				mouseWasDown = false;
				setGrabbed(null);
			}

		}

		// Cleared at the end of each tick, so the flag raised by setWayPoint lets through at most
		// one digit per frame.
		waitForRelease = false;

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
		if (id.equals(ID_MINIMAP)) {
			setMinimapMode();
		}
		if (id.equals(ID_CANCEL)) {
			setDrawMode();
		}

		if (id.startsWith(COMMAND_SET_WAYPOINT)) {
			// Digits append in decimal while the number is below 10, so it holds at most two
			// digits: 3 then 7 gives 3 * 10 + 7 = 37, after which further digits are ignored.
			if (wayPoint < 10) {
				SFX.keyTyped();

				// The key sound plays even when a digit is dropped because one was already taken
				// this frame.
				if (waitForRelease) {
					return;
				}

				int wayPointUnits = Integer.parseInt(id.substring(COMMAND_SET_WAYPOINT.length()));
				setWayPoint(wayPoint * 10 + wayPointUnits);
			}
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
