package droid.tiles;

import droid.Tile;

/**
 * Detail
 */
public class Detail extends Tile {

	/**
	 * Constructor for Detail
	 */
	public Detail() {
		super();
	}

	/**
	 * Constructor for Detail
	 * @param name
	 */
	public Detail(String name) {
		// Adds no behaviour; everything comes from Tile.
		super(name);
	}

}
