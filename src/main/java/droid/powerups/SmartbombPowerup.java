/*
 * Fires a blast around the player when this powerup is collected. It adds shields equal to the
 * maximum, shows a label, spawns a blast effect, shakes the screen and applies explosion damage to
 * nearby enemies. The class is itself the Explosion passed to each entity it hits, with getDamage
 * supplying the value. A static instance tracks the registered object between doRegister and
 * doDeregister.
 */
package droid.powerups;

import droid.DroidGameState;
import droid.Entity;
import droid.Explosion;
import droid.GameScreen;
import droid.Paradroid;
import droid.Res;
import droid.entities.Gidrah;
import droid.entities.Player;

import java.util.ArrayList;

import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.Color;

/**
 * SmartbombPowerup
 */
public class SmartbombPowerup extends PowerupFeature implements Explosion {

	/**
	 * Serves both as the blast effect's radius and as the damage cutoff, so the visible blast and
	 * the hit area have the same size.
	 */
	private static final float DAMAGE_RADIUS = 320.0f;

	private static PowerupFeature instance;

	/**
	 * Constructor for SmartbombPowerup
	 */
	public SmartbombPowerup() {
		super();
	}
	
	/**
	 * @see PowerupFeature#doPowerupAction()
	 */
	protected void doPowerupAction() {
		DroidGameState gameState = Paradroid.getGameState();
		Player player = gameState.getPlayer();
		gameState.addShields(gameState.getMaxShields());

		LabelEffect label = new LabelEffect(Res.getSmallFont(), "SMARTBOMB!", Color.WHITE, Res.CYAN, 40, 20);
		label.setOffset(GameScreen.getEffectOffset());
		label.setLocation(player.getMapX(), player.getMapY());
		label.setVelocity(0.0f, 1.0f);
		label.setAcceleration(0.0f, -0.025f);
		label.spawn(GameScreen.getInstance());

		BlastEffect blast = new BlastEffect(
			player.getMapX(),
			player.getMapY(),
			40, 40, DAMAGE_RADIUS, 32.0f,
			Res.getSmartbombTexture()
		);
		blast.spawn(GameScreen.getInstance());
		blast.setFadeWhenExpanding(true);
		blast.setOffset(GameScreen.getEffectOffset());
		
		// Shake the screen like billy-o
		GameScreen.shake(40);

		// Do explosion damage to all entities in the proximity (except the rabbit)
		ArrayList entities = gameState.getEntities();
		for (int i = 0; i < entities.size(); i ++) {
			Entity entity = (Entity) entities.get(i);
			if (entity.canCollide()) {
				if (entity.isSolid() && entity.isActive()) {
					if (entity instanceof Gidrah) {
						Gidrah g = (Gidrah) entity;
						if (!g.isRabbit()) {
							// Check radius and apply damage
							double xd = entity.getMapX() - player.getMapX();
							double yd = entity.getMapY() - player.getMapY();
							double dist = Math.sqrt(xd * xd + yd * yd);
							// The test is inclusive and in map units: an entity 192 across and 256
							// up is exactly 320 away and still takes damage.
							if (dist <= DAMAGE_RADIUS) {
								entity.explosionDamage(this);
							}
						}
					}
				}
			}
		}

	}	

	/* (non-Javadoc)
	 * @see droid.Explosion#getDamage()
	 */
	public int getDamage() {
		// Returns the same 100 for every entity hit; the distance computed in doPowerupAction is
		// not used to scale it.
		return 100;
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
