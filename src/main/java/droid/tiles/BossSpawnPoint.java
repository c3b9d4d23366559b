package droid.tiles;

import droid.GameMap;
import droid.Tile;

/**
 * Boss spawn point
 */
public class BossSpawnPoint extends Tile {

	/**
	 * Constructor for BossSpawnPoint
	 */
	public BossSpawnPoint() {
		super();
	}

	/**
	 * Constructor for BossSpawnPoint
	 * @param name
	 */
	public BossSpawnPoint(String name) {
		super(name);
	}
	
	/**
	 * @see droid.Tile#onDrawn(droid.GameMap, int, int)
	 */
	public void onDrawn(GameMap map, int x, int y) {
		// Drawing registers this cell as a boss spawn point, and clearing removes the same cell,
		// so the map's list follows the tiles.
		map.addBossSpawnPoint(x, y);
	}
	
	/**
	 * @see droid.Tile#onCleared(droid.GameMap, int, int)
	 */
	public void onCleared(GameMap map, int x, int y) {
		map.clearBossSpawnPoint(x, y);
	}

}
