package droid.tiles;

import droid.Entity;
import droid.Tile;

/**
 * SpaceTile
 */
public class SpaceTile extends Tile {

	/**
	 * Constructor for SpaceTile
	 */
	public SpaceTile() {
		super();
	}

	/**
	 * Constructor for SpaceTile
	 * @param name
	 */
	public SpaceTile(String name) {
		super(name);
	}

	/**
	 * @see droid.Tile#onSteppedOn(droid.Entity, int)
	 */
	public void onSteppedOn(Entity entity, int heading) {
		entity.onSteppedOnSpace(this);
	}

	/**
	 * @see droid.Tile#canStepOn(droid.Entity, int)
	 */
	public boolean canStepOn(Entity entity, int heading) {
		return entity.canStepOnSpace(this);
	}
	
	/**
	 * @see droid.Tile#isImpassable()
	 */
	public boolean isImpassable() {
		// Impassable, yet canStepOn and onSteppedOn still defer to the entity.
		return true;
	}

}
