package droid.entities;

import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import droid.Colored;
import droid.DecalFeature;
import droid.DroidGameState;
import droid.Entity;
import droid.Explosion;
import droid.Facing;
import droid.GameScreen;
import droid.ITargetable;
import droid.Paradroid;
import droid.Res;
import droid.SFX;
import droid.TurretFeature;
import droid.powerups.PowerupFeature;
import droid.weapons.WeaponFeature;

import java.util.ArrayList;

import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadablePoint;

/**
 * A Turret
 */
public class Turret extends Entity implements Colored, ITargetable, IAggressor, IFlammable {
	private static final long serialVersionUID = 1L;
	
	// Extra turn rate per level
	private static final int TURN_RATE_PER_LEVEL = 4;

	// Threshold at which turret will consider it facing close enough to the target to shoot
	private static final int SHOOT_ANGLE_THRESHOLD = FPMath.SIXTEENTH;

	// Maximum range at which a turret will acquire a target
	private static final int MAX_RANGE = 320;

	// How long to stun a turret for
	private static final int STUN_DURATION = 4 * 30;

	private static final TargetFinder TARGET_FINDER = new TargetFinder(10);
	
	// Location of the turret
	private int tileX;
	private int tileY;

	// The direction the turret thinks it is facing
	private int facing;
	
	// Where the turret thinks it is facing in Carmack degrees
	private int angle;
	
	// Wounds taken
	private int wounds;
	
	// Tick timer for flashing the turret
	private int flashTick;

	// Bullets which have exploded on the turret, so we don't apply them twice
	private ArrayList explodingBullets;
	
	// Its decals
	private DecalThing [] decal;

	// The turret type
	private TurretFeature feature;

	// The weapon
	private WeaponFeature.WeaponInstance weapon;
	
	// The boss Gidrah, if applicable
	private Gidrah boss;
	
	// Where the turret is on the boss, if applicable
	private ReadablePoint offset;
	
	// Rabbit-type robots
	private boolean rabbit;
	
	// Sprite showing the transfer cost
	private Sprite transferSprite;
	
	// True if being transferred
	private boolean beingTransferred;
	
	// Sprite for the friendly indicator
	private Sprite friendlySprite;

	// Burn effect
	private transient Emitter burnEmitter;
	/**
	 * Burn and stun emitters are transient; these counters are saved, so a loaded turret keeps
	 * ticking them without an effect until a new one is spawned.
	 */
	private int burnTick;
	private int burnDamage;

	// Tick timer for stun effect
	private transient Emitter stunEmitter;
	private int stunTick;
	
	// Current target
	private ITargetable target;	
	
	/**
	 * Constructor for stand-alone turrets
	 */
	public Turret(TurretFeature feature, int tileX, int tileY) {
		this.feature = feature;
		this.facing = feature.getFacing();
		this.angle = Facing.ANGLE[facing];
		this.tileX = tileX;
		this.tileY = tileY;
		// Type 1: rotatable turret
		if (feature.getType() == 1) {
			// Rotatable turrets pivot about the centre of their 32 by 32 tile.
			setOffset(16, 16);
		}
		setLocation(tileX * 32, tileY * 32);
	}
	
	/**
	 * Constructor for attached-to-Gidrah turrets
	 */
	public Turret(TurretFeature feature, Gidrah boss, ReadablePoint offset) {
		this.feature = feature;
		this.boss = boss;
		this.offset = offset;
		if (feature.getType() == 1) {
			setOffset(16, 16);
		}
	}
	
	/**
	 * @see droid.Entity#doSpawn()
	 */
	protected void doSpawn() {
		// Boss turrets go one layer up, so they draw above the boss.
		setLayer(3 + (boss == null ? 0 : 1));
		setAnimation(feature.getAppearance());
		initDecals(feature.getDecals());
		
		// Create weapon instance
		if (feature.getWeapon() != null) {
			weapon = feature.getWeapon().spawn(this);
		}
	}
	
