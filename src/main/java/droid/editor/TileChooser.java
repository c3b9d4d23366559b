package droid.editor;

import com.shavenpuppy.jglib.sprites.Sprite;

import droid.MapRenderer;
import droid.Res;
import droid.SFX;
import droid.Tile;
import droid.TileSetFeature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import net.puppygames.applet.Screen;
import net.puppygames.applet.Tickable;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableRectangle;

class TileChooser implements Tickable {

	private static final int GAP = 2;

	private Screen screen;
	private final ArrayList tiles = new ArrayList(2048);	// All Tiles in set
	private Tile[][][] page;		// Tile[TileSet][PageNo][TileNo]
	private final ReadableRectangle bounds;
	private final int tilesWidth, tilesHeight, tilesPerPage;
	private int currentPage;
	private int currentSet;
	private Tile selected;
	private int selectedIndex;

	private boolean active;

	private final ArrayList sprites = new ArrayList(256);
	private final ArrayList flags = new ArrayList(256);
	private final int layer;
	private Sprite selectionSprite;
	private boolean selectionMade;
	private boolean waitForRelease;
	private boolean waitForMouse;
	private Tile lastToolTipTile;
	private LabelEffect lastToolTip;

	public TileChooser(int layer, ReadableRectangle bounds) {

		this.layer = layer;
		this.bounds = bounds;

		// Work out how many tiles fit in
		tilesWidth = bounds.getWidth()/(MapRenderer.TILE_SIZE+GAP);
		tilesHeight = bounds.getHeight()/(MapRenderer.TILE_SIZE+GAP);
		tilesPerPage = tilesWidth*tilesHeight;

		// Get all selectable Tiles that have no TileSet
		Tile[] allTiles = Tile.getAllTiles();
		LinkedList floatingTiles = new LinkedList();
		for (int i=0;i<allTiles.length;i++) {
			if (allTiles[i] != null && allTiles[i].isSelect() && allTiles[i].getTileSet() == null) {
				floatingTiles.add(allTiles[i]);
			}
		}
		Tile[] floatingTilesArray = new Tile[floatingTiles.size()];
		floatingTiles.toArray(floatingTilesArray);
		tiles.addAll(floatingTiles);

		// For each TileSet, build the chooser pages
		int numTileSets = TileSetFeature.getTileSets().size();
		page = new Tile[numTileSets][][];
		for (int i=0;i<numTileSets;i++) {
			// Every set's pages also hold all the floating tiles.
			buildChooserPage(floatingTilesArray, i);
		}

		// Needs at least one tile set with at least one selectable tile, or this index throws.
		selected = page[0][0][0];

	}

	/**
	 * Build a chooser page
	 * @param floatingTiles Tiles with no TileSet
	 * @param setIndex Index into the TileSets
	 */
	private void buildChooserPage(Tile[] floatingTiles, int setIndex) {

		TileSetFeature tileSet = (TileSetFeature) TileSetFeature.getTileSets().get(setIndex);
		LinkedList availableTiles = new LinkedList();
		int n = tileSet.getTiles().size();
		for (int i=0;i<n;i++) {
			Tile t = (Tile)tileSet.getTiles().get(i);
			if (t != null && t.isSelect()) {
				availableTiles.add(t);
				tiles.add(t);
			}
		}

		// One list per layer, so Tile.getLayer() must return 0, 1 or 2.
		ArrayList[] totalTiles = new ArrayList[3];
		for (int i=0;i<totalTiles.length;i++) {
			totalTiles[i] = new ArrayList(floatingTiles.length + availableTiles.size());
		}

		// Add basic, floating Tiles
		for (int i=0;i<floatingTiles.length;i++) {
			if (floatingTiles[i].isBasic()) {
				totalTiles[floatingTiles[i].getLayer()].add(floatingTiles[i]);
			}
		}

		// Add non-basic, floating Tiles
		for (int i=0;i<floatingTiles.length;i++) {
			if (!floatingTiles[i].isBasic()) {
				totalTiles[floatingTiles[i].getLayer()].add(floatingTiles[i]);
			}
		}

		// Add basic Tiles
		for (int i=0;i<availableTiles.size();i++) {
			Tile t = (Tile)availableTiles.get(i);
			if (t.isBasic()) {
				totalTiles[t.getLayer()].add(t);
			}
		}

		// Add non-basic Tiles
		for (int i=0;i<availableTiles.size();i++) {
			Tile t = (Tile)availableTiles.get(i);
			if (!t.isBasic()) {
				totalTiles[t.getLayer()].add(t);
			}
		}

		// Make Tiles fill pages
		int numPages = 0;
		// Pages are counted per layer with rounding up, e.g. 20 tiles per page and layer sizes 45,
		// 0 and 20 give 3 + 0 + 1 = 4 pages.
		for (int i=0;i<totalTiles.length;i++) {
			if (totalTiles[i].size() > 0) {
				numPages+=totalTiles[i].size()/tilesPerPage;
				if (totalTiles[i].size()%tilesPerPage != 0) {
					numPages++;
				}
			}
		}
		page[setIndex] = new Tile[numPages][];
		// Starts at -1 because the index is pre-incremented before the first page is made.
		int pageCount = -1;
		for (int i=0;i<totalTiles.length;i++) {
			int count = 0;
			int tileCount = 0;
			for (int j=0;j<totalTiles[i].size();j++) {
				// count is 0 at the start of each layer, so every layer begins on a fresh page and
				// layers never share one; unused trailing slots stay null.
				if (count == 0 || count == tilesPerPage) {
					page[setIndex][++pageCount] = new Tile[tilesPerPage];
					count = 0;
				}
				page[setIndex][pageCount][count++] = (Tile)totalTiles[i].get(tileCount++);
			}
		}

	}

