/*
 * Raises the player's overdrive level by one on each pickup until it reaches three, then floats a
 * label with the outcome above the player. The registered object is held in a static field between
 * doRegister and doDeregister, and getInstance returns null otherwise.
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
 * SpeedPowerup
 */
public class SpeedPowerup extends PowerupFeature {

	private static PowerupFeature instance;

	/**
	 * Constructor for SpeedPowerup
	 */
	public SpeedPowerup() {
		super();
	}

	/* (non-Javadoc)
	 * @see PowerupFeature#doPowerupAction()
	 */
	protected void doPowerupAction() {
		DroidGameState gameState = Paradroid.getGameState();
		Player p = gameState.getPlayer();
		
		String msg;
		// The cap is checked before adding. At level 2 a pickup raises it to 3 and shows +1
		// OVERDRIVE; the next pickup finds 3, adds nothing and shows MAX OVERDRIVE.
		if (gameState.getPowerupStats().getExtraSpeed() >= 3) {
			msg = "MAX OVERDRIVE";
		} else {
			gameState.getPowerupStats().addExtraSpeed();
			msg = "+1 OVERDRIVE";
		}

		LabelEffect label = new LabelEffect(Res.getSmallFont(), msg, Color.WHITE, Res.CYAN, 40, 20);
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