	private void initDecals(ArrayList decs) {
		// Old decals are removed first, so switching to fire decals or re-initialising doesn't
		// leave their sprites allocated.
		removeDecals();
		if (decs != null) {
			decal = new DecalThing[decs.size()];
			for (int i = 0; i < decs.size(); i ++) {
				DecalFeature df = (DecalFeature) decs.get(i);
				decal[i] = new DecalThing(this, df, boss == null ? 0 : 1);
				decal[i].setDisableColors(rabbit);
				if (rabbit) {
					decal[i].setColors(Res.CYAN);
				}
				// Tick once and set the angle now, so new decals show the current rotation at once
				// instead of a frame later.
				decal[i].tick();
				decal[i].setAngle(getAngle());
			}
		}
		
	}

	/**
	 * @see droid.Entity#doRevive()
	 */
	protected void doRevive() {
		setLayer(3 + (boss == null ? 0 : 1));
		setAnimation(feature.getAppearance());
		initDecals(feature.getDecals());
		if (feature.getType() == 1) {
			// The turret's own sprite and decals are rebuilt on revive, so the stored angle must
			// be reapplied to both.
			setAngle(angle);
			if (decal != null) {
				for (int i = 0; i < decal.length; i ++) {
					decal[i].setAngle(angle);
				}
			}
		}
	}

	/**
	 * Spawn a friendly indicator sprite if we're supposed to
	 */
	private void maybeSpawnFriendlySprite() {
		// Only an active rabbit without an indicator gets one, so repeated calls never allocate a
		// second sprite.
		if (isActive() && friendlySprite == null && isRabbit()) {
			friendlySprite = GameScreen.getInstance().allocateSprite(this);
			friendlySprite.setLayer(7);
			friendlySprite.setAppearance(Res.getFriendlyIndicator());
		}
	}
	
	/**
	 * @see droid.Entity#doRemove()
	 */
	protected void doRemove() {
		removeDecals();
		if (friendlySprite != null) {
			friendlySprite.deallocate();
			friendlySprite = null;
		}
		if (transferSprite != null) {
			transferSprite.deallocate();
			transferSprite = null;
		}
		if (stunEmitter != null) {
			stunEmitter.remove();
			stunEmitter = null;
		}
		if (burnEmitter != null) {
			burnEmitter.remove();
			burnEmitter = null;
		}
	}

	private void removeDecals() {
		if (decal != null) {
			for (int i = 0; i < decal.length; i ++) {
				decal[i].remove();
			}
			decal = null;
		}
	}

	/**
	 * @see droid.Entity#canCollide()
	 */
	public boolean canCollide() {
		return true;
	}

	/**
	 * @see droid.Entity#onCollision(droid.Entity)
	 */
	public void onCollision(Entity entity) {
		entity.onCollisionWithTurret(this);
	}

	/**
	 * @see droid.Entity#onCollisionWithBullet(droid.entities.Bullet)
	 */
	public void onCollisionWithBullet(Bullet bullet) {
		/**
		 * Exploding bullets only damage once
		 */
		if (bullet.isExploding()) {
			// Exploding bullets skip the source checks below, so they can hurt this turret even if
			// it fired them. Each exploding bullet is recorded and applies damage at most once.
			if (explodingBullets != null) {
				if (explodingBullets.contains(bullet)) {
					return;
				}
			} else {
				// The list only grows; bullets already in it are ignored for the rest of the
				// turret's life.
				explodingBullets = new ArrayList(8);
			}
			explodingBullets.add(bullet);
		} else {
			// Not from our own bullets
			if (bullet.getSource() == this) {
				return;
			} else if (bullet.getSource() instanceof Turret) {
				// Not from other turrets on the same boss
				Turret source = (Turret) bullet.getSource();
				// Two stand-alone turrets on the same side both have a null boss, so they never
				// damage each other with bullets.
				if (source.boss == boss && source.rabbit == rabbit) {
					return;
				}
			} else if (bullet.getSource() == boss) {
				// Not from our own boss
				return;
			}
		}

		// Flames neither flash the turret nor ricochet; a flame that does no damage is simply
		// consumed.
		if (!damage(bullet.getDamage(), bullet.getArmourPiercing(), !bullet.isFlames())) {
			if (!bullet.isFlames()) {
				// Bullet ricochets
				SFX.armouredRicochet(Paradroid.calcGain(getMapX(), getMapY()));
				bullet.bounce(this);
			} else {
				bullet.onHit();
			}
		} else {
			// Damage was done
			Emitter e = Res.getGidrahPainEmitter().spawn(GameScreen.getInstance());
			e.setOffset(GameScreen.getEffectOffset());
			e.setLocation(bullet.getMapX(), bullet.getMapY());
			bullet.onHit();
		}
		
		if (bullet.isFlames()) {
			// Every flame hit adds ten more ticks of burning, so repeated hits stack duration.
			burn(10, bullet.getExtraDamage());
		}
	}

