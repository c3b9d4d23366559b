package droid.editor;

import com.shavenpuppy.jglib.sprites.Sprite;

import droid.Res;
import droid.Tile;
import droid.tiles.EmptyTile;

import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Area;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.Rectangle;

/**
 * Mode with specific information
 */
abstract class ModeDrawBase extends Mode {

	/** True when the mouse has to be released before any actions will take place */
	protected boolean waitForMouse;

	/** The tile currently being drawn */
	private Tile drawObject;

	/** The object being drawn */
	protected Sprite drawSprite;

	/** The brush */
	protected Sprite brushSprite;

	/** The brush glow sprite */

	protected Sprite brushGlowSprite;

	/** The object glow sprite */
	protected Sprite glowSprite;

	/** The old map co-ords */
	protected int oldMapX;
	protected int oldMapY;

	/** Whether we are clearing the item or not */
	private boolean clearingItems;

	/**
	 * Constructor
	 * @param editorScreen the parent editor screen
	 * @param infoArea the name of the area containing help
	 */
	public ModeDrawBase(EditorScreen editorScreen, String infoArea) {
		super(editorScreen, infoArea);
	}

	/**
	 * Initialise the mode
	 */
	void init() {
		getRenderer().setVisible(true);
	}

	/**
	 * Tick the mode
	 */
	final void tick() {
		// Scroll wheel select tiles
		int dw = Mouse.getDWheel();
		if (dw != 0) {
			// Only the wheel direction counts, so a fast spin still steps one tile per tick.
			Tile newTile = getTileChooser().getNextTile(dw > 0 ? 1 : -1);
			setDrawObject(newTile);
		}

		// Runs after wheel selection, so the subclass sees the newly chosen draw object this tick.
		doTick();
	}

	abstract void doTick();

	/**
	 * Update the brush
	 */
	protected void updateBrush() {
		int mx = getMouseX();
		int my = getMouseY();

		List/*<Area>*/ areasUnderMouse = getAreasUnder(mx, my);

		// Any other visible area under the cursor hides the brush and its glow, and the brush is
		// not moved.
		for (Iterator i = areasUnderMouse.iterator(); i.hasNext();) {
			Area a = (Area) i.next();
			if (a.isVisible() && a != getEditorArea()) {
				brushSprite.setVisible(false);
				brushGlowSprite.setVisible(false);
				return;
			}
		}

		int mapx = mouseXToMapX(mx);
		int mapy = mouseYToMapY(my);

		brushSprite.setLocation(mapXtoScreenX(mapx), mapYtoScreenY(mapy), 0);
		brushGlowSprite.setLocation(mapXtoScreenX(mapx), mapYtoScreenY(mapy), 0);

		boolean lshiftDown = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
		boolean lctrlDown = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL);
		boolean laltDown = Keyboard.isKeyDown(Keyboard.KEY_LMENU);
		boolean rbuttonDown = Mouse.isButtonDown(1);

