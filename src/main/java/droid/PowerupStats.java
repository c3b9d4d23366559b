package droid;

import java.io.Serializable;

/**
 * Stuff the user can change over a game
 */
public class PowerupStats implements Serializable {

	// Serialisation UID
	private static final long serialVersionUID = 1L;

	/** Battery usage */
	public static final int MAX_BATTERY = 100;

	// Bouncy bullets
	private boolean bouncy;

	// Slurpy bullets
	private boolean slurpy;

	// Extra armour
	private int extraArmour;

	// Disruptor proof
	private boolean disruptorProof;

	// Laser proof
	private boolean laserProof;

	// Extra speed
	private int extraSpeed;

	// Extra damage
	private int extraDamage;

	// Extra battery
	private int extraBattery;

	// Extra recharge
	private int extraRecharge;

	// Battery capacity
	private int battery = MAX_BATTERY;

	/**
	 * Constructor for PowerupStats
	 */
	public PowerupStats() {
		super();
	}

	/**
	 * @param slurpy Whether bullets are slurpy; turns off bouncy bullets if set
	 */
	public void setSlurpyBullets(boolean slurpy) {
		// The field is set before the other flag is cleared. The call passes false, so
		// setBouncyBullets does not call back here, and the mutual calls stop after one step.
		this.slurpy = slurpy;
		if (slurpy) {
			setBouncyBullets(false);
		}
	}

	/**
	 * @param bouncy Whether bullets are bouncy; turns off slurpy bullets if set
	 */
	public void setBouncyBullets(boolean bouncy) {
		// This enforces the same exclusion from this side: after either setter runs, at most one
		// of bouncy and slurpy is true. Passing false clears only this flag.
		this.bouncy = bouncy;
		if (bouncy) {
			setSlurpyBullets(false);
		}
	}

	/**
	 * @return Returns the bouncy.
	 */
	public boolean isBouncyBullets() {
		return bouncy;
	}

	/**
	 * @return Returns the slurpy.
	 */
	public boolean isSlurpyBullets() {
		return slurpy;
	}

	/**
	 * Add an extra armour
	 */
	public void addExtraArmour() {
		// There is no upper cap here. The set methods also accept any int, including negative
		// values.
		extraArmour ++;
	}

	/**
	 * @param newArmour
	 */
	public void setExtraArmour(int newArmour) {
		this.extraArmour = newArmour;
	}

	/**
	 * @return Returns the extraArmour.
	 */
	public int getExtraArmour() {
		return extraArmour;
	}

	/**
	 * @param disruptorProof The disruptorProof to set.
	 */
	public void setDisruptorProof(boolean disruptorProof) {
		this.disruptorProof = disruptorProof;
	}

	/**
	 * @return Returns the disruptorProof.
	 */
	public boolean isDisruptorProof() {
		return disruptorProof;
	}

	/**
	 * @param laserProof The laserProof to set.
	 */
	public void setLaserProof(boolean laserProof) {
		this.laserProof = laserProof;
	}

	/**
	 * @return Returns the laserProof.
	 */
	public boolean isLaserProof() {
		return laserProof;
	}

	/**
	 * @return Returns the extraSpeed.
	 */
	public int getExtraSpeed() {
		return extraSpeed;
	}

	/**
	 * Converts speed powerup levels to the bonus used in play at 16 per level, so 3 levels give 48
	 * and none gives 0.
	 */
	public int getExtraSpeedAmount() {
		return extraSpeed * 16;
	}

	/**
	 * @param extraSpeed The extraSpeed to set.
	 */
	public void setExtraSpeed(int extraSpeed) {
		this.extraSpeed = extraSpeed;
	}

	/**
	 * Add another bit of extra speed
	 */
	public void addExtraSpeed() {
		extraSpeed ++;
	}

	/**
	 * Add an extra battery
	 */
	public void addExtraBattery() {
		extraBattery ++;
	}

	/**
	 * @return Returns the extraBattery.
	 */
	public int getExtraBattery() {
		return extraBattery;
	}

	/**
	 * @param extraBattery The extraBattery to set.
	 */
	public void setExtraBattery(int extraBattery) {
		this.extraBattery = extraBattery;
	}

	/**
	 * Add some extra damage
	 */
	public void addExtraDamage() {
		extraDamage ++;
	}

	/**
	 * @return Returns the extraDamage.
	 */
	public int getExtraDamage() {
		return extraDamage;
	}

	/**
	 * @param extraDamage The extraDamage to set.
	 */
	public void setExtraDamage(int extraDamage) {
		this.extraDamage = extraDamage;
	}

	/**
	 * Add some more extra recharge
	 */
	public void addExtraRecharge() {
		extraRecharge ++;
	}

	/**
	 * @param extraRecharge The extraRecharge to set.
	 */
	public void setExtraRecharge(int extraRecharge) {
		this.extraRecharge = extraRecharge;
	}

	/**
	 * @return Returns the extraRecharge.
	 */
	public int getExtraRecharge() {
		return extraRecharge;
	}

	/**
	 * @return the battery
	 */
	public int getBattery() {
		return battery;
	}
	
	/**
	 * Dec battery
	 */
	public void decBattery() {
		// The battery stops at zero. Further calls leave it there rather than going negative.
		if (battery > 0) {
			battery --;
		}
	}
	
	/**
	 * Recharge the battery
	 */
	public void rechargeBattery() {
		// Always refills to MAX_BATTERY (100), whatever extraBattery holds.
		battery = MAX_BATTERY;
	}
}