	/**
	 * Apply damage to the turret
	 * @return true if any damage got through the armour
	 */
	private boolean damage(int amount, int ap, boolean sfx) {
		// Apply damage
		int armourSave = Math.max(0, feature.getArmour() - ap);
		int damage = Math.max(0, amount - armourSave);
		
		// Damage zero means there's no flash/SFX/damage
		if (damage == 0) {
			return false;
		}
		
		// What gets past the armour is added to wounds. With armour 5, armour piercing 2 and
		// amount 4, the save is 3, and damage and wounds rise by 1.
		wounds += damage;
		if (wounds >= feature.getHitPoints()) {
			// Destructo SFX
			destroy();
		} else {
			// Normal SFX
			if (sfx) {
				// The flash lasts four ticks and is cleared in doTick.
				flashTick = 4;
				setFlash(true);
			}
		}

		return true;
	}

	/**
	 * Destroy this turret
	 */
	private void destroy() {
		DroidGameState gameState = Paradroid.getGameState();
		
		// Rabbits are worth nothing
		// Nor are any turrets during shutdown
		int value = !rabbit && !gameState.isShutdown() ? feature.getPoints() : 0;
		
		Emitter e = Res.getTurretExplosionEmitter().spawn(GameScreen.getInstance());
		e.setOffset(GameScreen.getEffectOffset());
		e.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		remove();
		if (boss == null && value > 0) {
			int mult = gameState.getScoreMultiplier();
			int score = value * mult;
			gameState.addScore(score);
			LabelEffect label = new LabelEffect(Res.getSmallFont(), mult > 1 ? new StringBuffer().append(value).append("x").append(mult).toString() : String.valueOf(value), Color.WHITE, Color.RED, 20, 20);
			label.spawn(GameScreen.getInstance());
			label.setOffset(GameScreen.getEffectOffset());
			label.setLocation(getMapX(), getMapY());
			label.setVelocity(0.0f, 1.0f);
			label.setAcceleration(0.0f, -0.025f);
			gameState.flagKill();
		}
		if (value > 0 || boss != null) {
			PowerupFeature p = PowerupFeature.getPowerup();
			p.spawn(getMapX(), getMapY(), GameScreen.getInstance());
		}
	}

	/**
	 * Find a potential target
	 * @return the target, or null if none is in range
	 */
	private ITargetable acquireTarget() {
		ArrayList targets = TARGET_FINDER.getTargets(getMapX(), getMapY(), MAX_RANGE);
		int n = targets.size();
		
		if (isRabbit()) {
			for (int i = 0; i < n; i ++) {
				ITargetable newTarget = (ITargetable) targets.get(i); 
				
				// We can't target rabbits
				if (newTarget.isRabbit()) {
					continue;
				}
				
				// Don't target anything being transferred
				if (newTarget.isBeingTransferred()) {
					continue;
				}
				
				// We can't target anything we can't hurt
				int targetArmour = Math.max(0, newTarget.getArmour() - getArmourPiercing());
				if (targetArmour >= getDamage() || newTarget.isHarmless()) {
					continue;
				}
				
				// We can't target anything out of range
				if (getDistanceTo(newTarget.getMapX(), newTarget.getMapY()) > MAX_RANGE) {
					continue;
				}
				
				// We can only target things we can see
				if (!canSee(newTarget, true)) {
					continue;
				}
				
				// A rabbit takes the first target, in finder order, that passes every check.
				return newTarget;
			}
		} else {
			
			DroidGameState gameState = Paradroid.getGameState();

			// Non-rabbit turrets always target the player, except while the player is still in the
			// default Gidrah.
			if (gameState.getHost() == Res.getDefaultGidrah()) {
				// Explicitly don't target the default Gidrah if we're still in it
				return null;
			} else {
				return gameState.getPlayer();
			}
		}

		return null;
	}

