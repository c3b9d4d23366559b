package droid.entities;

import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.sprites.Sprite;

import droid.Brain;
import droid.Colored;
import droid.DroidGameState;
import droid.Entity;
import droid.Explosion;
import droid.GameScreen;
import droid.GidrahFeature;
import droid.Heading;
import droid.IEntity;
import droid.ITargetable;
import droid.Paradroid;
import droid.PowerupStats;
import droid.Res;
import droid.SFX;
import droid.powerups.PowerupFeature;
import droid.weapons.WeaponFeature;

import java.util.ArrayList;

import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.Color;

/**
 * A droid: an enemy, or a friendly "rabbit" the player has taken over. It moves by its brain and
 * fires its weapon at whatever it targets.
 */
public class Gidrah extends PixelBasedEntity implements ITargetable, IAggressor, IFlammable, Colored {

	private static final long serialVersionUID = 1L;

	/** How long a freshly transferred droid is stunned for */
	private static final int STUN_DURATION = 4 * 30;

	/** Ticks of flashing when hit */
	private static final int FLASH_DURATION = 4;

	/** Firing range when the droid type gives no maxRange */
	private static final int DEFAULT_RANGE = 320;

	/** Ticks between looking for a new target */
	private static final int TARGET_INTERVAL = 10;

	/** Chance of an ordinary droid dropping a powerup (bosses always do) */
	private static final double POWERUP_CHANCE = 0.25;

	private static final TargetFinder TARGET_FINDER = new TargetFinder(10);

	/** The droid type */
	private final GidrahFeature feature;

	/** Its brain and weapon, while spawned */
	private Brain brain;
	private WeaponFeature.WeaponInstance weapon;

	/** Hit points left */
	private int hitPoints;

	/** Its own powerups */
	private PowerupStats powerupStats = new PowerupStats();

	/** Friendly? */
	private boolean rabbit;

	/** True while the player is transferring into it */
	private boolean beingTransferred;

	/** True while the crosshair is on it */
	private boolean showLabel;

	/** What it shoots at, and what its brain heads for (null: the player) */
	private ITargetable shootTarget;
	private IEntity target;
	private int targetTick;

	/** 8-way heading of the last move */
	private int heading = -1;

	/** Flash, stun and burn timers */
	private int flashTick, stunTick, burnTick, burnDamage;

	/** Exploding bullets already taken, so each hurts once */
	private ArrayList explodingBullets;

	private transient Emitter burnEmitter, stunEmitter;
	private transient Sprite friendlySprite;
	private transient LabelEffect label;

	/**
	 * C'tor
	 * @param feature the droid type
	 */
	public Gidrah(GidrahFeature feature) {
		this.feature = feature;
		this.hitPoints = feature.getHitPoints();
		setSize(feature.getWidth(), feature.getHeight());
	}

	/*
	 * Lifecycle
	 */

	/**
	 * @see droid.Entity#doSpawn()
	 */
	protected void doSpawn() {
		setLayer(3);
		setAnimation(getStillAnimation());
		if (feature.getBrain() != null) {
			brain = feature.getBrain().spawn(this);
		}
		if (feature.getWeapon() != null) {
			weapon = feature.getWeapon().spawn(this);
		}
		initRabbit();
		if (feature.isBoss()) {
			feature.spawnMounts(GameScreen.getInstance(), this);
		}
	}

	/**
	 * @see droid.Entity#doRevive()
	 */
	protected void doRevive() {
		setLayer(3);
		setAnimation(getStillAnimation());
		initRabbit();
	}

	/**
	 * Rabbits are cyan and wear the friendly ring
	 */
	private void initRabbit() {
		if (!rabbit || !isActive()) {
			return;
		}
		setColors(Res.CYAN);
		if (friendlySprite == null) {
			friendlySprite = GameScreen.getInstance().allocateSprite(this);
			friendlySprite.setLayer(7);
			friendlySprite.setAppearance(Res.getFriendlyIndicator());
		}
	}

	/**
	 * @see droid.Entity#doRemove()
	 */
	protected void doRemove() {
		if (brain != null) {
			brain.remove();
			brain = null;
		}
		if (weapon != null) {
			weapon.remove();
			weapon = null;
		}
		if (friendlySprite != null) {
			friendlySprite.deallocate();
			friendlySprite = null;
		}
		if (label != null) {
			label.remove();
			label = null;
		}
		if (stunEmitter != null) {
			stunEmitter.remove();
			stunEmitter = null;
		}
		if (burnEmitter != null) {
			burnEmitter.remove();
			burnEmitter = null;
		}
		shootTarget = null;
		target = null;
		beingTransferred = false;
		showLabel = false;
	}

