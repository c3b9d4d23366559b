package droid.tiles;

import droid.Entity;
import droid.GameMap;
import droid.Tile;

/**
 * Exit
 */
public class Exit extends Tile {

	/**
	 * Constructor for Exit
	 */
	public Exit() {
		super();
	}

	/**
	 * Constructor for Exit
	 * @param name
	 */
	public Exit(String name) {
		super(name);
	}
	
	/**
	 * @see droid.Tile#onSteppedOn(droid.Entity, int)
	 */
	public void onSteppedOn(Entity entity, int heading) {
		// Calls back into the entity, so each entity type decides what an exit does.
		entity.onSteppedOnExit(this);
	}
	
	/**
	 * @see droid.Tile#onDrawn(droid.GameMap, int, int)
	 */
	public void onDrawn(GameMap map, int x, int y) {
		// Each exit cell is added on draw and removed on clear.
		map.addExit(x, y);
	}
	
	/**
	 * @see droid.Tile#onCleared(droid.GameMap, int, int)
	 */
	public void onCleared(GameMap map, int x, int y) {
		map.clearExit(x, y);
	}

}
