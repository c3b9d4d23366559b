package droid.tiles;

import droid.Entity;
import droid.Tile;

/**
 * Exclude
 */
public class Exclude extends Tile {

	/**
	 * Constructor for Exclude
	 */
	public Exclude() {
		super();
	}

	/**
	 * Constructor for Exclude
	 * @param name
	 */
	public Exclude(String name) {
		super(name);
	}

	/**
	 * @see droid.Tile#canStepOn(droid.Entity, int)
	 */
	public boolean canStepOn(Entity entity, int heading) {
		// The entity decides whether it may pass, given its heading.
		return entity.canStepOnExclude(this, heading);
	}
	
}
