package droid.tiles;

import droid.Tile;

/**
 * WallTile
 */
public class WallTile extends Tile {

	/**
	 * Constructor for WallTile
	 */
	public WallTile() {
		super();
	}

	/**
	 * Constructor for WallTile
	 * @param name
	 */
	public WallTile(String name) {
		super(name);
	}
	
	/**
	 * @see droid.Tile#isImpassable()
	 */
	public boolean isImpassable() {
		// Both impassable and solid; EntitySpawner is solid but not impassable.
		return true;
	}

	/**
	 * @see droid.Tile#isSolid()
	 */
	public boolean isSolid() {
		return true;
	}
	
}
