/*
 * Restores the player on pickup. It recharges the battery through the powerup stats, adds shields
 * equal to the maximum, and floats a SUPER REPAIR label above the player. As with the other
 * powerups, a static field holds the registered instance from doRegister until doDeregister.
 */
package droid.powerups;

import droid.DroidGameState;
import droid.GameScreen;
import droid.Paradroid;
import droid.Res;
import droid.entities.Player;

import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.Color;

/**
 * SuperHealthPowerup
 */
public class SuperHealthPowerup extends PowerupFeature {

	private static PowerupFeature instance;

	/**
	 * Constructor for SuperHealthPowerup
	 */
	public SuperHealthPowerup() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see PowerupFeature#doPowerupAction()
	 */
	protected void doPowerupAction() {
		DroidGameState gameState = Paradroid.getGameState();
		Player p = gameState.getPlayer();
		
		gameState.getPowerupStats().rechargeBattery();
		gameState.addShields(gameState.getMaxShields());
		
		LabelEffect label = new LabelEffect(Res.getSmallFont(), "SUPER REPAIR", Color.WHITE, Res.CYAN, 40, 20);
		label.setOffset(GameScreen.getEffectOffset());
		label.setLocation(p.getMapX(), p.getMapY());
		label.setVelocity(0.0f, 1.0f);
		label.setAcceleration(0.0f, -0.025f);
		label.spawn(GameScreen.getInstance());
		
	}

	/* (non-Javadoc)
	 * @see droid.Feature#doRegister()
	 */
	protected void doRegister() {
		// Calls super first, so the base registration runs before this object is exposed through
		// getInstance.
		super.doRegister();
		instance = this;
	}

	/* (non-Javadoc)
	 * @see droid.Feature#doDeregister()
	 */
	protected void doDeregister() {
		super.doDeregister();
		instance = null;
	}

	/**
	 * @return the registered instance, or null
	 */
	public static PowerupFeature getInstance() {
		return instance;
	}

}
