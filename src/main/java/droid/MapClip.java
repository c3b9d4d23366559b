package droid;

import java.io.Serializable;

/**
 * A rectangle of map cells, several layers deep. Each cell holds the index of its Tile on each
 * layer, so a clip serializes as numbers and is read back through Tile.getTile(int).
 */
public class MapClip implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int width;
	private final int height;
	private final int layers;

	/** Tile indices, layer by layer, each layer row-major (see getIndex) */
	private final short[] tiles;

	/**
	 * Layer 0 is filled with the fill tile; the other layers hold the empty tile (index 0), as
	 * items must not stand on a fresh map.
	 * @param width
	 * @param height
	 * @param layers
	 * @param fill the tile index for layer 0
	 */
	public MapClip(int width, int height, int layers, short fill) {
		this.width = width;
		this.height = height;
		this.layers = layers;
		tiles = new short[width * height * layers];
		for (int i = 0; i < width * height; i ++) {
			tiles[i] = fill;
		}
	}

	/**
	 * Copies the tiles of another clip
	 * @param toCopy
	 */
	protected MapClip(MapClip toCopy) {
		width = toCopy.width;
		height = toCopy.height;
		layers = toCopy.layers;
		tiles = toCopy.tiles.clone();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getLayers() {
		return layers;
	}

	/**
	 * @param x
	 * @param y
	 * @return the index of the cell x,y in a width*height array, or -1 outside the clip
	 */
	protected int getIndex(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return -1;
		}
		return x + y * width;
	}

	/**
	 * @param x
	 * @param y
	 * @param layer
	 * @return the Tile at x,y on the layer, or null off the clip
	 */
	public Tile getTile(int x, int y, int layer) {
		int idx = getIndex(x, y);
		if (idx == -1) {
			return null;
		}
		return Tile.getTile(tiles[idx + layer * width * height]);
	}

	/**
	 * Sets the Tile at x,y on the layer. Cells off the clip are ignored.
	 * @param x
	 * @param y
	 * @param layer
	 * @param tile
	 */
	public void setTile(int x, int y, int layer, Tile tile) {
		int idx = getIndex(x, y);
		if (idx == -1) {
			return;
		}
		tiles[idx + layer * width * height] = tile.getIndex();
	}

}