	/**
	 * @see droid.Entity#doTick()
	 */
	protected void doTick() {
		if (flashTick > 0) {
			flashTick --;
			if (flashTick == 0) {
				setFlash(false);
			}
		}
		if (stunTick > 0) {
			stunTick --;
			if (stunTick == 0 && stunEmitter != null) {
				stunEmitter.remove();
				stunEmitter = null;
			}
		}
		tickBurn();
		if (!isActive()) {
			return;
		}

		// Nothing moves while being transferred, while stunned, or while the enemy is frozen
		DroidGameState gameState = Paradroid.getGameState();
		if (beingTransferred || stunTick > 0 || (!rabbit && gameState.areGidrahsFrozen())) {
			return;
		}

		if (targetTick > 0) {
			targetTick --;
		} else {
			targetTick = TARGET_INTERVAL;
			acquireTarget();
		}

		int oldX = getMapX();
		int oldY = getMapY();
		if (brain != null) {
			brain.think();
		}
		heading = Heading.calcHeading(getMapX() - oldX, getMapY() - oldY, heading);

		if (weapon != null) {
			weapon.tick();
			if (shootTarget != null && shootTarget.isActive() && canSee(shootTarget, true)) {
				weapon.fire(shootTarget.getMapX() + shootTarget.getCentreX(), shootTarget.getMapY() + shootTarget.getCentreY());
			}
		}
	}

	/**
	 * Choose what to shoot at: enemies go for the player or the nearest rabbit; rabbits go for the
	 * nearest enemy they can hurt. The brain heads for the target, or follows the player if none.
	 */
	private void acquireTarget() {
		shootTarget = null;
		target = null;
		Player player = Paradroid.getGameState().getPlayer();
		ArrayList targets = TARGET_FINDER.getTargets(getMapX() + getCentreX(), getMapY() + getCentreY(), getRange());
		int n = targets.size();
		for (int i = 0; i < n; i ++) {
			ITargetable t = (ITargetable) targets.get(i);
			if (t == this || t.isBeingTransferred()) {
				continue;
			}
			if (rabbit) {
				if (t == player || t.isRabbit() || t.isHarmless() || Math.max(0, t.getArmour() - getArmourPiercing()) >= getDamage()) {
					continue;
				}
			} else if (t != player && !t.isRabbit()) {
				continue;
			}
			if (!canSee(t, true)) {
				continue;
			}
			shootTarget = t;
			break;
		}
		if (shootTarget != player) {
			target = shootTarget;
		}
	}

	/**
	 * @return the range at which we shoot
	 */
	private int getRange() {
		return feature.getMaxRange() > 0 ? feature.getMaxRange() * 2 : DEFAULT_RANGE;
	}

