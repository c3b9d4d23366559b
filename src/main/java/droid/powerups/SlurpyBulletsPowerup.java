/*
 * Handles pickup of this powerup: doPowerupAction turns on the slurpy-bullets flag in the game
 * state's powerup stats and floats a label above the player. A static instance field tracks the
 * registered object. doRegister sets it and doDeregister clears it, so getInstance returns null
 * whenever none is registered.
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
 * SlurpyBulletsPowerup
 */
public class SlurpyBulletsPowerup extends PowerupFeature {

	private static PowerupFeature instance;

	/**
	 * Constructor for SlurpyBulletsPowerup
	 */
	public SlurpyBulletsPowerup() {
		super();
	}

	/* (non-Javadoc)
	 * @see PowerupFeature#doPowerupAction()
	 */
	protected void doPowerupAction() {
		DroidGameState gameState = Paradroid.getGameState();
		Player p = gameState.getPlayer();
		gameState.getPowerupStats().setSlurpyBullets(true);
		LabelEffect label = new LabelEffect(Res.getSmallFont(), "SHARP BULLETS", Color.WHITE, Res.CYAN, 40, 20);
		label.setOffset(GameScreen.getEffectOffset());
		label.setLocation(p.getMapX(), p.getMapY());
		// The label starts rising at 1 unit per step, and the -0.025 acceleration cancels that
		// after 40 steps (1 / 0.025), so it slows to a stop.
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
