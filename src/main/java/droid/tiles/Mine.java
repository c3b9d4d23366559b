package droid.tiles;

import droid.Entity;
import droid.Tile;

/**
 * Mine
 */
public class Mine extends Tile {

	/**
	 * Public so other classes can read the mine's damage.
	 */
	public static final int DAMAGE = 8;

	/**
	 * Constructor for Mine
	 */
	public Mine() {
		super();
	}
	
	/**
	 * Constructor for Mine
	 * @param name
	 */
	public Mine(String name) {
		super(name);
	}
	
	/**
	 * @see droid.Tile#onSteppedOn(droid.Entity, int)
	 */
	public void onSteppedOn(Entity entity, int heading) {
		entity.onSteppedOnMine(this);
	}

	/**
	 * @see droid.Tile#canStepOn(droid.Entity, int)
	 */
	public boolean canStepOn(Entity entity, int heading) {
		// The entity decides whether it will step on a mine at all.
		return entity.canStepOnMine(this);
	}

}
