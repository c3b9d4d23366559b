package droid.tiles;

import com.shavenpuppy.jglib.Resources;

import droid.EntitySpawningFeature;
import droid.MapProcessor;
import droid.Tile;

/**
 * EntitySpawner
 */
public class EntitySpawner extends Tile {

	/**
	 * Resource name of the entity feature to spawn, looked up in doCreate.
	 */
	private String entity;
	/**
	 * Not serialized; resolved again from the name whenever doCreate runs.
	 */
	private transient EntitySpawningFeature entityFeature;

	/**
	 * Constructor for EntitySpawner
	 */
	public EntitySpawner() {
		super();
	}

	/**
	 * Constructor for EntitySpawner
	 * @param name
	 */
	public EntitySpawner(String name) {
		super(name);
	}
	
	/**
	 * Looks up the entity feature named by {@code entity}.
	 */
	protected void doCreate() throws Exception {
		super.doCreate();
		// The named resource must be an EntitySpawningFeature or the cast throws
		// ClassCastException.
		entityFeature = (EntitySpawningFeature) Resources.get(entity);
	}
	
	/**
	 * Releases the entity feature.
	 */
	protected void doDestroy() {
		super.doDestroy();
		entityFeature = null;
	}
	
	/**
	 * @see droid.Tile#process(droid.MapProcessor, int, int)
	 */
	public void process(MapProcessor processor, int x, int y) {
		// Before doCreate or after doDestroy this passes a null feature.
		processor.spawnEntity(entityFeature, x, y);
	}

	/**
	 * @return Returns the entityFeature.
	 */
	public EntitySpawningFeature getEntityFeature() {
		return entityFeature;
	}

	/* (non-Javadoc)
	 * @see droid.Tile#isSolid()
	 */
	public boolean isSolid() {
		return true;
	}

}