	/**
	 * @return the total number of pages available in this chooser
	 */
	public int getNumPages() {
		return page[currentSet].length;
	}

	/**
	 * Find the current Tile selection and highlight it
	 * @return true if selection was found
	 */
	public boolean findCurrent() {

		if (selected == null) {
			throw new RuntimeException("Null selection");
		}

		int newPage = -1;
		searchPages:
		for (int p=0;p<page[currentSet].length;p++) {
			for (int t=0;t<page[currentSet][p].length;t++) {
				if (page[currentSet][p][t] == selected) {
					newPage = p;
					// selectedIndex must be set before setPage, whose reselect reads it back from
					// the new page.
					selectedIndex = t;
					// The selection sprite only exists while the chooser is spawned.
					if (isActive()) {
						int x = t%tilesWidth;
						int y = t/tilesWidth;
						int xpos = bounds.getX()+(x*(MapRenderer.TILE_SIZE+GAP));
						int ypos = bounds.getY()+(y*(MapRenderer.TILE_SIZE+GAP))+1;
						selectionSprite.setLocation(xpos, ypos, 0);
					}
					break searchPages;
				}
			}
		}
		if (newPage != -1) {
			setPage(newPage);
			return true;
		}

		int newSet = -1;
		searchSets:
		for (int s=0;s<page.length;s++) {
			for (int p=0;p<page[s].length;p++) {
				for (int t=0;t<page[s][p].length;t++) {
					if (page[s][p][t] == selected) {
						newPage = p;
						newSet = s;
						selectedIndex = t;
						if (isActive()) {
							int x = t%tilesWidth;
							int y = t/tilesWidth;
							int xpos = bounds.getX()+(x*(MapRenderer.TILE_SIZE+GAP));
							int ypos = bounds.getY()+(y*(MapRenderer.TILE_SIZE+GAP))+1;
							selectionSprite.setLocation(xpos, ypos, 0);
						}
						break searchSets;
					}
				}
			}
		}

		if (newPage != -1) {
			// setSet resets currentPage to 0, so it has to run before setPage. Its reselect on page 0
			// may drop selectedIndex to 0, so the index is put back for setPage's reselect.
			int index = selectedIndex;
			setSet(newSet);
			selectedIndex = index;
			setPage(newPage);
			return true;
		}

		return false;

	}

	/**
	 * Set selected tile to the same index position as it was, possibly on a different page
	 */
	private void reselect() {
		// Slot 0 of any page is always filled, so it serves as the fallback when the old index
		// lands in an empty trailing slot.
		selected = page[currentSet][currentPage][selectedIndex];
		if (selected == null) {
			selected = page[currentSet][currentPage][0];
			selectedIndex = 0;
		}
	}

	/**
	 * Flip the chooser to a different page
	 * @param newPage
	 */
	private void setPage(int newPage) {
		if (newPage == currentPage) {
			return;
		}
		currentPage = newPage;
		reselect();
		buildPage();
	}

	/**
	 * Flip the chooser to a different set
	 * @param newSet
	 */
	private void setSet(int newSet) {
		if (newSet == currentSet) {
			return;
		}
		currentSet = newSet;
		currentPage = 0;
		reselect();
		buildPage();
	}

