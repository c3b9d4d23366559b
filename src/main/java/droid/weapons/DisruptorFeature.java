/*
 * Defines a weapon whose instances, when fired, play a blast, a white strobe and a screen shake
 * around the owner. Then every other active, solid, collidable entity within radius of the owner
 * takes disruptor damage. Radius and damage belong to the feature and are shared by all instances
 * that spawn creates.
 */
package droid.weapons;

import droid.DroidGameState;
import droid.Entity;
import droid.GameScreen;
import droid.Paradroid;
import droid.Res;

import java.util.ArrayList;

import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.StrobeEffect;

import org.lwjgl.util.Color;

/**
 * Uses corrupt magnetic fields to neutralise robots.
 * 
 */
public class DisruptorFeature extends WeaponFeature {

	/** Radius of damage */
	private int radius;
	
	/** Damage */
	private int damage;
	
	private class DisruptorWeaponInstance extends WeaponInstance {

		/** Serial version uid */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor for DisruptorWeaponInstance
		 * @param owner
		 */
		public DisruptorWeaponInstance(Entity owner) {
			super(owner);
		}

		/**
		 * @see droid.weapons.WeaponFeature.WeaponInstance#doFire(int, int)
		 */
		@Override
		protected void doFire(int targetX, int targetY) {
			DroidGameState gameState = Paradroid.getGameState();
			
			BlastEffect blast = new BlastEffect(entity.getMapX() + entity.getCentreX(),
					entity.getMapY() + entity.getCentreY(),
					20,
					20,
					radius,
					radius,
					Res.getDisruptorTexture()
			);
			blast.setFadeWhenExpanding(true);
			blast.spawn(GameScreen.getInstance());
			blast.setOffset(GameScreen.getEffectOffset());
			
			StrobeEffect se = new StrobeEffect(Color.WHITE, 10);
			se.spawn(GameScreen.getInstance());
			
			GameScreen.shake(10);
			
			// Search for targets within range that can be zapped
			ArrayList entities = new ArrayList(gameState.getEntities());
			// Works on a copy, so removing hits from it leaves the game state's entity list
			// unchanged; n shrinks with each removal.
			int n = entities.size();
			int i = 0;
			while (i < n) {
				Entity e = (Entity) entities.get(i);
				if (e != entity && e.canCollide() && e.isSolid() && e.isActive()) {
					// Distance is measured between map positions, not the centres used for the
					// blast.
					double dx = e.getMapX() - getEntity().getMapX();
					double dy = e.getMapY() - getEntity().getMapY();
					double dist = Math.sqrt((dx * dx) + (dy * dy));
					// With radius 64, a target at dx 30, dy 40 is 50 away and gets hit.
					if (dist <= radius) {
						e.disruptorDamage(damage);
						// Removal shifts the next entity into slot i, so i is not advanced here.
						entities.remove(i);
						n --;
					} else {
						i ++;
					}
				} else {
					i ++;
				}
			}
		}

	}
	
	/**
	 * Constructor for DisruptorWeaponFeature
	 * @param name
	 */
	public DisruptorFeature(String name) {
		super(name);
	}

	/**
	 * @see droid.weapons.WeaponFeature#spawn(droid.Entity)
	 */
	@Override
	public WeaponInstance spawn(Entity entity) {
		return new DisruptorWeaponInstance(entity);
	}

	/**
	 * @see droid.weapons.WeaponFeature#getDamage()
	 */
	public int getDamage() {
		return damage;
	}

	/**
	 * @see droid.weapons.WeaponFeature#getArmourPiercing()
	 */
	public int getArmourPiercing() {
		// Disruptor hits never pierce armour.
		return 0;
	}
	
	/**
	 * @see droid.weapons.WeaponFeature#isDisruptor()
	 */
	@Override
	public boolean isDisruptor() {
		return true;
	}

}
