package droid.weapons;

import droid.Entity;
import droid.GameScreen;

/**
 * Simple feature that wraps a pair of bullet spawners
 * 
 */
public class DoubleWeaponFeature extends WeaponFeature {

	/** The weapons are this many pixels either side of the entity centre */
	private final static double GAP = 6.0;
	
	/**
	 * Bullet instance
	 */
	private class DoubleWeaponInstance extends WeaponInstance {

		/** Serial version UID */
		private static final long serialVersionUID = 1L;

		/**
		 * @param owner
		 */
		public DoubleWeaponInstance(Entity owner) {
			super(owner);
		}

		/**
		 * @see droid.weapons.WeaponFeature.WeaponInstance#doFire(int, int)
		 */
		@Override
		protected void doFire(int targetX, int targetY) {
			double dx = targetX - entity.getMapX();
			double dy = targetY - entity.getMapY();
			// A quarter turn added to the aim angle gives the perpendicular, so the two guns sit
			// GAP pixels either side of the line of fire. For example, firing due east (angle 0)
			// gives offsets of (0, +6) and (0, -6).
			double tangent = Math.atan2(dy, dx) + Math.PI/2;
			// Fire bullets
			bullet.spawn(
					GameScreen.getInstance(),
					entity,
					entity.getMapX() + entity.getCentreX() + (int)(Math.cos(tangent)*GAP),
					entity.getMapY() + entity.getCentreY() + (int)(Math.sin(tangent)*GAP),
					targetX + (int)(Math.cos(tangent)*GAP),
					targetY + (int)(Math.sin(tangent)*GAP),
					entity.isBouncyBullets(),
					entity.isSlurpyBullets(),
					entity.getExtraDamage()
			);
			// This is the mirror of the first bullet. Start and target are shifted by the same
			// offset, so the two paths run parallel instead of meeting at the target.
			bullet.spawn(
					GameScreen.getInstance(),
					entity,
					entity.getMapX() + entity.getCentreX() - (int)(Math.cos(tangent)*GAP),
					entity.getMapY() + entity.getCentreY() - (int)(Math.sin(tangent)*GAP),
					targetX - (int)(Math.cos(tangent)*GAP),
					targetY - (int)(Math.sin(tangent)*GAP),
					entity.isBouncyBullets(),
					entity.isSlurpyBullets(),
					entity.getExtraDamage()
			);
		}
		
	}
	
	/**
	 * Constructor for DoubleWeaponFeature
	 * @param name
	 */
	public DoubleWeaponFeature(String name) {
		super(name);
	}

	/**
	 * @see droid.weapons.WeaponFeature#spawn(droid.Entity)
	 */
	public WeaponInstance spawn(Entity entity) {
		return new DoubleWeaponInstance(entity);
	}

}