	/**
	 * Build the current page in the chooser UI
	 */
	private void buildPage() {
		// The sprite lists are empty until spawn, so there is nothing to update when inactive.
		if (!isActive()) {
			return;
		}
		for (int i=0;i<tilesPerPage;i++) {
			Tile tile = page[currentSet][currentPage][i];
			Sprite s = (Sprite) sprites.get(i);
			Sprite f = (Sprite) flags.get(i);
			if (tile == null) {
				s.setVisible(false);
				f.setVisible(false);
			} else {
				s.setVisible(true);
				s.setOffset(0, 0, 0);
				tile.toEditSprite(s);
				if (tile.getNextTile() != null) {
					f.setVisible(true);
					f.setAppearance(Res.getTileHasNextFlagAppearance());
				} else {
					f.setVisible(false);
				}
			}
		}
	}

	/**
	 * @return the current page
	 */
	public int getPage() {
		return currentPage;
	}

	/**
	 * Flip to next page of tiles
	 */
	public void next() {
		// Wraps round to the first page after the last.
		if (currentPage < getNumPages()-1) {
			setPage(currentPage+1);
		} else {
			setPage(0);
		}
	}

	/**
	 * Flip to previous page of tiles
	 */
	public void prev() {
		if (currentPage > 0) {
			setPage(currentPage-1);
		} else {
			setPage(getNumPages()-1);
		}
	}

	/**
	 * Flip to next set of tiles
	 */
	public void nextSet() {
		if (currentSet < getNumSets()-1) {
			setSet(currentSet+1);
		} else {
			setSet(0);
		}
	}

	/**
	 * Flip to previous set of tiles
	 */
	public void prevSet() {
		if (currentSet > 0) {
			setSet(currentSet-1);
		} else {
			setSet(getNumSets()-1);
		}
	}

	/**
	 * @return the total number of sets available in this chooser
	 */
	public int getNumSets() {
		return page.length;
	}

	/**
	 * Set the selected tile
	 * @param selected The new selection
	 */
	public void setSelected(Tile selected) {

		Tile old = this.selected;
		this.selected = selected;
		// If the new tile is in no page, the old selection is restored and highlighted again.
		if (!findCurrent()) {
			this.selected = old;
			findCurrent();
		}

	}

	/**
	 * @return the current selection
	 */
	public Tile getSelected() {
		assert selected != null;
		return selected;
	}

	/**
	 * Spawn this chooser
	 * @param screen
	 */
	public void spawn(Screen screen) {

		assert !active;

		this.screen = screen;
		active = true;

		screen.addTickable(this);

		// Sprites are added row by row, so list index x + y*tilesWidth matches the page slot
		// index.
		for (int y=0;y<tilesHeight;y++) {
			for (int x=0;x<tilesWidth;x++) {
				Sprite s = screen.allocateSprite(this);
				s.setLocation(bounds.getX()+(x*(MapRenderer.TILE_SIZE+GAP)), bounds.getY()+(y*(MapRenderer.TILE_SIZE+GAP)), 0);
				s.setLayer(layer);
				sprites.add(s);
				Sprite f = screen.allocateSprite(this);
				f.setLocation(bounds.getX()+(x*(MapRenderer.TILE_SIZE+GAP)), bounds.getY()+(y*(MapRenderer.TILE_SIZE+GAP)), 0);
				f.setLayer(layer+1);
				flags.add(f);
			}
		}

		selectionSprite = screen.allocateSprite(this);
		// Selection frame above the flags, which sit above the tiles.
		selectionSprite.setLayer(layer+2);
		selectionSprite.setAppearance(Res.getSelectionRectangle());

		if (selected == null) {
			setSelected(((TileSetFeature) TileSetFeature.getTileSets().get(currentSet)).getDefault());
		} else {
			findCurrent();
		}

		buildPage();

		// Ignores a button still held from the click that opened the chooser until it is released.
		waitForMouse = true;
		selectionMade = false;
		waitForRelease = false;

	}

	/**
	 * Remove this chooser
	 */
	public void remove() {
		// Calling remove twice does nothing the second time.
		if (!active) {
			return;
		}
		active = false;
		for (Iterator i=sprites.iterator();i.hasNext();) {
			Sprite s = (Sprite)i.next();
			s.deallocate();
		}
		sprites.clear();
		for (Iterator i=flags.iterator();i.hasNext();) {
			Sprite s = (Sprite)i.next();
			s.deallocate();
		}
		flags.clear();
		if (selectionSprite != null) {
			selectionSprite.deallocate();
			selectionSprite = null;
		}
	}

	/**
	 * @return true if active
	 */
	public boolean isActive() {
		return active;
	}

