package droid;

/**
 * Something that can be aimed at, shot and taken over by transfer
 */
public interface ITargetable extends IEntity {

	/**
	 * @return the width of the entity, in pixels
	 */
	public int getWidth();

	/**
	 * @return whether this entity can be targetted by enemy weaponry
	 */
	public boolean canBeTargeted();

	/**
	 * @return whether the player may transfer into this target now
	 */
	public boolean canTransfer();

	/**
	 * @return whether a transfer into this target is under way
	 */
	public boolean isBeingTransferred();

	/**
	 * @param flag whether a transfer into this target is under way
	 */
	public void setBeingTransferred(boolean flag);

	/**
	 * @return true if the target is friendly (a "rabbit")
	 */
	public boolean isRabbit();

	/**
	 * @param rabbit whether the target is friendly
	 */
	public void setRabbit(boolean rabbit);

	/**
	 * @return the armour class
	 */
	public int getArmour();

	/**
	 * @return true if the target cannot do any damage
	 */
	public boolean isHarmless();

	/**
	 * @return true if disruptors do not hurt the target
	 */
	public boolean isDisruptorProof();

	/**
	 * @param visible whether to show the target's label
	 */
	public void setShowLabel(boolean visible);

}
