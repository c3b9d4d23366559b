package droid.tiles;

import droid.Action;
import droid.Entity;
import droid.GameMap;
import droid.TeleportAction;
import droid.Tile;

/**
 * Teleport
 */
public class Teleport extends Tile {

	/**
	 * Passed unchanged to every TeleportAction; 0 unless set by other means.
	 */
	private int type;

	/**
	 * Constructor for Teleport
	 */
	public Teleport() {
		super();
	}

	/**
	 * Constructor for Teleport
	 * @param name
	 */
	public Teleport(String name) {
		super(name);
	}

	/**
	 * @see droid.Tile#isTeleport()
	 */
	public boolean isTeleport() {
		return true;
	}
	
	/**
	 * @see droid.Tile#hasAction()
	 */
	public boolean hasAction() {
		return true;
	}
	
	/**
	 * @see droid.Tile#createAction()
	 */
	public Action createAction() {
		// Builds a new action on every call, each carrying this tile's type.
		return new TeleportAction(type);
	}

	/**
	 * @see droid.Tile#onSteppedOn(droid.Entity, int)
	 */
	public void onSteppedOn(Entity entity, int heading) {
		entity.onSteppedOnTeleport(this);
	}
	
	/**
	 * @see droid.Tile#onCleared(droid.GameMap, int, int)
	 */
	public void onCleared(GameMap map, int x, int y) {
		// Only clearing touches the map's teleports; this class adds nothing on draw.
		map.removeTeleport(x, y);
	}
	
	/**
	 * Asks the entity whether it may step on this teleport.
	 */
	public boolean canStepOn(Entity entity, int heading) {
		// Asks the entity through canStepOnTeleport; the heading does not matter.
		return entity.canStepOnTeleport(this);
	}

	/**
	 * @return Returns the teleport type.
	 */
	public int getType() {
		return type;
	}

}