	/** 
	 * @see droid.Entity#doTick()
	 */
	protected void doTick() {
		// If our boss is dead, immediately vanish
		if (boss != null) {
			if (!boss.isActive()) {
				// Destroying through destroy() rather than remove() keeps the explosion and the
				// powerup drop for boss turrets.
				destroy();
				return;
			}
		}
		
		// Tick stun effect
		if (stunTick > 0) {
			--stunTick;
			if (stunTick == 0) {
				if (stunEmitter != null) {
					stunEmitter.remove();
					stunEmitter = null;
				}
			}
		}
		
		if (feature.getColored() != null) {
			if (boss == null && !rabbit) {
				// For stand-alone turrets simply update the colors
				GameScreen.getInstance().updateColors(this, feature.getColored());
			}
		}
		
		if (decal != null) {
			for (int i = 0; i < decal.length; i ++) {
				decal[i].tick();
			}
		}
		
		tickBurn();

		// Inactive turrets don't do anything
		if (!isActive()) { 
			return;
		}

		// The game state, for shutdown information
		DroidGameState gameState = Paradroid.getGameState();

		// Nothing happens during shutdown or a stun, and stand-alone turrets don't act while the Gidrahs are frozen
		if (!gameState.isShutdown() && stunTick == 0 && (boss != null || !gameState.areGidrahsFrozen())) {
			// Under normal circumstances turrets are fully simulated
			// Tick the weapons
			if (weapon != null) {
				weapon.tick();
			}

			// Acquire target
			target = acquireTarget();
			if (target != null) {

				boolean canSeeTarget = canSee(target);
				
				// Find the direction the target is
				int x = target.getMapX() + target.getCentreX() - getMapX() - getCentreX();
				int y = target.getMapY() + target.getCentreY() - getMapY() - getCentreY();
				
				double theta = Math.atan2(y, x);
				// Normalise to 0..2π before converting, so the angle matches the unsigned range
				// that angle and moveToAngle use.
				if (theta < 0) {
					theta += 2 * Math.PI;
				}
				int angleToTarget = FPMath.fpYaklyDegrees(theta);

				// If it's a rotating type turret, turn towards the target
				if (feature.getType() == 1 && canSeeTarget) {
					// Turn towards
					int turnRate = (boss == null) ? feature.getTurnRate() + TURN_RATE_PER_LEVEL * gameState.getLevel() : feature.getTurnRate() * TURN_RATE_PER_LEVEL;
					angle = Util.moveToAngle(angle, angleToTarget, turnRate);
					setAngle(angle);
					if (decal != null) {
						for (int i = 0; i < decal.length; i ++) {
							decal[i].adjustAngle(angle);
						}
					}
				}
				
				// Shoot if we should
				if (weapon != null && canSeeTarget && (feature.getType() == 2 || Util.getAngleDifference(angle, angleToTarget) < SHOOT_ANGLE_THRESHOLD)) {
					shoot();
				}
			}
		}

		// Tick the flash effect
		if (flashTick > 0) {
			flashTick --;
			if (flashTick == 0) {
				setFlash(false);
			}
		}
		
		// Manage the sprite used for identifying turrets with security+ overrides
		if (Paradroid.getGameState().getPlayer().isTransferModeActive()) {

			// Only stand-alone, non-rabbit turrets worth points show a security watermark,
			// matching canTransfer.
			if (!isRabbit() && boss == null && feature.getPoints() > 0) {

				if (transferSprite == null) {
					transferSprite = GameScreen.getInstance().allocateSprite(this);
					transferSprite.setLayer(7);
				}
				
				// Determine which transfer watermark to use
				int clearance = getTransferCost();
				// The invalid watermark shows when the cost is more than the money held.
				if (clearance > Paradroid.getGameState().getMoney()) {
					transferSprite.setImage(Res.getInvalidSecurityImage(clearance));
				} else {
					transferSprite.setImage(Res.getValidSecurityImage(clearance));
				}
			}			
		} else {
			if (transferSprite != null) {
				transferSprite.deallocate();
				transferSprite = null;
			}
		}
	}
	
	public boolean isRabbit() {
		return rabbit;
	}
	
