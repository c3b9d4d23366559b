package droid.entities;

import droid.Entity;
import droid.powerups.PowerupFeature;

/**
 * A powerup entity
 */
public class Powerup extends Entity {

	/*
	 * Constants
	 */
	private static final long serialVersionUID = 1L;
	
	/*
	 * Members
	 */
	private final PowerupFeature feature;

	/**
	 * Constructor
	 */
	public Powerup(PowerupFeature feature) {
		this.feature = feature;
	}
	
	/**
	 * @see droid.Entity#doSpawn()
	 */
	protected void doSpawn() {
		// Revive repeats this, so both paths set the same animation and layer.
		setAnimation(feature.getAnimation());
		setLayer(2);
	}
	
	/**
	 * @see droid.Entity#doRevive()
	 */
	protected void doRevive() {
		doSpawn();
	}
	
	/**
	 * @see droid.Entity#canBeTargeted()
	 */
	public boolean canBeTargeted() {
		return false;
	}

	/**
	 * @see droid.Entity#canCollide()
	 */
	public boolean canCollide() {
		return true;
	}

	/**
	 * @see droid.Entity#getRadius()
	 */
	public float getRadius() {
		return 16;
	}
	
	/**
	 * @see droid.Entity#getWidth()
	 */
	public int getWidth() {
		return 32;
	}

	/**
	 * @see droid.Entity#getHeight()
	 */
	public int getHeight() {
		return 32;
	}

	/**
	 * @see droid.Entity#onCollision(droid.Entity)
	 */
	public void onCollision(Entity entity) {
		// The other entity decides the response through its own handler.
		entity.onCollisionWithPowerup(this);
	}

	/**
	 * @return false
	 */
	public boolean isSolid() {
		// Not solid, so PixelBasedEntity movement never treats a powerup as an obstacle.
		return false;
	}

	/**
	 * Collide with the player.
	 * @param player
	 */
	public void onCollisionWithPlayer(Player player) {
		// While transfer mode is active the powerup stays where it is and can be collected later.
		if (!player.isTransferModeActive()) {
			remove();
			feature.doPowerup();
		}
	}

	/**
	 * @return -1
	 */
	public int getHeading() {
		return -1;
	}
	
}
