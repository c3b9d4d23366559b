package droid.weapons;

import com.shavenpuppy.jglib.resources.Feature;

import droid.BulletFeature;
import droid.Entity;
import droid.GameScreen;

import java.io.Serializable;

/**
 * A weapon: the plain gun fires one bullet at the target. Subclasses fire pairs, spreads, beams and
 * disruptor blasts.
 */
public class WeaponFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** Energy a shot takes from a battery weapon, less one per extra battery */
	private static final int SHOT_ENERGY = 10;

	/** Recharge points that make one unit of energy; each tick gives 1 plus the extra recharge */
	private static final int RECHARGE_TICKS = 4;

	/** The bullet fired (a resource name in the data) */
	protected BulletFeature bullet;

	/** Ticks between shots */
	private int fireRate;

	/** True: a reloading gun (reload gauge); false: a battery weapon (energy gauge) */
	private boolean forceRate;

	/** Battery capacity of a battery weapon; 0 = no battery, only the fire rate limits it */
	private int maxEnergy;

	/** Description shown on the blurb screen */
	private String description;

	/**
	 * An armed weapon carried by an entity
	 */
	public class WeaponInstance implements Serializable {

		private static final long serialVersionUID = 1L;

		/** The owner */
		protected final Entity entity;

		/** Ticks until the next shot is allowed; 0 means ready */
		private int rateTick;

		/** Battery energy left */
		private int energy;

		/** Recharge points gathered towards the next unit of energy */
		private int recharge;

		/** The last target */
		private int targetX, targetY;

		/**
		 * Constructor
		 * @param owner the entity carrying the weapon
		 */
		protected WeaponInstance(Entity owner) {
			this.entity = owner;
			this.energy = maxEnergy;
		}

		/**
		 * Fire at a target, if reloaded and charged.
		 * @param tx target map x
		 * @param ty target map y
		 * @return true if a shot was fired
		 */
		public boolean fire(int tx, int ty) {
			// The target is remembered even when not ready, so a beam held on keeps following it
			targetX = tx;
			targetY = ty;
			if (rateTick > 0) {
				return false;
			}
			if (!forceRate && maxEnergy > 0) {
				int cost = Math.max(1, SHOT_ENERGY - entity.getExtraBattery());
				if (energy < cost) {
					return false;
				}
				energy -= cost;
			}
			rateTick = fireRate;
			doFire(tx, ty);
			return true;
		}

		/**
		 * Fire one bullet from the owner's centre towards the target
		 * @param targetX
		 * @param targetY
		 */
		protected void doFire(int targetX, int targetY) {
			bullet.spawn(
					GameScreen.getInstance(),
					entity,
					entity.getMapX() + entity.getCentreX(),
					entity.getMapY() + entity.getCentreY(),
					targetX,
					targetY,
					entity.isBouncyBullets(),
					entity.isSlurpyBullets(),
					entity.getExtraDamage()
			);
		}

		/**
		 * Reload and recharge; called once per tick by the owner
		 */
		public void tick() {
			if (rateTick > 0) {
				rateTick --;
			}
			if (!forceRate && energy < maxEnergy) {
				recharge += 1 + entity.getExtraRecharge();
				while (recharge >= RECHARGE_TICKS && energy < maxEnergy) {
					recharge -= RECHARGE_TICKS;
					energy ++;
				}
			} else {
				recharge = 0;
			}
		}

		/**
		 * Called when the owner drops the weapon
		 */
		public void remove() {
		}

		/**
		 * @return the owner
		 */
		public Entity getEntity() {
			return entity;
		}

		/**
		 * @return the weapon type
		 */
		public WeaponFeature getFeature() {
			return WeaponFeature.this;
		}

		/**
		 * @return ticks until reloaded, 0 when ready
		 */
		public int getRateTick() {
			return rateTick;
		}

		/**
		 * @return the battery energy, 0..getFeature().getMaxEnergy()
		 */
		public int getEnergy() {
			return energy;
		}

		/**
		 * @return the last target x
		 */
		public int getTargetX() {
			return targetX;
		}

		/**
		 * @return the last target y
		 */
		public int getTargetY() {
			return targetY;
		}
	}

	/**
	 * Constructor
	 * @param name
	 */
	public WeaponFeature(String name) {
		super(name);
	}

	/**
	 * Arm an entity with this weapon
	 * @param entity the owner
	 * @return a new WeaponInstance
	 */
	public WeaponInstance spawn(Entity entity) {
		return new WeaponInstance(entity);
	}

	/**
	 * @return the damage of a shot
	 */
	public int getDamage() {
		return bullet == null ? 0 : bullet.getDamage();
	}

	/**
	 * @return the armour piercing of a shot
	 */
	public int getArmourPiercing() {
		return bullet == null ? 0 : bullet.getArmourPiercing();
	}

	/**
	 * @return true for disruptors
	 */
	public boolean isDisruptor() {
		return false;
	}

	/**
	 * @return true for lasers
	 */
	public boolean isLaser() {
		return false;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return true for a reloading gun, false for a battery weapon
	 */
	public boolean isForceRate() {
		return forceRate;
	}

	/**
	 * @return ticks between shots
	 */
	public int getFireRate() {
		return fireRate;
	}

	/**
	 * @return the battery capacity
	 */
	public int getMaxEnergy() {
		return maxEnergy;
	}
}
