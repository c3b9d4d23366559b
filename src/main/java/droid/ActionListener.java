package droid;

import org.lwjgl.util.ReadablePoint;

/**
 * An object that can move the player around the current map
 */
public interface ActionListener {

	/**
	 * Shift the player to a new location.
	 */
	public void teleport(ReadablePoint dest, int type);

	/**
	 * @return the current map
	 */
	public GameMap getMap();

}
