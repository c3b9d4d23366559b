package droid.weapons;

import droid.Entity;
import droid.GameScreen;

/**
 * Fires a random spread of pellets
 * 
 */
public class ShotgunFeature extends WeaponFeature {

	/**
	 * ShotgunInstance
	 */
	private class ShotgunInstance extends WeaponInstance {
		
		/** Serial version uid */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor for ShotgunInstance
		 * @param owner
		 */
		public ShotgunInstance(Entity owner) {
			super(owner);
		}

		/**
		 * @see droid.weapons.WeaponFeature.WeaponInstance#doFire(int, int)
		 */
		@Override
		protected void doFire(int targetX, int targetY) {
			// The aim is taken from the owner's centre, where the pellets start.
			double angle = Math.atan2(targetY - entity.getMapY() - entity.getCentreY(), targetX - entity.getMapX() - entity.getCentreX());
			
			for (int i=0; i<numPellets; i++) {
				// Each pellet gets a uniform random angle inside a spread of radians centred on
				// the aim. For example, a spread of 0.4 gives ±0.2.
				double pelletAngle = angle + Math.random() * spread - spread/2;
				// Pellet targets lie 120 pixels out along that angle, which fixes only the
				// direction each pellet travels.
				int tx = (int)(entity.getMapX() + entity.getCentreX() + Math.cos(pelletAngle) * 120);
				int ty = (int)(entity.getMapY() + entity.getCentreY() + Math.sin(pelletAngle) * 120);
				
				bullet.spawn(
						GameScreen.getInstance(),
						entity,
						entity.getMapX() + entity.getCentreX(),
						entity.getMapY() + entity.getCentreY(),
						tx,
						ty,
						entity.isBouncyBullets(),
						entity.isSlurpyBullets(),
						entity.getExtraDamage()
				);
			}
		}
		
	}

	/** Number of pellets to fire */
	private int numPellets;
	
	/** Spread */
	private double spread;
	
	/**
	 * Constructor for ShotgunFeature
	 * @param name
	 */
	public ShotgunFeature(String name) {
		super(name);
	}

	/**
	 * @see droid.weapons.WeaponFeature#spawn(droid.Entity)
	 */
	@Override
	public WeaponInstance spawn(Entity entity) {
		return new ShotgunInstance(entity);
	}

}