	public int getTransferCost() {
		if (!isRabbit() && boss == null) {
			// Rounds the remaining-health share of security to the nearest whole, with a minimum
			// of 1. At 7 of 10 hit points and security 4, 28 / 10 + 0.5 = 3.3, so the cost is 3.
			return (int) Math.max(1.0f, 0.5f + (float) (getHitPoints() * feature.getSecurity()) / getMaxHitPoints());
		} else {
			return 0;
		}
		
	}
	
	private int getHitPoints() {
		return feature.getHitPoints() - wounds;
	}
	
	private int getMaxHitPoints() {
		return feature.getHitPoints();
	}
	
	/**
	 * @see droid.Entity#calculateScreenPosition()
	 */
	protected void calculateScreenPosition() {
		if (boss != null) {
			// Boss turrets follow the boss every frame, at a fixed offset from it, before the
			// screen position is worked out.
			setLocation(boss.getMapX() + offset.getX(), boss.getMapY() + offset.getY());
		}
		super.calculateScreenPosition();
	}

	/**
	 * @see droid.Entity#doUpdate()
	 */
	protected void doUpdate() {
		if (decal != null) {
			for (int i = 0; i < decal.length; i ++) {
				decal[i].update();
			}
		}
		if (transferSprite != null) {
			transferSprite.setLocation(getScreenX(), getScreenY() + getCentreY(), 0.0f);
		}
		if (friendlySprite != null) {
			friendlySprite.setLocation(getScreenX(), getScreenY(), 0.0f);
		}
		if (burnEmitter != null) {
			burnEmitter.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
	}

	/**
	 * Fire the weapon
	 */
	private void shoot() {
		// Get target
		int tx = 0;
		int ty = 0;
		switch (feature.getType()) {
			case 0:
				// Fixed: fire in the facing direction
				tx = getMapX() + getCentreX() + Facing.DX[facing] * 120;
				ty = getMapY() + getCentreY() + Facing.DY[facing] * 120;
				break;
			case 1:
				// Rotatable: fire along the current angle
				tx = getMapX() + getCentreX() + (int) (120.0 * Math.cos(Math.PI * angle / 32768.0));
				ty = getMapY() + getCentreY() + (int) (120.0 * Math.sin(Math.PI * angle / 32768.0));
				break;
			case 2:
				// Tracking: fire straight at the target
				tx = target.getMapX() + target.getCentreX();
				ty = target.getMapY() + target.getCentreY();
				double theta = Math.atan2(ty - getMapY() - getCentreY(), tx - getMapX() - getCentreX());
				if (theta < 0) {
					theta += 2 * Math.PI;
				}
				int sx = getMapX() + getCentreX() + (int) (Math.cos(theta) * getRadius());
				int sy = getMapY() + getCentreY() + (int) (Math.sin(theta) * getRadius());
				// When the spawn point on the turret's radius lands on the target's centre, the
				// target is inside the turret, and firing is skipped.
				if (sx == tx && sy == ty) {
					// Bullet spawned on target; do not fire
					return;
				}
				break;
			default:
				assert false; 
		}
		
		if (weapon.fire(tx, ty)) {
			setAnimation(feature.getFireAnimation());
			// A successful shot swaps in the fire animation and fire decals in place of the normal
			// ones.
			initDecals(feature.getFireDecals());
		}		
	}

	/**
	 * @see droid.Entity#getRadius()
	 */
	public float getRadius() {
		return feature.getRadius();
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
	 * @see droid.Entity#isSolid()
	 */
	public boolean isSolid() {
		// Boss turrets are not solid; only stand-alone ones block.
		if (boss == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see droid.ITargetable#canBeTargeted()
	 */
	public boolean canBeTargeted() {
		return true;
	}

	/**
	 * @see droid.Entity#explosionDamage(droid.Explosion)
	 */
	public void explosionDamage(Explosion source) {
		// Explosions always pierce 8 points of armour.
		damage(source.getDamage(), Explosion.ARMOUR_PIERCING, true);
	}

	/**
	 * @see droid.Entity#disruptorDamage(int)
	 */
	public void disruptorDamage(int amount) {
		// Disruptor armour piercing equals its damage, so it gets through whenever twice the
		// amount exceeds the armour.
		damage(amount, amount, true);
	}

	/**
	 * @see droid.Entity#laserDamage(int)
	 */
	public void laserDamage(int amount) {
		damage(amount, 0, true);
	}

	/**
	 * @see droid.Entity#getHeading()
	 */
	public int getHeading() {
		// A turret has no heading.
		return -1;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuffer().append("Turret[").append(boss == null ? new StringBuffer().append("(").append(tileX).append(", ").append(tileY).append(")").toString() : "boss").append("]").toString();
	}

	/**
	 * @see droid.ITargetable#canTransfer()
	 */
	public boolean canTransfer() {
		if (!canCollide()) {
			return false;
		}

		// Attached turrets can't be transferred
		return boss == null && !isRabbit()
			&& feature.getPoints() > 0
			&& Paradroid.getGameState().getMoney() >= getTransferCost();
	}

	/**
	 * @see droid.ITargetable#setBeingTransferred(boolean)
	 */
	public void setBeingTransferred(boolean flag) {
		beingTransferred = flag;
	}

	/**
	 * @see droid.ITargetable#setShowLabel(boolean)
	 */
	public void setShowLabel(boolean visible) {
	}

	/**
	 * @see droid.ITargetable#setRabbit(boolean)
	 */
	public void setRabbit(boolean rabbit) {
		this.rabbit = rabbit;
		if (rabbit) {
			// In any case there needs to be a pause
			stunTick = STUN_DURATION;
			if (stunEmitter == null) {
				stunEmitter = Res.getBrainSparksEmitter().spawn(GameScreen.getInstance());
				stunEmitter.setOffset(GameScreen.getEffectOffset());
				stunEmitter.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
			}
			maybeSpawnFriendlySprite();
			if (decal != null) {
				for (int i = 0; i < decal.length; i ++) {
					decal[i].setDisableColors(true);
					decal[i].setColors(Res.CYAN);
				}
			}
			setColors(Res.CYAN);
		}
		// Any change of rabbit state ends a transfer in progress.
		beingTransferred = false;
	}

	/**
	 * @see droid.ITargetable#isBeingTransferred()
	 */
	public boolean isBeingTransferred() {
		return beingTransferred;
	}

	/**
	 * @see droid.ITargetable#getArmour()
	 */
	public int getArmour() {
		return feature.getArmour();
	}

	/**
	 * @see droid.entities.IAggressor#getArmourPiercing()
	 */
	public int getArmourPiercing() {
		if (weapon != null) {
			return weapon.getFeature().getArmourPiercing();
		} else {
			return 0;
		}
	}

	/**
	 * @see droid.entities.IAggressor#getDamage()
	 */
	public int getDamage() {
		if (weapon != null) {
			return weapon.getFeature().getDamage();
		} else {
			return 0;
		}
	}

	/**
	 * @see droid.ITargetable#isHarmless()
	 */
	public boolean isHarmless() {
		if (getDamage() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see droid.entities.IFlammable#burn(int, int)
	 */
	public void burn(int amount, int extraDamage) {
		burnTick += amount;
		burnDamage = Math.max(burnDamage, extraDamage);
		if (burnEmitter == null) {
			burnEmitter = Res.getBurnEmitter().spawn(GameScreen.getInstance());
			burnEmitter.setOffset(GameScreen.getEffectOffset());
			burnEmitter.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
	}
	
	private void tickBurn() {
		if (burnTick > 0) {
			--burnTick;
			// Damage lands whenever the countdown reaches a multiple of 10. One flame hit adds 10
			// ticks, so it deals exactly one burn hit, on the tick the count reaches 0.
			if (burnTick % FLAMES_BURN_RATE == 0) {
				// Damage is 1 + imposed extra damage
				damage(FLAMES_DAMAGE + burnDamage, FLAMES_ARMOUR_PIERCING, false);
			}
			if (burnTick == 0) {
				if (burnEmitter != null) {
					burnEmitter.remove();
					burnEmitter = null;
				}
			}
		} else {
			// Extra burn damage is kept as a maximum while burning and is cleared only on a tick
			// that starts with no burn left.
			burnDamage = 0;
		}
	}

	/**
	 * @see droid.ITargetable#isDisruptorProof()
	 */
	public boolean isDisruptorProof() {
		return false;
	}

}
