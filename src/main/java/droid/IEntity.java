package droid;

/**
 * Anything that lives on the map: the view of an Entity that bullets, decals and brains need.
 */
public interface IEntity {

	/**
	 * @return the map x coordinate, in pixels
	 */
	public int getMapX();

	/**
	 * @return the map y coordinate, in pixels
	 */
	public int getMapY();

	/**
	 * @return the x offset of the centre from getMapX()
	 */
	public int getCentreX();

	/**
	 * @return the y offset of the centre from getMapY()
	 */
	public int getCentreY();

	/**
	 * @return the screen x coordinate
	 */
	public int getScreenX();

	/**
	 * @return the screen y coordinate
	 */
	public int getScreenY();

	/**
	 * @return the map tile x coordinate of the centre
	 */
	public int getTileX();

	/**
	 * @return the map tile y coordinate of the centre
	 */
	public int getTileY();

	/**
	 * @return whether the entity is flashing
	 */
	public boolean isFlashing();

	/**
	 * @return whether the entity is still alive on the map
	 */
	public boolean isActive();

	/**
	 * @return the Heading the entity is moving in, or -1 if it has none
	 */
	public int getHeading();

}
