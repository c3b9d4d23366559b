package droid.tiles;

import droid.Entity;
import droid.Tile;

/**
 * FloorTile
 */
public class FloorTile extends Tile {

	/**
	 * Constructor for FloorTile
	 */
	public FloorTile() {
		super();
	}

	/**
	 * Constructor for FloorTile
	 * @param name
	 */
	public FloorTile(String name) {
		super(name);
	}

	/**
	 * @see droid.Tile#onSteppedOn(droid.Entity, int)
	 */
	public void onSteppedOn(Entity entity, int heading) {
		// Calls back into the entity, which decides what floor does to it.
		entity.onSteppedOnFloor(this);
	}

}
