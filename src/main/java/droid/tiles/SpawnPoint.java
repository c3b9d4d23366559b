package droid.tiles;

import droid.GameMap;
import droid.Tile;

/**
 * Spawn point
 */
public class SpawnPoint extends Tile {

	/**
	 * Constructor for SpawnPoint
	 */
	public SpawnPoint() {
		super();
	}

	/**
	 * Constructor for SpawnPoint
	 * @param name
	 */
	public SpawnPoint(String name) {
		super(name);
	}
	
	/**
	 * @see droid.Tile#onDrawn(droid.GameMap, int, int)
	 */
	public void onDrawn(GameMap map, int x, int y) {
		// Each spawn point cell is added on draw and removed on clear, keeping the map's list in
		// step.
		map.addSpawnPoint(x, y);
	}
	
	/**
	 * @see droid.Tile#onCleared(droid.GameMap, int, int)
	 */
	public void onCleared(GameMap map, int x, int y) {
		map.clearSpawnPoint(x, y);
	}

}
