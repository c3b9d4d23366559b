package droid;

import net.puppygames.applet.Screen;

/**
 * Any feature that spawns entities in the world needs to implement this interface
 */
public interface EntitySpawningFeature {

	/**
	 * Spawn an entity
	 * @param screen
	 * @param mapX
	 * @param mapY
	 */
	public Entity spawn(Screen screen, int mapX, int mapY);
}