	/**
	 * @see droid.Entity#doUpdate()
	 */
	protected void doUpdate() {
		if (friendlySprite != null) {
			friendlySprite.setLocation(getScreenX(), getScreenY(), 0.0f);
		}
		if (burnEmitter != null) {
			burnEmitter.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
		if (stunEmitter != null) {
			stunEmitter.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
		if (label != null) {
			label.setLocation(getMapX() + getCentreX() - label.getWidth() / 2, getMapY() + getHeight() + 4);
		}
	}

	/*
	 * Damage
	 */

	/**
	 * Apply damage through our armour
	 * @return true if any got through
	 */
	private boolean damage(int amount, int ap, boolean sfx) {
		int armourSave = Math.max(0, getArmour() - ap);
		int damage = Math.max(0, amount - armourSave);
		if (damage == 0) {
			return false;
		}
		hitPoints -= damage;
		if (hitPoints <= 0) {
			hitPoints = 0;
			destroy();
		} else if (sfx) {
			flashTick = FLASH_DURATION;
			setFlash(true);
			SFX.enemyDamaged(Paradroid.calcGain(getMapX(), getMapY()));
		}
		return true;
	}

	/**
	 * Blow up: rabbits just leave the rabbits; enemies score, count a kill and may drop a powerup
	 */
	private void destroy() {
		DroidGameState gameState = Paradroid.getGameState();
		if (Res.getDeathEmitter() != null) {
			Emitter e = Res.getDeathEmitter().spawn(GameScreen.getInstance());
			e.setOffset(GameScreen.getEffectOffset());
			e.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
		if (feature.isBoss()) {
			GameScreen.shake(20);
		}
		remove();
		if (rabbit) {
			gameState.removeRabbit(this);
			return;
		}
		int value = gameState.isShutdown() ? 0 : feature.getPoints();
		if (value > 0) {
			int mult = gameState.getScoreMultiplier();
			gameState.addScore(value * mult);
			LabelEffect scoreLabel = new LabelEffect(Res.getSmallFont(), mult > 1 ? value + "x" + mult : String.valueOf(value), Color.WHITE, Color.RED, 20, 20);
			scoreLabel.spawn(GameScreen.getInstance());
			scoreLabel.setOffset(GameScreen.getEffectOffset());
			scoreLabel.setLocation(getMapX(), getMapY());
			scoreLabel.setVelocity(0.0f, 1.0f);
			scoreLabel.setAcceleration(0.0f, -0.025f);
		}
		gameState.flagKill();
		if (feature.isBoss() || Math.random() < POWERUP_CHANCE) {
			PowerupFeature p = PowerupFeature.getPowerup();
			if (p != null) {
				p.spawn(getMapX(), getMapY(), GameScreen.getInstance());
			}
		}
	}

	/**
	 * @see droid.Entity#onCollisionWithBullet(droid.entities.Bullet)
	 */
	public void onCollisionWithBullet(Bullet bullet) {
		if (bullet.isExploding()) {
			// Exploding bullets hurt everyone, but only once
			if (explodingBullets == null) {
				explodingBullets = new ArrayList(8);
			} else if (explodingBullets.contains(bullet)) {
				return;
			}
			explodingBullets.add(bullet);
		} else {
			// Not from ourselves, nor from our own side
			IEntity source = bullet.getSource();
			if (source == this || isFriendly(source) == rabbit) {
				return;
			}
		}

		if (!damage(bullet.getDamage(), bullet.getArmourPiercing(), !bullet.isFlames())) {
			if (!bullet.isFlames()) {
				SFX.armouredRicochet(Paradroid.calcGain(getMapX(), getMapY()));
				bullet.bounce(this);
			} else {
				bullet.onHit();
			}
		} else {
			if (Res.getGidrahPainEmitter() != null) {
				Emitter e = Res.getGidrahPainEmitter().spawn(GameScreen.getInstance());
				e.setOffset(GameScreen.getEffectOffset());
				e.setLocation(bullet.getMapX(), bullet.getMapY());
			}
			bullet.onHit();
		}

		if (bullet.isFlames()) {
			burn(10, bullet.getExtraDamage());
		}
	}

	/**
	 * @return true if the entity is on the player's side
	 */
	private static boolean isFriendly(IEntity e) {
		return e instanceof ITargetable && ((ITargetable) e).isRabbit();
	}

	/**
	 * @see droid.Entity#explosionDamage(droid.Explosion)
	 */
	public void explosionDamage(Explosion explosion) {
		damage(explosion.getDamage(), Explosion.ARMOUR_PIERCING, true);
	}

	/**
	 * @see droid.Entity#disruptorDamage(int)
	 */
	public void disruptorDamage(int amount) {
		if (!isDisruptorProof()) {
			damage(amount, amount, true);
		}
	}

	/**
	 * @see droid.Entity#laserDamage(int)
	 */
	public void laserDamage(int amount) {
		// LaserFeature spares the laser-proof before calling this
		damage(amount, 0, true);
	}

	/**
	 * @see droid.entities.IFlammable#burn(int, int)
	 */
	public void burn(int amount, int extraDamage) {
		burnTick += amount;
		burnDamage = Math.max(burnDamage, extraDamage);
		if (burnEmitter == null && Res.getBurnEmitter() != null) {
			burnEmitter = Res.getBurnEmitter().spawn(GameScreen.getInstance());
			burnEmitter.setOffset(GameScreen.getEffectOffset());
			burnEmitter.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
	}

	private void tickBurn() {
		if (burnTick > 0) {
			burnTick --;
			if (burnTick % FLAMES_BURN_RATE == 0) {
				damage(FLAMES_DAMAGE + burnDamage, FLAMES_ARMOUR_PIERCING, false);
			}
			if (burnTick == 0 && burnEmitter != null) {
				burnEmitter.remove();
				burnEmitter = null;
			}
		} else {
			burnDamage = 0;
		}
	}

	/*
	 * Rabbits and transfer
	 */

	/**
	 * Make this droid friendly with the given hit points (the host's shields, for the ghost of the
	 * host droid)
	 * @param hitPoints
	 */
	public void setRabbit(int hitPoints) {
		this.rabbit = true;
		this.hitPoints = hitPoints;
	}

	/**
	 * Taken over by transfer: stunned for a moment, then on our side
	 * @see droid.ITargetable#setRabbit(boolean)
	 */
	public void setRabbit(boolean rabbit) {
		boolean wasRabbit = this.rabbit;
		this.rabbit = rabbit;
		beingTransferred = false;
		if (rabbit && !wasRabbit && isActive()) {
			stunTick = STUN_DURATION;
			if (stunEmitter == null && Res.getBrainSparksEmitter() != null) {
				stunEmitter = Res.getBrainSparksEmitter().spawn(GameScreen.getInstance());
				stunEmitter.setOffset(GameScreen.getEffectOffset());
				stunEmitter.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
			}
			shootTarget = null;
			target = null;
			initRabbit();
		}
	}

	public boolean isRabbit() {
		return rabbit;
	}

	/**
	 * @return the transfer points it costs to take this droid over: its security, scaled by its
	 * remaining health, at least 1
	 */
	public int getTransferCost() {
		return (int) Math.max(1.0f, 0.5f + (float) (hitPoints * feature.getSecurity()) / feature.getHitPoints());
	}

	/**
	 * @see droid.ITargetable#canTransfer()
	 */
	public boolean canTransfer() {
		return isActive() && !rabbit && !feature.isBoss() && Paradroid.getGameState().getMoney() >= getTransferCost();
	}

	public boolean isBeingTransferred() {
		return beingTransferred;
	}

	public void setBeingTransferred(boolean flag) {
		beingTransferred = flag;
	}

	/**
	 * Show or hide our name over us
	 * @see droid.ITargetable#setShowLabel(boolean)
	 */
	public void setShowLabel(boolean visible) {
		showLabel = visible;
		if (visible && label == null && isActive()) {
			label = new LabelEffect(Res.getTinyFont(), feature.getBlurb() != null ? feature.getBlurb().getNumber() : feature.getName(), Color.WHITE, rabbit ? Res.CYAN : Color.RED, 0, 0);
			label.setOffset(GameScreen.getEffectOffset());
			label.spawn(GameScreen.getInstance());
			doUpdate();
		} else if (!visible && label != null) {
			label.remove();
			label = null;
		}
	}

	/**
	 * @return true while our label is shown
	 */
	public boolean isShowingLabel() {
		return showLabel;
	}

	/*
	 * Accessors
	 */

	/**
	 * @return the droid type
	 */
	public GidrahFeature getFeature() {
		return feature;
	}

	public int getHitPoints() {
		return hitPoints;
	}

	public int getMaxHitPoints() {
		return feature.getHitPoints() * 2;
	}

	public PowerupStats getPowerupStats() {
		return powerupStats;
	}

	public void setPowerupStats(PowerupStats powerupStats) {
		this.powerupStats = powerupStats;
	}

	/**
	 * @return whether this is a boss
	 */
	public boolean isBoss() {
		return feature.isBoss();
	}

	/**
	 * @return what our brain heads for, or null for the player
	 */
	public IEntity getTarget() {
		return target;
	}

	public int getArmour() {
		return feature.getArmour() + getPowerupStats().getExtraArmour();
	}

	public int getDamage() {
		return feature.getWeapon() == null ? 0 : feature.getWeapon().getDamage();
	}

	public int getArmourPiercing() {
		return feature.getWeapon() == null ? 0 : feature.getWeapon().getArmourPiercing();
	}

	public boolean isHarmless() {
		return getDamage() == 0;
	}

	public boolean isDisruptorProof() {
		return getPowerupStats().isDisruptorProof();
	}

	public boolean isLaserProof() {
		return getPowerupStats().isLaserProof();
	}

	public boolean isBouncyBullets() {
		return getPowerupStats().isBouncyBullets();
	}

	public boolean isSlurpyBullets() {
		return getPowerupStats().isSlurpyBullets();
	}

	public int getExtraDamage() {
		return getPowerupStats().getExtraDamage();
	}

	public int getExtraBattery() {
		return getPowerupStats().getExtraBattery();
	}

	public int getExtraRecharge() {
		return getPowerupStats().getExtraRecharge();
	}

	public int getMoveSpeed() {
		return feature.getSpeed() + getPowerupStats().getExtraSpeedAmount();
	}

	public Animation getStillAnimation() {
		return feature.getStillAnimation();
	}

	public Animation getMoveAnimation() {
		return feature.getMoveAnimation();
	}

	/*
	 * Entity
	 */

	public boolean canCollide() {
		return true;
	}

	public void onCollision(Entity other) {
		other.onCollisionWithGidrah(this);
	}

	public boolean canBeTargeted() {
		return true;
	}

	public boolean isSolid() {
		return true;
	}

	public int getHeading() {
		return heading;
	}

	public float getRadius() {
		return feature.getRadius();
	}

	public String toString() {
		return "Gidrah[" + feature.getName() + " at " + getTileX() + ", " + getTileY() + (rabbit ? ", rabbit" : "") + "]";
	}
}
