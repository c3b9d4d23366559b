package droid.tiles;

import droid.GameMap;
import droid.Tile;

/**
 * Entrance
 */
public class Entrance extends Tile {

	/**
	 * Constructor for Entrance
	 */
	public Entrance() {
		super();
	}

	/**
	 * Constructor for Entrance
	 * @param name
	 */
	public Entrance(String name) {
		super(name);
	}

	/**
	 * @see droid.Tile#onDrawn(droid.GameMap, int, int)
	 */
	public void onDrawn(GameMap map, int x, int y) {
		// Clear any previously placed entrance before moving the start
		if (map.getStartX() != 0 || map.getStartY() != 0) {
			map.clearItem(map.getStartX(), map.getStartY());
		}
		map.setStart(x, y);
	}
	
	/**
	 * @see droid.Tile#onCleared(droid.GameMap, int, int)
	 */
	public void onCleared(GameMap map, int x, int y) {
		// (0, 0) marks no entrance; onDrawn skips clearing only when both start coordinates are 0.
		map.setStart(0, 0);
	}

}
