/*
 * Implements the editor's main painting mode. Each frame doTick maps the mouse to a map cell and
 * paints with the chosen tile on the left button or clears on the right. With ctrl or alt it
 * instead picks a tile or triggers the cell's Action, and with shift it drags out a selection
 * rectangle. The selection feeds cut, copy, paste and the test-play spawn point, and postRender
 * outlines it with a crawling dashed line. onClicked handles toolbar and command ids, wrapping
 * load, new and close in save-first dialogs.
 */
package droid.editor;

import droid.Action;
import droid.DroidGameState;
import droid.Res;
import droid.Tile;
import droid.TitleScreen;
import droid.entities.Player;
import droid.tiles.EmptyTile;

import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Area;
import net.puppygames.applet.Game;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.Rectangle;

/**
 * Mode for drawing and pasting stuff
 */
/* package */ class ModeDraw extends ModeDrawBase {

	/**
	 * Set in updateControls and read by onClicked, so these flags reflect the last control update.
	 */
	private boolean canCut;
	private boolean canCopy;
	private boolean canPaste;

	// These are for drawing a selection rectangle
	private int selectTick;
	/**
	 * True while a shift-drag selection is being built. It is cleared on release, or when a press
	 * without shift arrives mid-drag.
	 */
	private boolean dragging;

	/**
	 * Constructor for ModeDraw
	 */
	ModeDraw(EditorScreen screen) {
		super(screen, INFO_MODE_DRAW);
	}

	/**
	 * @see droid.editor.Mode#updateControls()
	 */
	void updateControls() {
		// The HUD toggle also hides the draw-tile preview and its glow.
		setGroupVisible(GROUP_HUD, isHudVisible());
		drawSprite.setVisible(isHudVisible());
		glowSprite.setVisible(isHudVisible());

		setEnabled(ID_SAVE, isModified());
		setEnabled(ID_NEW, true);
		setEnabled(ID_LOAD, true);
		setEnabled(ID_UNDO, canUndo());
		canCut = getSelectionArea() != null;
		canCopy = canCut;
		// Paste also needs a selection, because onClicked pastes at the selection's top-left cell.
		canPaste = getClipboard() != null && canCut;
		setEnabled(ID_CUT, canCut);
		setEnabled(ID_COPY, canCopy);
		setEnabled(ID_PASTE, canPaste);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see droid.editor.Mode#init()
	 */
	void init() {
		super.init();

		setVisible(ID_SHOW_HUD, true);
		setVisible(ID_MINIMAP, true);
		setVisible(ID_CLOSE, true);
		setVisible(ID_CUT, true);
		setVisible(ID_COPY, true);
		setVisible(ID_PASTE, true);
		setVisible(ID_CLOSE, true);
		setVisible(ID_DONE, false);

		setMouseWasDown(false);
		// Presses are ignored until every button has been released once, so a button still held
		// when the mode starts does not paint.
		waitForMouse = true;

		brushSprite = allocateSprite(this);
		brushGlowSprite = allocateSprite(this);
		drawSprite = allocateSprite(this);
		glowSprite = allocateSprite(this);

		// Layers stack the brush (6) under the brush glow (7), under the draw-tile preview (9) and
		// its glow (10). Both brush sprites are drawn at alpha 128.
		brushSprite.setLayer(6);
		brushSprite.setAlpha(128);
		brushSprite.setVisible(true);
		brushGlowSprite.setLayer(7);
		brushGlowSprite.setAlpha(128);
		brushGlowSprite.setVisible(true);
		brushGlowSprite.setAppearance(Res.getSelectionRectangle());
		drawSprite.setLayer(9);
		glowSprite.setLayer(10);
		glowSprite.setAppearance(Res.getSelectionRectangle());

		// The preview sprites sit at the ID_CHOOSE area's corner and stay hidden until
		// updateControls shows them with the HUD.
		Rectangle drawSpriteBounds = getAreaBounds(ID_CHOOSE);
		drawSprite.setLocation(drawSpriteBounds.getX(), drawSpriteBounds.getY(), 0);
		drawSprite.setVisible(false);
		glowSprite.setLocation(drawSpriteBounds.getX(), drawSpriteBounds.getY(), 0);
		glowSprite.setVisible(false);

		// Takes the tile chooser's current selection, so returning from choose mode draws with the
		// newly chosen tile.
		setDrawObject(getTileChooser().getSelected());

		updateBrush();

		setModifiedVisible(true);
	}

	/**
	 * Per-frame handling of keys and mouse while drawing
	 */
	void doTick() {
		// Shortcut keys switch mode or close and return at once, skipping mouse handling for this
		// frame.
		if (Game.wasKeyPressed(Keyboard.KEY_SPACE)) {
			// Choose mode
			onClicked(ID_CHOOSE);
			return;
		}
		if (Game.wasKeyPressed(Keyboard.KEY_M)) {
			// Minimap
			onClicked(ID_MINIMAP);
			return;
		}
		if (Game.wasKeyPressed(Keyboard.KEY_ESCAPE)) {
			// Close editor
			onClicked(ID_CLOSE);
			return;
		}

		handleScrolling();
		updateBrush();

		// Do mouse handling

		int mx = getMouseX();
		int my = getMouseY();
		List areasUnderMouse = getAreasUnder(mx, my);

		boolean lmb = Mouse.isButtonDown(0);
		boolean rmb = Mouse.isButtonDown(1);
		boolean lshiftDown = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
		boolean lctrlDown = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL);
		boolean laltDown = Keyboard.isKeyDown(Keyboard.KEY_LMENU);

		int mapx = mouseXToMapX(mx);
		int mapy = mouseYToMapY(my);

		if (!lmb && !rmb) {
			// Mouse isn't down. If we were waiting for the mouse, no longer.
			if (waitForMouse) {
				waitForMouse = false;
			}

			// If already drawing then add the current undo action, because we've finished this type of drawing
			if (wasMouseDown()) {
				addUndoAction(getMap().getUndoAction());
			} else if (dragging) {
				dragging = false;
			}

			// Releasing also drops the area grab taken when a stroke or drag started.
			setMouseWasDown(false);
			setGrabbed(null);
		} else {
			// Mouse is down.
			if (waitForMouse) {
				// But we do nothing!
				return;
			}

			// Ctrl or alt over a cell never paints, and the method returns either way. Without an
			// Action it picks a tile; with one, ctrl triggers it and alt makes the cell the
			// target.
			if (lctrlDown || laltDown) {
				Action a = getMap().getAction(mapx, mapy);
				if (a == null) {
					// Pick the topmost thing that isn't empty
					Tile newObj = null;
					// Runs i = 2, 1, 0 and replaces the pick while it is null or the empty tile,
					// so the highest non-empty layer wins. For example, layer 2 empty, layer 1 a
					// wall and layer 0 a floor gives the wall. If every layer returns the empty
					// tile, that tile becomes the draw object.
					for (int i = 3; --i >= 0;) {
						if (newObj == null || newObj == EmptyTile.getEmptyTile()) {
							newObj = getMap().getTile(mapx, mapy, i);
						}
					}
					if (newObj != null) {
						setDrawObject(newObj);
					}
				} else {
					if (lctrlDown) {
						// Whee, it's an action - so just fire off the sucker
						waitForMouse = true;
						// waitForMouse was set first, so the still-held button does nothing after
						// the action returns.
						a.doAction(getActionListener(mapx, mapy, mx, my));
					} else if (laltDown) {
						// Set destination, whoo, and set mode
						setTarget(mapx, mapy);
						setModeForTarget();
					}
				}
				return;
			}
			// A shift press starts a 1x1 selection at the cell under the mouse. Later frames move
			// only the drag end, and computeDrag is called after each change.
			if (lshiftDown) {
				if (!dragging) {
					// Start dragging
					setSelectionArea(new Rectangle(mapx, mapy, 1, 1));
					setDragStart(new Point(mapx, mapy));
					setDragEnd(new Point(mapx, mapy));
					computeDrag();
					dragging = true;
					setGrabbed(getEditorArea());
				} else {
					// OK, we're still dragging. Update as necessary.
					setDragEnd(new Point(mapx, mapy));
					computeDrag();
				}
				// The selection changed, so the cut, copy and paste flags and buttons are
				// refreshed immediately.
				updateControls();
				return;
			}

			if (wasMouseDown()) {
				// We were drawing last time
				if (mapx != oldMapX || mapy != oldMapY) {
					// In a fresh square...
					if (lmb) {
						// Paints only on entering a new cell, so holding still does not redraw
						// that cell each frame. The left button is tested first, so holding both
						// buttons paints.
						draw(mapx, mapy);
					} else if (rmb) {
						clear(mapx, mapy);
					}
				}
			} else {
				// A plain press while still dragging (shift released with the button held)
				// discards the selection and waits for release.
				if (dragging) {
					// Stop dragging
					dragging = false;
					setSelectionArea(null);
					waitForMouse = true;
					updateControls();
				} else {
					// Hm, see if we're over a UI element
					for (Iterator i = areasUnderMouse.iterator(); i.hasNext();) {
						Area a = (Area) i.next();
						if (a.isVisible() && a != getEditorArea()) {
							// Yep.
							return;
						}
					}

					// Not over a UI element...
					if (lmb && getDrawObject() != null) {
						draw(mapx, mapy);
					} else if (rmb) {
						clear(mapx, mapy);
					}

					// Marks the stroke as started; on release, the map's undo action is recorded
					// once.
					setMouseWasDown(true);
					setGrabbed(getEditorArea());
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see droid.editor.Mode#onClicked(java.lang.String)
	 */
	void onClicked(String id) {
		if (id.equals(ID_SHOW_HUD)) {
			setHudVisible(!isHudVisible());
			updateControls();
		}
		if (id.equals(ID_LOAD)) {
			loadMap();
		}
		if (id.equals(ID_SAVEAS)) {
			saveAs(null);
		}
		if (id.equals(ID_SAVE)) {
			save(null);
		}
		if (id.equals(ID_CHOOSE)) {
			setChooseMode();
		}
		if (id.equals(COMMAND_TEST)) {
			// Test play needs a saved map; when the map is modified, play starts only from save's
			// success callback.
			if (isModified()) {
				// First, save dialog
				
				save(new Runnable() {
					public void run() {
						testMap();
					}
					
				});
			} else {
				testMap();
			}
		}
		if (id.equals(ID_CLOSE)) {
			if (isModified()) {
				// Same three-option dialog as Mode.loadMap: option 1 stays, option 2 saves then
				// opens the title screen, option 3 opens it without saving.
				Res.getYesNoCancelDialog().doModal("Exit Editor", "The map has been changed. Do you want to save it before exiting the editor?", new Runnable() {
					public void run() {
						switch (Res.getYesNoCancelDialog().getOption()) {
							case 1:
								break;
							case 2:
								save(new Runnable() {
									public void run() {
										TitleScreen.getInstance().open();
									}
								});
								break;
							case 3:
								TitleScreen.getInstance().open();
								break;
							default:
								assert false;
						}
					}
				});
			} else {
				TitleScreen.getInstance().open();
			}
		}
		if (id.equals(ID_NEW)) {
			if (isModified()) {
				// As with close: option 1 keeps the map, option 2 saves before newMap, option 3
				// discards the changes.
				Res.getYesNoCancelDialog().doModal("Create New Map", "The current map has been changed. Do you want to save it before creating a new map?", new Runnable() {
					public void run() {
						switch (Res.getYesNoCancelDialog().getOption()) {
							case 1:
								break;
							case 2:
								save(new Runnable() {
									public void run() {
										getEditorScreen().newMap();
									}
								});
								break;
							case 3:
								getEditorScreen().newMap();
								break;
							default:
								assert false;
						}
					}
				});
			} else {
				getEditorScreen().newMap();
			}
		}
		if (id.equals(ID_UNDO)) {
			undo();
		}
		if (id.equals(ID_MINIMAP)) {
			setMinimapMode();
		}
		if (id.equals(ID_CUT)) {
			// With no selection at the last updateControls, clicking cut, copy or paste does
			// nothing.
			if (canCut) {
				cut();
			}
		}
		if (id.equals(ID_COPY)) {
			if (canCopy) {
				copy();
			}
		}
		if (id.equals(ID_PASTE)) {
			if (canPaste) {
				// The selection's top-left cell is the paste destination.
				paste(getSelectionArea().getX(), getSelectionArea().getY());
			}
		}

		if (id.startsWith(COMMAND_SET_WAYPOINT)) {
			// The suffix after the prefix is the waypoint number; a non-numeric suffix makes
			// parseInt throw NumberFormatException.
			int wayPoint = Integer.parseInt(id.substring(COMMAND_SET_WAYPOINT.length()));
			
			setWayPointMode(wayPoint);
		}

		if (id.startsWith(COMMAND_GOTO_WAYPOINT)) {
			int wayPoint = Integer.parseInt(id.substring(COMMAND_GOTO_WAYPOINT.length()));
			
			ReadablePoint p = getMap().getWayPoint(wayPoint);
			if (p != null) {
				// Example: a waypoint at cell (12, 8) gives position ((12-5)*32+16, (8-5)*32+16) =
				// (240, 112).
				setPos((p.getX()-5)*32+16, (p.getY()-5)*32+16);
			}
		}

		if (id.equals(COMMAND_REPLACE_TILES)) {
			// Only option 2 acts, replacing walls with the chosen tile set's default tile; options
			// 1 and 3 leave the map alone. No undo action is added.
			Res.getYesNoCancelDialog().doModal("Replace Walls", new StringBuffer("This action cannot be undone! Are you sure you want to replace current walls with ").append(getTileChooser().getTileSet().getDescription()).append(" walls?").toString(), new Runnable() {
				public void run() {
					switch (Res.getYesNoCancelDialog().getOption()) {
						case 1:
							break;
						case 3:
							break;
						case 2:
							getMap().replaceWall(getTileChooser().getTileSet().getDefault());
							LabelEffect fx = new LabelEffect(Res.getBigFont(), "WALLS REPLACED", Color.WHITE, Color.BLUE, 120, 30);
							fx.setLocation(160.0f, 160.0f);
							fx.spawn(getEditorScreen());
							break;
						default:
							assert false;
					}
				}
			});
		}
	}

	/**
	 * Test map in DROID
	 */
	private void testMap() {
		// The selection rectangle doubles as the player's spawn point; with no selection, test
		// play does not start.
		if (getSelectionArea() == null) {
			// No defined entry point
			return;
		}
		Player.setSpawnPoint(getSelectionArea());
		DroidGameState.setTestMap(true);
		Game.beginNewGame();
	}

	/* (non-Javadoc)
	 * @see droid.editor.ModeDrawBase#postRender()
	 */
	protected void postRender() {
		super.postRender();

		Rectangle selectionArea = getSelectionArea();
		if (selectionArea != null) {

			// Counts 0..63 and wraps. selectTick >> 3 steps 0..7 once every 8 frames, so the
			// dashes move one pixel per 8 frames and repeat every 64.
			selectTick = (selectTick + 1) % 64;
			// Draw the selection rectangle

			final int x0 = mapXtoScreenX(selectionArea.getX());
			// The right and bottom edges sit one pixel before the next cell's screen start, so the
			// outline stays inside the selection. For example, a selection 2 cells wide from cell
			// x ends at screenX(x+2)-1.
			final int x1 = mapXtoScreenX(selectionArea.getX() + selectionArea.getWidth()) - 1;
			final int y0 = mapYtoScreenY(selectionArea.getY());
			final int y1 = mapYtoScreenY(selectionArea.getY() + selectionArea.getHeight()) - 1;

			// Shifts 0..7 cut to 16 bits slide 4-on, 4-off dashes one pixel per step,
			// for example 0x0F0F at shift 0 and 0xF0F0 at shift 4.
			GL11.glLineStipple(1, (short) (0xF0F0F >> (selectTick >> 3)));

			// White at alpha 0.25, with texturing off and source-alpha blending, draws a faint
			// untextured outline over the map.
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 0.25f);
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			GL11.glEnable(GL11.GL_LINE_STIPPLE);
			GL11.glBegin(GL11.GL_LINES);
			{
				// Four separate segments given as GL_LINES vertex pairs: top, left, bottom, right.
				GL11.glVertex2i(x0, y0);
				GL11.glVertex2i(x1, y0);
				GL11.glVertex2i(x0, y0);
				GL11.glVertex2i(x0, y1);
				GL11.glVertex2i(x0, y1);
				GL11.glVertex2i(x1, y1);
				GL11.glVertex2i(x1, y0);
				GL11.glVertex2i(x1, y1);
			}
			GL11.glEnd();
			// Resets the pattern to all bits set (solid) and disables stippling, so later line
			// drawing is unaffected.
			GL11.glLineStipple(1, (short)-1);
			GL11.glDisable(GL11.GL_LINE_STIPPLE);
		}
	}

}