		if (drawObject == null) {

			brushSprite.setVisible(false);
			brushGlowSprite.setVisible(false);

		} else {

			brushGlowSprite.setVisible(true);
			// Modifier precedence is ctrl, then shift, then alt, then right button; only the first
			// one held picks the glow.
			if (lctrlDown) {
				brushGlowSprite.setAppearance(Res.getCtrlDownRectangle());
			} else if (lshiftDown) {
				brushGlowSprite.setAppearance(Res.getShiftDownRectangle());
			} else if (laltDown) {
				brushGlowSprite.setAppearance(Res.getAltDownRectangle());
			} else if (rbuttonDown) {
				brushGlowSprite.setAppearance(Res.getEraseRectangle());
			} else {
				brushGlowSprite.setAppearance(Res.getSelectionRectangle());
			}

			drawObject.toEditSprite(brushSprite);
			// The tile image shows only for a plain draw; with a modifier or the right button only
			// the glow is shown.
			brushSprite.setVisible(!lshiftDown && !lctrlDown && !laltDown && !rbuttonDown);

		}
	}

	/**
	 * Render the map
	 */
	protected void render() {
		getRenderer().render(getPosX(), getPosY());
	}

	/**
	 * Render anything else that needs rendering
	 */
	protected void postRender() {
		getRenderer().postRender();
	}

	/**
	 * Set draw object
	 * @param drawObject The drawObject to set.
	 */
	protected void setDrawObject(Tile drawObject) {
		// Same tile instance returns early, so the sprite and chooser selection are not refreshed.
		if (this.drawObject == drawObject) {
			return;
		}
		this.drawObject = drawObject;

		if (drawObject == null) {
			drawSprite.setVisible(false);
		} else {
			drawObject.toEditSprite(drawSprite);
			// Follows HUD visibility, so a hidden HUD keeps the preview hidden.
			drawSprite.setVisible(isHudVisible());
			getTileChooser().setSelected(drawObject);
		}
	}

	/**
	 * Draw
	 * @param mapx
	 * @param mapy
	 */
	protected void draw(int mapx, int mapy) {
		// Recorded even when the cell is rejected below, so the last cursor cell is always
		// remembered.
		oldMapX = mapx;
		oldMapY = mapy;
		// A two-cell border is never drawn on: for a width of 64 only x 2 to 61 is accepted.
		// drawObject must be non-null here.
		if (mapx < 2 || mapy < 2 || mapx > getMap().getWidth()-3 || mapy > getMap().getHeight()-3) {
			return;
		}
		// toMap may hand back a follow-on tile, which becomes the brush; null keeps the current
		// one.
		Tile next = drawObject.toMap(getMap(), mapx, mapy, true);
		if (next != null) {
			setDrawObject(next);
		}
		setSelectionArea(new Rectangle(mapx, mapy, 1, 1));
		setModified(true);
	}

	/**
	 * Clear
	 * @param mapx
	 * @param mapy
	 */
	protected void clear(int mapx, int mapy) {
		oldMapX = mapx;
		oldMapY = mapy;
		if (mapx < 2 || mapy < 2 || mapx > getMap().getWidth()-3 || mapy > getMap().getHeight()-3) {
			return;
		}
		// The first cell of a stroke decides for the whole stroke: an item on layer 1 means items
		// are cleared, otherwise cells are reset to the tile set's default.
		if (!wasMouseDown()) {
			Tile[] t = getMap().getTile(mapx, mapy, null);
			if (t != null) {
				if (t[1] == null || t[1] == EmptyTile.getEmptyTile()) {
					clearingItems = false;
				} else {
					clearingItems = true;
				}
			} else {
				clearingItems = false;
			}

			if (clearingItems) {
				getMap().clearItem(mapx, mapy);
			} else {
				getTileChooser().getTileSet().getDefault().toMap(getMap(), mapx, mapy, true);
			}
		}
		if (clearingItems) {
			getMap().clearItem(mapx, mapy);
		} else {
			getTileChooser().getTileSet().getDefault().toMap(getMap(), mapx, mapy, true);
		}
		setSelectionArea(new Rectangle(mapx, mapy, 1, 1));
		setModified(true);
	}

	/**
	 * Clean up
	 */
	void cleanup() {
		// Each sprite is nulled after deallocation, so a second cleanup does nothing.
		if (drawSprite != null) {
			drawSprite.deallocate();
			drawSprite = null;
		}
		if (brushSprite != null) {
			brushSprite.deallocate();
			brushSprite = null;
		}
		if (brushGlowSprite != null) {
			brushGlowSprite.deallocate();
			brushGlowSprite = null;
		}
		if (glowSprite != null) {
			glowSprite.deallocate();
			glowSprite = null;
		}
	}

	/**
	 * @return Returns the drawObject.
	 */
	public Tile getDrawObject() {
		return drawObject;
	}

}
