/*
 * Serves as the base for the editor's modes, each of which changes how the EditorScreen reacts to
 * input and what it shows. A mode keeps only its owning screen and an info-area id. Nearly every
 * other method forwards to EditorScreen, so the scroll position, target, drag points, selection,
 * clipboard, undo history and modified flag all live in the screen and carry over when the mode
 * changes. Subclasses supply init, updateControls, tick, onClicked and render, and may override
 * cleanup and postRender. loadMap adds a save-before-load confirmation on top of the screen's own
 * loading.
 */
package droid.editor;

import com.shavenpuppy.jglib.sprites.Sprite;

import droid.ActionListener;
import droid.GameMap;
import droid.MapClip;
import droid.MapRenderer;
import droid.MapStorage;
import droid.Paradroid;
import droid.Res;
import droid.UndoAction;

import java.util.List;

import net.puppygames.applet.Area;

import org.lwjgl.util.Point;
import org.lwjgl.util.Rectangle;

/**
 * Abstract base class for a single "mode" that an EditorScreen can be in.
 * <p>
 * This allows the EditorScreen to act totally differently when different submenus are showing or
 * if a minimap is being displayed and so forth.
 */
/* package */ abstract class Mode implements EditorConstants {

	/**
	 * Screen this mode drives; final, and the target of every forwarding method below.
	 */
	private final EditorScreen editorScreen;
	/**
	 * Id of this mode's info area, fixed by the subclass constructor and returned by getInfoArea.
	 */
	private final String infoArea;

	/**
	 * Constructor for Mode
	 */
	public Mode(EditorScreen editorScreen, String infoArea) {
		this.editorScreen = editorScreen;
		this.infoArea = infoArea;
	}

	public EditorScreen getEditorScreen() {
		return editorScreen;
	}

	// Expose EditorScreen methods

	public final Sprite allocateSprite(Object owner) {
		return editorScreen.allocateSprite(owner);
	}

	public final Mode getLastMode() {
		return editorScreen.getLastMode();
	}

	public final int getMouseX() { return editorScreen.getMouseX(); }
	public final int getMouseY() { return editorScreen.getMouseY(); }

	public final void setEnabled(String area, boolean enabled) { editorScreen.setEnabled(area, enabled); }
	public final void setGrabbed(Area grabbed) { editorScreen.setGrabbed(grabbed); }
	public final void setGroupEnabled(String group, boolean enabled) { editorScreen.setGroupEnabled(group, enabled); }
	public final void setGroupVisible(String group, boolean visible) { editorScreen.setGroupVisible(group, visible); }
	public final void setVisible(String area, boolean visible) { editorScreen.setVisible(area, visible); }

	public void copy() {
		editorScreen.copy();
	}

	public final void create() throws Exception {
		editorScreen.create();
	}

	public void cut() {
		editorScreen.cut();
	}

	public void handleMinimapScrolling() {
		editorScreen.handleMinimapScrolling();
	}

	public void handleScrolling() {
		editorScreen.handleScrolling();
	}

	/**
	 * If the map is unmodified, this goes straight to the filename prompt. Otherwise a
	 * yes/no/cancel dialog runs first, and its callback reads the chosen option once the dialog
	 * closes.
	 */
	public void loadMap() {
		if (editorScreen.isModified()) {
			Res.getYesNoCancelDialog().doModal("Confirm Load", "The current map has been changed.\n\nDo you want to save it before loading a new map?", new Runnable() {
				public void run() {
					// Option 1 drops the load. Option 2 loads only from save's success callback,
					// so the load waits until the save reports success. Option 3 loads and
					// discards the changes.
					switch (Res.getYesNoCancelDialog().getOption()) {
						case 1:
							break;
						case 2:
							save(new Runnable() {
								public void run() {
									doLoadMap();
								}
							});
							break;
						case 3:
							doLoadMap();
							break;
						default:
							// Any other option value is unexpected; with assertions disabled it is
							// ignored.
							assert false;
							break;
					}
				}
			});
		} else {
			doLoadMap();
		}
	}

	private void doLoadMap() {
		// The callback is installed before the filename screen appears and runs when the editor
		// reopens. It loads only if OK was clicked, and stores the name as the current map first
		// because editorScreen.loadMap takes no filename.
		editorScreen.setReOpenRunnable(new Runnable() {
			public void run() {
				if (EnterFilenameScreen.isOKClicked()) {
					Paradroid.setCurrentMap(EnterFilenameScreen.getFilename());
					editorScreen.loadMap();
				}
			}
		});

		// The prefill and title are applied after show, on the screen just made visible.
		EnterFilenameScreen.show();
		EnterFilenameScreen.setFilename(Paradroid.getCurrentMap());
		EnterFilenameScreen.setTitle("Load Map");
	}

	public void paste(int x, int y) {
		editorScreen.paste(x, y);
	}

	public void saveAs(Runnable onSuccess) {
		editorScreen.saveAs(onSuccess);
	}

	public void save(Runnable onSuccess) {
		// Passes false as saveMap's second flag; saveAs goes to a separate screen method instead.
		editorScreen.saveMap(onSuccess, false);
	}

	public boolean setModeForTarget() {
		return editorScreen.setModeForTarget();
	}

	public void setModified(boolean modified) {
		editorScreen.setModified(modified);
	}

	public void setModifiedVisible(boolean newModifiedVisible) {
		editorScreen.setModifiedVisible(newModifiedVisible);
	}

	public void undo() {
		editorScreen.undo();
	}

	public MapRenderer getRenderer() {
		return editorScreen.getRenderer();
	}

	public TileChooser getTileChooser() {
		return editorScreen.getTileChooser();
	}

	public int mapXtoScreenX(int mapx) {
		return editorScreen.mapXtoScreenX(mapx);
	}

	public int mapYtoScreenY(int mapy) {
		return editorScreen.mapYtoScreenY(mapy);
	}

	public int mouseXToMapX(int mousex) {
		return editorScreen.mouseXToMapX(mousex);
	}

	public int mouseYToMapY(int mousey) {
		return editorScreen.mouseYToMapY(mousey);
	}

	public int getOldPosX() {
		return editorScreen.getOldPosX();
	}

	public int getOldPosY() {
		return editorScreen.getOldPosY();
	}

	public int getPosX() {
		return editorScreen.getPosX();
	}

	public int getPosY() {
		return editorScreen.getPosY();
	}

	public int getTargetX() {
		return editorScreen.getTargetX();
	}

	public int getTargetY() {
		return editorScreen.getTargetY();
	}

	public void setOldPos(int oldPosX, int oldPosY) {
		editorScreen.setOldPos(oldPosX, oldPosY);
	}

	public void setPos(int posX, int posY) {
		editorScreen.setPos(posX, posY);
	}

	public void setTarget(int targetX, int targetY) {
		editorScreen.setTarget(targetX, targetY);
	}

	public MapClip getClipboard() {
		return editorScreen.getClipboard();
	}

	public Rectangle getSelectionArea() {
		return editorScreen.getSelectionArea();
	}

	public void setChooseMode() {
		editorScreen.setChooseMode();
	}

	public void setClipboard(MapStorage clipboard) {
		editorScreen.setClipboard(clipboard);
	}

	public void setDrawMode() {
		editorScreen.setDrawMode();
	}

	public void setMinimapMode() {
		editorScreen.setMinimapMode();
	}

	public void setTeleportDestinationMode() {
		editorScreen.setTeleportDestinationMode();
	}

	public void setWayPointMode(int wayPoint) {
		editorScreen.setWayPointMode(wayPoint);
	}

	/**
	 * Returns a raw List; ModeDraw casts each element to Area.
	 */
	public List getAreasUnder(int x, int y) {
		return editorScreen.getAreasUnder(x, y);
	}

	public Area getEditorArea() {
		return editorScreen.getEditorArea();
	}

	public GameMap getMap() {
		return editorScreen.getMap();
	}

	public void setSelectionArea(Rectangle selectionArea) {
		editorScreen.setSelectionArea(selectionArea);
	}

	/**
	 * Initialise the mode
	 * Should switch on and off the appropriate areas
	 */
	abstract void init();

	/**
	 * Default implementation of cleanup()
	 */
	void cleanup() {
	}

	/**
	 * Must update the controls in this mode
	 */
	abstract void updateControls();

	/**
	 * Update the game's state
	 */
	abstract void tick();

	/**
	 * A control was clicked
	 */
	abstract void onClicked(String id);

	/**
	 * Render the game screen
	 */
	abstract void render();

	/**
	 * Render the hud, if necessary
	 */
	void postRender() {
	}

	/**
	 * @return the infoArea
	 */
	String getInfoArea() {
		return infoArea;
	}

	public void addUndoAction(UndoAction undo) {
		editorScreen.addUndoAction(undo);
	}

	/**
	 * ModeDraw calls this after every setDragStart or setDragEnd while building a selection.
	 */
	public void computeDrag() {
		editorScreen.computeDrag();
	}

	public void resetMode() {
		editorScreen.resetMode();
	}

	public void setMouseWasDown(boolean mouseWasDown) {
		editorScreen.setMouseWasDown(mouseWasDown);
	}

	/**
	 * This flag lives in the screen, so it is shared across modes. ModeDraw sets it true when a
	 * stroke starts and false on release.
	 */
	public boolean wasMouseDown() {
		return editorScreen.wasMouseDown();
	}

	public Point getDragEnd() {
		return editorScreen.getDragEnd();
	}

	public Point getDragStart() {
		return editorScreen.getDragStart();
	}

	public void setDragEnd(Point dragEnd) {
		editorScreen.setDragEnd(dragEnd);
	}

	public void setDragStart(Point dragStart) {
		editorScreen.setDragStart(dragStart);
	}

	/**
	 * @return the hudVisible
	 */
	public boolean isHudVisible() {
		return editorScreen.isHudVisible();
	}

	/**
	 * @param hudVisible the hudVisible to set
	 */
	public void setHudVisible(boolean hudVisible) {
		editorScreen.setHudVisible(hudVisible);
	}

	public boolean isModified() {
		return editorScreen.isModified();
	}

	public Rectangle getAreaBounds(String areaId) {
		// The area id must exist, since getArea's result is dereferenced directly.
		return editorScreen.getArea(areaId).getBounds();
	}

	public int getAreaLayer(String areaId) {
		return editorScreen.getArea(areaId).getLayer();
	}

	public boolean canUndo() {
		return editorScreen.canUndo();
	}

	/**
	 * Takes both map and raw mouse coordinates. ModeDraw passes the returned listener to an Action
	 * fired by ctrl-click.
	 */
	public ActionListener getActionListener(int mapx, int mapy, int mx, int my) {
		return editorScreen.getActionListener(mapx, mapy, mx, my);
	}

}
