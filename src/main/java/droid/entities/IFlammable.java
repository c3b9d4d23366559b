package droid.entities;

/**
 * The interface for all things that can be set on fire
 */
public interface IFlammable {

	/** Flames do this much AP */
	int FLAMES_ARMOUR_PIERCING = 10;

	/** Flames do this much damage */
	int FLAMES_DAMAGE = 1;

	/** How often to subtract from the burn meter */
	int FLAMES_BURN_RATE = 10;

	/** How much to subtract from the burn meter */
	int FLAMES_BURN_AMOUNT = 10;

	/**
	 * Set this on fire
	 */
	void burn(int duration, int extraDamage);

}
