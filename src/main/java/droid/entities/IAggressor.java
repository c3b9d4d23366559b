package droid.entities;

/**
 * Something that does damage
 */
public interface IAggressor {

	/**
	 * @return the armour piercing of the damage
	 */
	public int getArmourPiercing();

	/**
	 * @return the damage done
	 */
	public int getDamage();

}
