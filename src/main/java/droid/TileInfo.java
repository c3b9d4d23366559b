/*
 * Holds a tile array and its ExtendedInfo as a pair, so they can be set, cleared and handed to a
 * TileDisplay together; the array is stored by reference.
 */
package droid;

/**
 * Information about tiles
 */
public class TileInfo {

	private Tile[] tile;
	private ExtendedInfo info;

	public void set(Tile[] tile, ExtendedInfo info) {
		this.tile = tile;
		this.info = info;
	}

	public Tile[] get() {
		return tile;
	}

	public void clear() {
		this.tile = null;
		this.info = null;
	}

	public void toDisplay(TileDisplay display) {
		display.setTiles(tile, info);
	}

	public interface TileDisplay {
		public void setTiles(Tile[] tiles, ExtendedInfo info);
	}

}
