package droid.tiles;

import droid.Entity;
import droid.Tile;

/**
 * Obstacle
 */
public class Obstacle extends Tile {

	/**
	 * No setter here, so this stays false unless set by other means.
	 */
	private boolean bulletThrough;

	/**
	 * Constructor for Obstacle
	 */
	public Obstacle() {
		super();
	}

	/**
	 * Constructor for Obstacle
	 * @param name
	 */
	public Obstacle(String name) {
		super(name);
	}

	/**
	 * @see droid.Tile#isImpassable()
	 */
	public boolean isImpassable() {
		// Always impassable, yet canStepOn still lets the entity decide by heading.
		return true;
	}
	
	/**
	 * @see droid.Tile#canStepOn(droid.Entity, int)
	 */
	public boolean canStepOn(Entity entity, int heading) {
		return entity.canStepOnObstacle(this, heading);
	}

	/**
	 * @return Returns the bulletThrough.
	 */
	public boolean isBulletThrough() {
		return bulletThrough;
	}

}
