package droid;

/**
 * Represents an explosion
 */
public interface Explosion {

	/** Can penetrate armour */
	public final static int ARMOUR_PIERCING = 8;

	/**
	 * Get the base damage
	 * @return the damage
	 */
	public int getDamage();
}
