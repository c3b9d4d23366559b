/*
 * Plays the game's sound effects through one registered instance. Registering the resource stores
 * it in a static field, and deregistering clears that field. Each static method passes the
 * matching buffer of that instance to Game.allocateSound. Methods that take a gain pass it with a
 * fixed 1f third argument; the others use the one-argument overload.
 */
package droid;

import com.shavenpuppy.jglib.openal.ALBuffer;

import net.puppygames.applet.Game;

/**
 * Paradroid SFX
 */
public class SFX extends net.puppygames.applet.effects.SFX {

	private static final long serialVersionUID = 1L;

	// Instance

	private static SFX instance;

	// Baked in resources
	private String enemyDeath = "enemydeath.buffer";
	private String playerDamaged = "playerDamaged.buffer";
	private String armouredRicochet = "armouredricochet.buffer";
	private String enemyDamaged = "enemyDamaged.buffer";
	private String pickupAmmo = "pickupammo.buffer";
	private String transferComplete = "transferComplete.buffer";
	private String exitLevel = "exitLevel.buffer";
	private String slurpIn = "slurpIn.buffer";
	private String slurpOut = "slurpOut.buffer";
	private String beamIn = "beamIn.buffer";
	private String beamOut = "beamOut.buffer";
	private String boing = "boing.buffer";
	private String rampage = "rampage.buffer";
	private String captureTurret = "captureTurret.buffer";

	/**
	 * Marked transient, so these buffers are not written out when the resource is serialized; the
	 * static play methods read them from the registered instance.
	 */
	private transient ALBuffer enemyDeathBuffer;
	private transient ALBuffer playerDamagedBuffer;
	private transient ALBuffer armouredRicochetBuffer;
	private transient ALBuffer enemyDamagedBuffer;
	private transient ALBuffer pickupAmmoBuffer;
	private transient ALBuffer transferCompleteBuffer;
	private transient ALBuffer exitLevelBuffer;
	private transient ALBuffer slurpInBuffer;
	private transient ALBuffer slurpOutBuffer;
	private transient ALBuffer beamInBuffer;
	private transient ALBuffer beamOutBuffer;
	private transient ALBuffer boingBuffer;
	private transient ALBuffer rampageBuffer;
	private transient ALBuffer captureTurretBuffer;

	/**
	 * @see com.shavenpuppy.jglib.Resource#doRegister()
	 */
	protected void doRegister() {
		super.doRegister();
		// Publishing this object as the static instance is what lets the static play methods reach
		// its buffers; a second registered SFX would replace the first.
		instance = this;
	}

	/**
	 * @see com.shavenpuppy.jglib.Resource#doDeregister()
	 */
	protected void doDeregister() {
		super.doDeregister();
		// Once this is cleared, every static play method dereferences a null instance and throws
		// NullPointerException, so the methods may only be called between register and deregister.
		instance = null;
	}

	/**
	 * @see com.shavenpuppy.jglib.Resource#doCreate()
	 */
	protected void doCreate() throws Exception {
		super.doCreate();
	}

	/**
	 * @see com.shavenpuppy.jglib.Resource#doDestroy()
	 */
	protected void doDestroy() {
		super.doDestroy();
	}

	public static void playerDamaged() {
		Game.allocateSound(instance.playerDamagedBuffer);
	}

	/**
	 * The caller's gain goes straight to allocateSound with a fixed 1f, unlike the no-argument
	 * methods such as playerDamaged, which use the one-argument overload.
	 */
	public static void armouredRicochet(float gain) {
		Game.allocateSound(instance.armouredRicochetBuffer, gain, 1f);
	}

	public static void enemyDamaged(float gain) {
		Game.allocateSound(instance.enemyDamagedBuffer, gain, 1f);
	}

	public static void pickupAmmo() {
		Game.allocateSound(instance.pickupAmmoBuffer);
	}

	public static void transferComplete() {
		Game.allocateSound(instance.transferCompleteBuffer);
	}

	public static void exitLevel() {
		Game.allocateSound(instance.exitLevelBuffer);
	}

	public static void slurpIn(float gain) {
		Game.allocateSound(instance.slurpInBuffer, gain, 1f);
	}

	public static void slurpOut(float gain) {
		Game.allocateSound(instance.slurpOutBuffer, gain, 1f);
	}

	public static void beamIn() {
		Game.allocateSound(instance.beamInBuffer);
	}

	public static void beamOut() {
		Game.allocateSound(instance.beamOutBuffer);
	}

	public static void boing(float gain) {
		Game.allocateSound(instance.boingBuffer, gain, 1f);
	}

	public static void rampage() {
		Game.allocateSound(instance.rampageBuffer);
	}

	public static void captureTurret() {
		Game.allocateSound(instance.captureTurretBuffer);
	}

}