	/* (non-Javadoc)
	 * @see net.puppygames.applet.Tickable#tick()
	 */
	public void tick() {
		int mx = screen.getMouseX();
		int my = screen.getMouseY();
		// Integer division truncates toward zero, so an offset of -10 still gives column 0; the
		// raw offsets are therefore checked for being non-negative separately.
		int tx = (mx-bounds.getX())/(MapRenderer.TILE_SIZE+GAP);
		int ty = (my-bounds.getY())/(MapRenderer.TILE_SIZE+GAP);
		boolean isOverTile = mx-bounds.getX() >= 0 && tx < tilesWidth &&
							 my-bounds.getY() >= 0 && ty < tilesHeight;
		if (Mouse.isButtonDown(0)) {
			if (waitForMouse) {
				return;
			}
			if (isOverTile && !waitForRelease) {
				int slot = tx+(ty*tilesWidth);
				if (page[currentSet][currentPage][slot] != null) {
					setSelected(page[currentSet][currentPage][slot]);
					selectionMade = true;
					// Keeps isSelectionMade returning false, and the pick from being made again,
					// until the button is let go.
					waitForRelease = true;
					SFX.buttonClick();
				}
			}
		} else {
			waitForMouse = false;
			waitForRelease = false;
			if (isOverTile) {
				int slot = tx+(ty*tilesWidth);
				// A new tooltip is made only when the hovered tile changes.
				if (page[currentSet][currentPage][slot] != null && page[currentSet][currentPage][slot] != lastToolTipTile) {
					lastToolTipTile = page[currentSet][currentPage][slot];
					if (lastToolTip != null) {
						lastToolTip.remove();
						lastToolTip = null;
					}
					lastToolTip = new LabelEffect(Res.getTinyFont(), lastToolTipTile.getTooltip(), Color.WHITE, Color.RED, 120, 20);
					lastToolTip.setLocation((tx*(MapRenderer.TILE_SIZE+GAP))+bounds.getX(), (ty*(MapRenderer.TILE_SIZE+GAP))+bounds.getY());
					lastToolTip.spawn(screen);
				}
			}
		}

		// Mouse wheel cycles tiles, or pages while shift is held
		int d = Mouse.getDWheel();
		// Shift with the wheel flips whole pages instead of single tiles.
		if (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) {
			if (d > 0) {
				next();
			} else if (d < 0) {
				prev();
			}
		} else {
			if (d > 0) {
				getNextTile(1);
			} else if (d < 0) {
				getNextTile(-1);
			}
		}

	}

	/* (non-Javadoc)
	 * @see net.puppygames.applet.Tickable#update()
	 */
	public void update() {
	}

	/**
	 * @return true once if a selection was made and the mouse has been released
	 */
	public boolean isSelectionMade() {
		if (waitForRelease) {
			return false;
		}
		// The flag is consumed, so each selection is reported once.
		final boolean oldSelectionMade = selectionMade;
		selectionMade = false;
		return oldSelectionMade;
	}

	/**
	 * Get the next tile in the current set, by the specified amount
	 * @param d
	 * @return the next Tile
	 */
	public Tile getNextTile(int d) {
		selectedIndex += d;
		if (selectedIndex < 0) {
			// currentPage is changed directly here, so buildPage is called by hand and the later
			// setPage inside setSelected returns early.
			currentPage--;
			if (currentPage < 0) {
				currentPage = page[currentSet].length-1;
			}
			buildPage();
			// Scans backwards to find the last filled slot of the previous page.
			for (int t=page[currentSet][currentPage].length;--t>=0;) {
				Tile tile = page[currentSet][currentPage][t];
				if (tile != null) {
					setSelected(tile);
					return tile;
				}
			}
			// Not reached, because every page has a tile in slot 0.
			assert false;
			return null;
		} else if (selectedIndex >= tilesPerPage) {
			currentPage++;
			if (currentPage == page[currentSet].length) {
				currentPage = 0;
			}
			buildPage();
			Tile tile = page[currentSet][currentPage][0];
			setSelected(tile);
			return tile;
		} else {
			Tile tile = page[currentSet][currentPage][selectedIndex];
			// Stepping into an empty trailing slot moves on to the first tile of the next page,
			// wrapping to page 0.
			if (tile == null) {
				currentPage++;
				if (currentPage == page[currentSet].length) {
					currentPage = 0;
				}
				buildPage();
				tile = page[currentSet][currentPage][0];
			}
			setSelected(tile);
			return tile;
		}
	}

	/**
	 * Get the currently shown TileSet
	 * @return the current TileSetFeature
	 */
	public TileSetFeature getTileSet() {
		// Set indices follow the order of TileSetFeature.getTileSets(), the same order the pages
		// were built in.
		return (TileSetFeature) TileSetFeature.getTileSets().get(currentSet);
	}

}
