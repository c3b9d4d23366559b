/*
 * Shows the whole map as a minimap in place of the normal map view, and lets the user move the
 * view, pan the minimap and select a box of cells. init builds a MinimapRenderer and sizes
 * minimapBounds to the cells it can show. Each tick reads keys and buttons, moves the view or the
 * selection, then re-clamps the bounds so the current view stays inside the shown part. postRender
 * draws grid lines and the flashing selection, and cleanup removes the renderer and shows the map
 * renderer again.
 */
package droid.editor;

import com.shavenpuppy.jglib.opengl.ColorUtil;

import droid.MapRenderer;

import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Area;
import net.puppygames.applet.Game;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.lwjgl.util.Rectangle;

/**
 * The minimap
 */
class ModeMinimap extends Mode {

	/** The minimap renderer */
	MinimapRenderer mmr;

	/** After a keystroke, we ignore mouse until it's been reset */
	boolean waitForMouse;

	/** Previous right mouse button state */
	boolean rmbDown;

	/** The pivot point */
	int pivotX, pivotY;

	/** Menu stuff */
	boolean canCut;
	boolean canCopy;
	boolean canPaste;

	/** Whether we are dragging a box */
	boolean dragging;

	/** Select tick, for flashing selections */
	int selectTick;

	/** The minimap bounds */
	private final Rectangle minimapBounds = new Rectangle();

	/**
	 * Constructor
	 * @param editorScreen
	 */
	ModeMinimap(EditorScreen editorScreen) {
		super(editorScreen, INFO_MODE_MINIMAP);
	}

	/**
	 * Moves the minimap bounds so that the current view position stays inside them
	 */
	private void clampMinimapBounds() {
		// The view position is in pixels, so dividing by TILE_SIZE gives the view's top-left cell.
		// If that cell is left of the bounds, the bounds slide left to it; if the view's far edge
		// would pass the bounds' far edge, they slide right. Example: bounds x 0, width 100,
		// renderer width 20, view cell 85: 85 >= 80, so x becomes 85 - 100 + 20 = 5 and the view
		// ends exactly at 105.
		int mapx = getPosX() / MapRenderer.TILE_SIZE;
		int mapy = getPosY() / MapRenderer.TILE_SIZE;
		if (mapx < minimapBounds.getX()) {
			minimapBounds.setX(mapx);
		} else if (mapx >= minimapBounds.getX() + minimapBounds.getWidth() - getRenderer().getWidth()) {
			minimapBounds.setX(mapx - minimapBounds.getWidth() + getRenderer().getWidth());
		}
		if (mapy < minimapBounds.getY()) {
			minimapBounds.setY(mapy);
		} else if (mapy >= minimapBounds.getY() + minimapBounds.getHeight() - getRenderer().getHeight()) {
			minimapBounds.setY(mapy - minimapBounds.getHeight() + getRenderer().getHeight());
		}
		mmr.setOrigin(minimapBounds.getX(), minimapBounds.getY());
	}

