package droid;

/**
 * Walks the tiles of a map; tiles that spawn things call back here from Tile.process()
 */
public interface MapProcessor {

	/**
	 * Spawn an entity at a map tile
	 * @param feature the feature to spawn (may be null)
	 * @param x tile x
	 * @param y tile y
	 */
	public void spawnEntity(EntitySpawningFeature feature, int x, int y);

}
