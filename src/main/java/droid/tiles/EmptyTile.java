package droid.tiles;

import droid.Tile;

/**
 * EmptyTile
 */
public class EmptyTile extends Tile {

	/**
	 * Constructor for EmptyTile
	 */
	public EmptyTile() {
		// Only a no-argument constructor; no behaviour beyond Tile.
		super();
	}

}