	/**
	 * Initialise the mode
	 */
	void init() {
		setGroupVisible(GROUP_HUD, false);
		setModifiedVisible(false);
		setMouseWasDown(false);

		mmr = null;

		Rectangle mmaBounds = getAreaBounds(MINIMAP);
		mmr = new MinimapRenderer(mmaBounds, getAreaLayer(MINIMAP));
		try {
			mmr.create();
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		// The minimap area's screen size, converted to cells, sets the bounds' width and height;
		// the origin starts at 0,0 and clampMinimapBounds then moves it to show the current view.
		minimapBounds.setBounds(0, 0, mmr.screenXtoMapX(mmaBounds.getWidth()), mmr.screenYtoMapY(mmaBounds.getHeight()));
		mmr.spawn(getEditorScreen());
		getRenderer().setVisible(false);
		// A button still held from the click that opened the mode is ignored until it is released.
		waitForMouse = true;

		dragging = false;
		mmr.setMap(getMap());
		clampMinimapBounds();
	}

	/**
	 * Clean up
	 */
	void cleanup() {
		mmr.remove();
		mmr.destroy();
		getRenderer().setVisible(true);
	}

	/**
	 * Menu clicked
	 * @param id
	 */
	void onClicked(String id) {
		// Each action runs only if updateControls last allowed it; paste drops the clipboard at
		// the selection's top-left cell.
		if (id.equals(ID_CUT) && canCut) {
			cut();
		}
		if (id.equals(ID_COPY) && canCopy) {
			copy();
		}
		if (id.equals(ID_PASTE) && canPaste) {
			paste(getSelectionArea().getX(), getSelectionArea().getY());
		}
	}

	/**
	 * Render
	 */
	void render() {
	}

	/**
	 * Render additional stuff
	 */
	void postRender() {

		// Draw the minimap grid lines
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glColor4f(1f, 1f, 1f, 0.2f);

		// Thin lines mark every screenful of cells; the second pair of loops redraws every tenth
		// of those lines, so they blend twice and look brighter.
		int tilesWidth = Game.getWidth() / MapRenderer.TILE_SIZE;
		int tilesHeight = Game.getHeight() / MapRenderer.TILE_SIZE;

		GL11.glBegin(GL11.GL_LINES);
		for (int x = 0; x < getMap().getWidth(); x += tilesWidth) {
			GL11.glVertex2i(mmr.mapXtoScreenX(x), mmr.mapYtoScreenY(0));
			GL11.glVertex2i(mmr.mapXtoScreenX(x), mmr.mapYtoScreenY(getMap().getHeight()));
		}
		for (int y = 0; y < getMap().getHeight(); y += tilesHeight) {
			GL11.glVertex2i(mmr.mapXtoScreenX(0), mmr.mapYtoScreenY(y));
			GL11.glVertex2i(mmr.mapXtoScreenX(getMap().getWidth()), mmr.mapYtoScreenY(y));
		}

		for (int x = 0; x < getMap().getWidth(); x += tilesWidth * 10) {
			GL11.glVertex2i(mmr.mapXtoScreenX(x), mmr.mapYtoScreenY(0));
			GL11.glVertex2i(mmr.mapXtoScreenX(x), mmr.mapYtoScreenY(getMap().getHeight()));
		}
		for (int y = 0; y < getMap().getHeight(); y += tilesHeight * 10) {
			GL11.glVertex2i(mmr.mapXtoScreenX(0), mmr.mapYtoScreenY(y));
			GL11.glVertex2i(mmr.mapXtoScreenX(getMap().getWidth()), mmr.mapYtoScreenY(y));
		}

		GL11.glEnd();
		GL11.glDisable(GL11.GL_BLEND);

		// Draw the selection
		Rectangle selectionArea = getSelectionArea();

		if (selectionArea != null) {

			// selectTick cycles 0 to 63, so selectTick >> 3 shifts the stipple by 0 to 7 bits, one
			// step every 8 frames, which makes the dashed border crawl.
			selectTick = (selectTick + 1) % 64;

			int x0 = mmr.mapXtoScreenX(selectionArea.getX());
			// The far edges are pulled back one pixel so the border sits inside the last selected
			// cell.
			int x1 = mmr.mapXtoScreenX(selectionArea.getX() + selectionArea.getWidth()) - 1;
			int y0 = mmr.mapYtoScreenY(selectionArea.getY());
			int y1 = mmr.mapYtoScreenY(selectionArea.getY() + selectionArea.getHeight()) - 1;

			GL11.glLineStipple(1, (short) (0xF0F0F >> (selectTick >> 3)));
			ColorUtil.setGLColor(Color.WHITE);
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glDisable(GL11.GL_BLEND);
			GL11.glEnable(GL11.GL_LINE_STIPPLE);

			GL11.glBegin(GL11.GL_LINES);

			GL11.glVertex2i(x0, y0);
			GL11.glVertex2i(x1, y0);

			GL11.glVertex2i(x0, y0);
			GL11.glVertex2i(x0, y1);

			GL11.glVertex2i(x0, y1);
			GL11.glVertex2i(x1, y1);

			GL11.glVertex2i(x1, y0);
			GL11.glVertex2i(x1, y1);

			GL11.glEnd();
			GL11.glLineStipple(1, (short) 0xFFFF);
			GL11.glDisable(GL11.GL_LINE_STIPPLE);

		}

	}

	/**
	 * Execute a frame
	 */
	void tick() {
		// Escape, space or M leave the minimap before any mouse handling.
		if (Game.wasKeyPressed(Keyboard.KEY_ESCAPE) || Game.wasKeyPressed(Keyboard.KEY_SPACE) || Game.wasKeyPressed(Keyboard.KEY_M)) {
			resetMode();
			return;
		}

		handleMinimapScrolling();
		clampMinimapBounds();

		int mx = getMouseX();
		int my = getMouseY();

		List/*<Area>*/ areasUnderMouse = getAreasUnder(mx, my);
		boolean lmb = Mouse.isButtonDown(0);
		boolean rmb = Mouse.isButtonDown(1);
		boolean lshiftDown = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);

		int mapx = mmr.screenXtoMapX(mx);
		int mapy = mmr.screenYtoMapY(my);

		if (lmb) {

			if (waitForMouse) {
				return;
			}

			// Shift with the left button drags a selection: the first frame pins both ends to the
			// pressed cell, later frames move only the end, and computeDrag turns the two points
			// into the selection.
			if (lshiftDown) {
				// Drag a box with the mouse
				if (!dragging) {
					setDragStart(new Point(mapx, mapy));
					setDragEnd(new Point(mapx, mapy));
					computeDrag();
					dragging = true;
					setGrabbed(getEditorArea());
				} else {
					setDragEnd(new Point(mapx, mapy));
					computeDrag();
				}
				updateControls();
				return;
			} else {
				// Move the minimap

				if (wasMouseDown()) {

					// Already dragging?
					int boxX = mapx-5;
					int boxY = mapy-5;
					// The view is placed five cells up and left of the pointer, and only when that
					// cell lies inside the minimap renderer's bounds measured from its origin; the
					// cell is scaled back to pixels by TILE_SIZE.
					int localX = boxX - mmr.getOrigin().getX();
					int localY = boxY - mmr.getOrigin().getY();
					if (localX >= 0 && localY >= 0 && localX < mmr.getBounds().getWidth() && localY < mmr.getBounds().getHeight()) {
						setPos(boxX * MapRenderer.TILE_SIZE, boxY * MapRenderer.TILE_SIZE);
					}

				} else {

					// Not on the mode button, not already dragging, then not in the mode
					if (!dragging) {
						for (Iterator i = areasUnderMouse.iterator(); i.hasNext(); ) {
							Area a = (Area) i.next();
							if (a.isVisible() && a.isEnabled() && a != getEditorScreen().getArea(MINIMAP)) {
								return;
							}
						}
						// The first press on a free spot grabs the minimap area; from the next
						// frame wasMouseDown is true and the branch above moves the view.
						setMouseWasDown(true);
						setGrabbed(getEditorScreen().getArea(MINIMAP));
						mmr.setAperture(getPosX() / MapRenderer.TILE_SIZE, getPosY() / MapRenderer.TILE_SIZE);
						return;
					} else {
						// A plain left press while a selection box exists drops the selection and
						// waits for release.
						dragging = false;
						setSelectionArea(null);
						waitForMouse = true;
						updateControls();
					}

				}
			}

		} else if (rmb) {

			if (waitForMouse) {
				return;
			}

			int ox = minimapBounds.getX();
			int oy = minimapBounds.getY();

			// Right-drag pans: the first frame stores the pressed cell as a pivot, and later
			// frames shift the origin by pivot minus the current cell, then re-clamp so the view
			// stays shown.
			int dx = pivotX - mapx;
			int dy = pivotY - mapy;

			if (rmbDown) {
				// Scroll the minimap origin
				mmr.setOrigin(ox + dx, oy + dy);
				minimapBounds.setLocation(ox + dx, oy + dy);
				clampMinimapBounds();
			} else {
				// Pivot off this mouse position
				pivotX = mapx;
				pivotY = mapy;
			}

			rmbDown = true;
		} else {

			if (waitForMouse) {
				waitForMouse = false;
			}

			// Releasing after a view move closes the minimap; releasing after a box drag only ends
			// the drag and keeps the selection.
			if (wasMouseDown()) {
				resetMode();
			} else if (dragging) {
				dragging = false;
			}
			rmbDown = false;
			setMouseWasDown(false);
			setGrabbed(null);
		}

		// Keeps the renderer's aperture on the current view cell so it follows any move made this
		// frame.
		mmr.setAperture(getPosX() / MapRenderer.TILE_SIZE, getPosY() / MapRenderer.TILE_SIZE);

	}

	/**
	 * Update controls based on selection, cut buffer, etc.
	 */
	void updateControls() {
		canCut = getSelectionArea() != null;
		canCopy = canCut;
		canPaste = getClipboard() != null && canCut;

		setEnabled(ID_CUT, canCut);
		setEnabled(ID_COPY, canCopy);
		setEnabled(ID_PASTE, canPaste);

	}

}
