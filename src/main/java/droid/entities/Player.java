package droid.entities;

import com.shavenpuppy.jglib.sound.SoundEffect;
import com.shavenpuppy.jglib.sprites.Animation;

import droid.ActionListener;
import droid.Action;
import droid.Crosshair;
import droid.DroidGameState;
import droid.Entity;
import droid.Explosion;
import droid.GameMap;
import droid.GameScreen;
import droid.GidrahFeature;
import droid.Heading;
import droid.ITargetable;
import droid.Paradroid;
import droid.PowerupStats;
import droid.Res;
import droid.SFX;
import droid.TransferEffect;
import droid.tiles.Exit;
import droid.tiles.Mine;
import droid.tiles.Teleport;
import droid.weapons.WeaponFeature;

import java.util.ArrayList;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.Rectangle;

/**
 * The user's droid. It carries the host droid's weapon, owns the HUD and the crosshairs, and takes
 * over other droids and turrets by transfer.
 */
public class Player extends PixelBasedEntity implements ITargetable, IAggressor, IFlammable, ActionListener {

	private static final long serialVersionUID = 1L;

	/** Move speed is given in pixels per this many ticks (the brains' unit) */
	private static final int MOVE_TIMER = 32;

	/** Sprite layer */
	private static final int LAYER = 4;

	/** Ticks of flashing when hit */
	private static final int FLASH_DURATION = 4;

	/** Ticks a transfer takes */
	private static final int TRANSFER_DURATION = 60;

	/** The camera closes this fraction (1/n) of the distance to the droid each tick */
	private static final int ZOOM_DIVISOR = 4;

	/** The editor's test-map start area, in tiles; null for a normal game */
	private static Rectangle spawnPoint;

	/*
	 * Controls, as read for this tick
	 */
	private transient int controlX, controlY;
	private transient boolean controlFire, controlTransfer;

	/** The host droid type the weapon and animations belong to */
	private GidrahFeature host;

	/** The weapon */
	private WeaponFeature.WeaponInstance weapon;

	/** The HUD */
	private HUD hud;

	/** The aiming crosshair, or the transfer crosshair in transfer mode */
	private Crosshair crosshair;

	/** Transfer mode */
	private boolean transferMode;

	/** The target being transferred into, and the progress */
	private ITargetable transferTarget;
	private int transferTick;
	private transient TransferEffect transferEffect;
	private transient SoundEffect transferSound;

	/** Camera focus in map pixels */
	private int zoomX, zoomY;

	/** Move remainder, in 1/MOVE_TIMER pixels */
	private int moveRemainder;

	/** 8-way heading of the last move, or -1 when still */
	private int heading = -1;

	/** Whether the crosshair has our label up */
	private boolean showLabel;

	/** Flash timer */
	private int flashTick;

	/** Burning */
	private int burnTick;
	private int burnDamage;
	private transient Emitter burnEmitter;

	/** Exploding bullets already taken, so each hurts once */
	private ArrayList explodingBullets;

	/** The tile we arrived on by teleport; its teleport is ignored until we step off */
	private int teleportX = -1, teleportY = -1;

	/** Whether we have gone through an open exit */
	private boolean exited;

	/**
	 * Constructor for Player
	 */
	public Player() {
	}

	/**
	 * Set the editor's test-map start area
	 * @param area the area, in map tiles; null for the map's own start
	 */
	public static void setSpawnPoint(Rectangle area) {
		spawnPoint = area;
	}

	/**
	 * @return the editor's test-map start area, in map tiles, or null
	 */
	public static Rectangle getSpawnPoint() {
		return spawnPoint;
	}

	/*
	 * Controls
	 */

	/**
	 * Read the controls: cursor keys or W/A/S/D move, the left mouse button fires, the right mouse
	 * button held is transfer mode. Aiming is the crosshair, which follows the mouse.
	 */
	private void readControls() {
		int dx = 0, dy = 0;
		if (Keyboard.isKeyDown(Keyboard.KEY_LEFT) || Keyboard.isKeyDown(Keyboard.KEY_A)) {
			dx --;
		}
		if (Keyboard.isKeyDown(Keyboard.KEY_RIGHT) || Keyboard.isKeyDown(Keyboard.KEY_D)) {
			dx ++;
		}
		if (Keyboard.isKeyDown(Keyboard.KEY_UP) || Keyboard.isKeyDown(Keyboard.KEY_W)) {
			dy ++;
		}
		if (Keyboard.isKeyDown(Keyboard.KEY_DOWN) || Keyboard.isKeyDown(Keyboard.KEY_S)) {
			dy --;
		}
		controlX = dx;
		controlY = dy;
		controlFire = Mouse.isButtonDown(0);
		controlTransfer = Mouse.isButtonDown(1);
	}

	/*
	 * Lifecycle
	 */

	/**
	 * @see droid.Entity#doSpawn()
	 */
	protected void doSpawn() {
		setLayer(LAYER);
		setHost(Paradroid.getGameState().getHost());
		hud = new HUD(this);
		hud.spawn();
		snapCamera();
	}

	/**
	 * @see droid.Entity#doRevive()
	 */
	protected void doRevive() {
		setLayer(LAYER);
		setAnimation(getStillAnimation());
	}

	/**
	 * @see droid.Entity#doRemove()
	 */
	protected void doRemove() {
		cancelTransfer();
		if (crosshair != null) {
			crosshair.remove();
			crosshair = null;
		}
		if (hud != null) {
			hud.remove();
			hud = null;
		}
		if (weapon != null) {
			weapon.remove();
			weapon = null;
		}
		if (burnEmitter != null) {
			burnEmitter.remove();
			burnEmitter = null;
		}
	}

	/**
	 * Take on a host droid type: its weapon and animations
	 */
	private void setHost(GidrahFeature newHost) {
		host = newHost;
		if (host != null) {
			setSize(host.getWidth(), host.getHeight());
		}
		if (weapon != null) {
			weapon.remove();
			weapon = null;
		}
		if (host != null && host.getWeapon() != null) {
			weapon = host.getWeapon().spawn(this);
		}
		setAnimation(getStillAnimation());
	}

	/**
	 * @see droid.Entity#doTick()
	 */
	protected void doTick() {
		DroidGameState gameState = Paradroid.getGameState();
		if (gameState.getHost() != host) {
			setHost(gameState.getHost());
		}

		readControls();

		// Transfer mode swaps the crosshair
		setTransferMode(controlTransfer);
		if (crosshair == null) {
			crosshair = transferMode ? Res.getTransferCrosshair().spawn() : Res.getDefaultCrosshair().spawn();
		}
		crosshair.tick();

		doMovement();
		if (!isActive()) {
			// Killed by a mine, or gone through an exit
			return;
		}

		if (weapon != null) {
			weapon.tick();
		}

		if (transferMode) {
			tickTransfer();
		} else if (controlFire && weapon != null && (crosshair.getTx() != getMapX() + getCentreX() || crosshair.getTy() != getMapY() + getCentreY())) {
			// Not with the crosshair dead on our centre: there is no direction to fire in
			weapon.fire(crosshair.getTx(), crosshair.getTy());
		}

		if (flashTick > 0) {
			flashTick --;
			if (flashTick == 0) {
				setFlash(false);
			}
		}
		tickBurn();
		if (!isActive()) {
			return;
		}

		hud.tick();
		tickCamera();
	}

	/**
	 * @see droid.Entity#doUpdate()
	 */
	protected void doUpdate() {
		if (crosshair != null) {
			crosshair.update();
		}
		if (hud != null) {
			hud.update();
		}
		if (transferEffect != null && transferTarget != null) {
			transferEffect.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY(), transferTarget.getMapX() + transferTarget.getCentreX(), transferTarget.getMapY() + transferTarget.getCentreY(), (float) transferTick / TRANSFER_DURATION);
		}
		if (burnEmitter != null) {
			burnEmitter.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
	}

	/**
	 * Move by the controls at our speed
	 */
	private void doMovement() {
		if (controlX == 0 && controlY == 0) {
			moveRemainder = 0;
			heading = -1;
			if (getAnimation() != getStillAnimation()) {
				setAnimation(getStillAnimation());
			}
			return;
		}
		moveRemainder += getMoveSpeed();
		int pixels = moveRemainder / MOVE_TIMER;
		moveRemainder %= MOVE_TIMER;
		heading = Heading.calcHeading(controlX, controlY, heading);
		if (getAnimation() != getMoveAnimation()) {
			setAnimation(getMoveAnimation());
		}
		if (pixels > 0) {
			move(controlX * pixels, controlY * pixels);
			doMove();
		}
		if (teleportX != getTileX() || teleportY != getTileY()) {
			teleportX = -1;
			teleportY = -1;
		}
	}

	/*
	 * Camera
	 */

	/**
	 * Put the camera straight on us
	 */
	private void snapCamera() {
		zoomX = getMapX();
		zoomY = getMapY();
		setOffsets();
	}

	/**
	 * Move the camera towards us
	 */
	private void tickCamera() {
		int dx = getMapX() - zoomX;
		int dy = getMapY() - zoomY;
		zoomX += dx / ZOOM_DIVISOR == 0 ? dx : dx / ZOOM_DIVISOR;
		zoomY += dy / ZOOM_DIVISOR == 0 ? dy : dy / ZOOM_DIVISOR;
		setOffsets();
	}

	/**
	 * Entities are drawn at map + entity offset + 144, effects at map + effect offset, and the map
	 * from the camera focus - 144; these offsets put them all in the same place.
	 */
	private void setOffsets() {
		GameScreen.getEntityOffset().setLocation(-zoomX, -zoomY);
		GameScreen.getEffectOffset().setLocation(SCREEN_OFFSET - zoomX, SCREEN_OFFSET - zoomY);
	}

	/**
	 * @return the camera focus x, in map pixels
	 */
	public int getZoomCurrentX() {
		return zoomX;
	}

	/**
	 * @return the camera focus y, in map pixels
	 */
	public int getZoomCurrentY() {
		return zoomY;
	}

	/*
	 * Transfer
	 */

	/**
	 * Enter or leave transfer mode, swapping the crosshair
	 */
	private void setTransferMode(boolean newMode) {
		if (transferMode == newMode) {
			return;
		}
		transferMode = newMode;
		if (crosshair != null) {
			crosshair.remove();
			crosshair = null;
		}
		if (transferMode) {
			Game.allocateSound(Res.getTransferModeSound());
		} else {
			cancelTransfer();
		}
	}

	/**
	 * @return true while transfer mode is held
	 */
	public boolean isTransferModeActive() {
		return transferMode;
	}

	/**
	 * Run the transfer into whatever transferable target the crosshair is on
	 */
	private void tickTransfer() {
		ITargetable target = crosshair.getTarget();
		if (target == this) {
			target = null;
		}
		if (transferTarget != null) {
			if (target != transferTarget || !transferTarget.isActive()) {
				cancelTransfer();
			}
		}
		if (transferTarget == null) {
			if (target == null || !crosshair.isOnTarget() || !target.canTransfer()) {
				return;
			}
			transferTarget = target;
			transferTarget.setBeingTransferred(true);
			transferTick = 0;
			transferEffect = new TransferEffect();
			transferEffect.setOffset(GameScreen.getEffectOffset());
			transferEffect.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY(), target.getMapX() + target.getCentreX(), target.getMapY() + target.getCentreY(), 0.0f);
			transferEffect.spawn(GameScreen.getInstance());
			transferSound = Game.allocateSound(Res.getTransferringSound(), 1f, 1f, this);
		}
		transferTick ++;
		if (transferTick >= TRANSFER_DURATION) {
			completeTransfer();
		}
	}

	/**
	 * Stop a transfer under way
	 */
	private void cancelTransfer() {
		if (transferTarget != null) {
			transferTarget.setBeingTransferred(false);
			transferTarget = null;
		}
		endTransferEffect();
	}

	private void endTransferEffect() {
		if (transferEffect != null) {
			transferEffect.finish();
			transferEffect = null;
		}
		if (transferSound != null) {
			transferSound.stop(this);
			transferSound = null;
		}
		transferTick = 0;
	}

	/**
	 * The target is ours: it becomes a friendly rabbit
	 */
	private void completeTransfer() {
		ITargetable target = transferTarget;
		transferTarget = null;
		endTransferEffect();
		DroidGameState gameState = Paradroid.getGameState();
		gameState.addMoney(-getTransferCost(target));
		target.setRabbit(true);
		target.setBeingTransferred(false);
		if (target instanceof Gidrah) {
			gameState.addRabbit((Gidrah) target);
		} else if (target instanceof Turret) {
			SFX.captureTurret();
		}
		SFX.transferComplete();
		EmitterFeature ef = Res.getTransferredEmitter();
		if (ef != null) {
			Emitter e = ef.spawn(GameScreen.getInstance());
			e.setOffset(GameScreen.getEffectOffset());
			e.setLocation(target.getMapX() + target.getCentreX(), target.getMapY() + target.getCentreY());
		}
	}

	/**
	 * @return the transfer points a target costs
	 */
	private static int getTransferCost(ITargetable target) {
		if (target instanceof Turret) {
			return ((Turret) target).getTransferCost();
		} else if (target instanceof Gidrah) {
			return ((Gidrah) target).getTransferCost();
		}
		return 0;
	}

	/**
	 * @see droid.ITargetable#canTransfer()
	 */
	public boolean canTransfer() {
		return false;
	}

	/**
	 * @see droid.ITargetable#isBeingTransferred()
	 */
	public boolean isBeingTransferred() {
		return false;
	}

	/**
	 * @see droid.ITargetable#setBeingTransferred(boolean)
	 */
	public void setBeingTransferred(boolean flag) {
	}

	/**
	 * The player is always on the rabbits' side.
	 * @see droid.ITargetable#isRabbit()
	 */
	public boolean isRabbit() {
		return true;
	}

	/**
	 * @see droid.ITargetable#setRabbit(boolean)
	 */
	public void setRabbit(boolean rabbit) {
	}

	/*
	 * Weapons
	 */

	/**
	 * @return the host's weapon, or null
	 */
	public WeaponFeature.WeaponInstance getWeapon() {
		return weapon;
	}

	/**
	 * @return true while on a rampage; nothing starts one, so always false
	 */
	public boolean isPsychotic() {
		return false;
	}

	/**
	 * @param target
	 * @return true if our weapon gets through the target's armour
	 */
	public boolean canDamage(ITargetable target) {
		if (target == this) {
			return true;
		}
		if (weapon == null) {
			return false;
		}
		WeaponFeature wf = weapon.getFeature();
		if (wf.isDisruptor() && target.isDisruptorProof()) {
			return false;
		}
		if (wf.isLaser() && target instanceof Entity && ((Entity) target).isLaserProof()) {
			return false;
		}
		return Math.max(0, target.getArmour() - getArmourPiercing()) < getDamage();
	}

	/**
	 * @see droid.entities.IAggressor#getDamage()
	 */
	public int getDamage() {
		return weapon == null ? 0 : weapon.getFeature().getDamage() + getExtraDamage();
	}

	/**
	 * @see droid.entities.IAggressor#getArmourPiercing()
	 */
	public int getArmourPiercing() {
		return weapon == null ? 0 : weapon.getFeature().getArmourPiercing();
	}

	/**
	 * @see droid.ITargetable#isHarmless()
	 */
	public boolean isHarmless() {
		return getDamage() == 0;
	}

	/*
	 * Powerups
	 */

	private PowerupStats getStats() {
		return Paradroid.getGameState().getPowerupStats();
	}

	public boolean isBouncyBullets() {
		return getStats().isBouncyBullets();
	}

	public boolean isSlurpyBullets() {
		return getStats().isSlurpyBullets();
	}

	public int getExtraDamage() {
		return getStats().getExtraDamage();
	}

	public int getExtraBattery() {
		return getStats().getExtraBattery();
	}

	public int getExtraRecharge() {
		return getStats().getExtraRecharge();
	}

	public boolean isLaserProof() {
		return getStats().isLaserProof();
	}

	/**
	 * @see droid.ITargetable#isDisruptorProof()
	 */
	public boolean isDisruptorProof() {
		return getStats().isDisruptorProof();
	}

	/**
	 * @see droid.ITargetable#getArmour()
	 */
	public int getArmour() {
		return (host == null ? 0 : host.getArmour()) + getStats().getExtraArmour();
	}

	/*
	 * Damage
	 */

	/**
	 * Take damage through our armour
	 * @return true if any got through
	 */
	private boolean damage(int amount, int ap) {
		int damage = Math.max(0, amount - Math.max(0, getArmour() - ap));
		if (damage == 0) {
			return false;
		}
		DroidGameState gameState = Paradroid.getGameState();
		int shields = gameState.getShields();
		if (shields == 0) {
			// Nothing left to soak it up: the host is destroyed
			gameState.onPlayerKilled();
			return true;
		}
		gameState.addShields(-Math.min(shields, damage));
		SFX.playerDamaged();
		EmitterFeature ef = Res.getPainEmitter();
		if (ef != null) {
			Emitter e = ef.spawn(GameScreen.getInstance());
			e.setOffset(GameScreen.getEffectOffset());
			e.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
		flashTick = FLASH_DURATION;
		setFlash(true);
		return true;
	}

	/**
	 * @see droid.Entity#onCollisionWithBullet(droid.entities.Bullet)
	 */
	public void onCollisionWithBullet(Bullet bullet) {
		if (!bullet.isDangerousToPlayer()) {
			return;
		}
		if (bullet.isExploding()) {
			if (explodingBullets == null) {
				explodingBullets = new ArrayList(8);
			} else if (explodingBullets.contains(bullet)) {
				return;
			}
			explodingBullets.add(bullet);
		} else if (bullet.getSource() != this && bullet.getSource() instanceof ITargetable && ((ITargetable) bullet.getSource()).isRabbit()) {
			// Friendly fire passes through
			return;
		}
		if (!damage(bullet.getDamage(), bullet.getArmourPiercing())) {
			if (!bullet.isFlames()) {
				SFX.armouredRicochet(Paradroid.calcGain(getMapX(), getMapY()));
				bullet.bounce(this);
			} else {
				bullet.onHit();
			}
		} else {
			bullet.onHit();
		}
		if (bullet.isFlames()) {
			burn(10, bullet.getExtraDamage());
		}
	}

	/**
	 * @see droid.Entity#explosionDamage(droid.Explosion)
	 */
	public void explosionDamage(Explosion explosion) {
		damage(explosion.getDamage(), Explosion.ARMOUR_PIERCING);
	}

	/**
	 * @see droid.Entity#disruptorDamage(int)
	 */
	public void disruptorDamage(int amount) {
		if (!isDisruptorProof()) {
			damage(amount, amount);
		}
	}

	/**
	 * @see droid.Entity#laserDamage(int)
	 */
	public void laserDamage(int amount) {
		damage(amount, 0);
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
				damage(FLAMES_DAMAGE + burnDamage, FLAMES_ARMOUR_PIERCING);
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
	 * Tiles
	 */

	/**
	 * A mine blows up under us and is gone
	 * @see droid.Entity#onSteppedOnMine(droid.tiles.Mine)
	 */
	public void onSteppedOnMine(Mine mine) {
		eraseCurrentItem(mine);
		EmitterFeature ef = Res.getTurretExplosionEmitter();
		if (ef != null) {
			Emitter e = ef.spawn(GameScreen.getInstance());
			e.setOffset(GameScreen.getEffectOffset());
			e.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
		GameScreen.shake(10);
		damage(Mine.DAMAGE, Explosion.ARMOUR_PIERCING);
	}

	/**
	 * @see droid.Entity#canStepOnTeleport(droid.tiles.Teleport)
	 */
	public boolean canStepOnTeleport(Teleport teleport) {
		return true;
	}

	/**
	 * Go through the teleport to its destination
	 * @see droid.Entity#onSteppedOnTeleport(droid.tiles.Teleport)
	 */
	public void onSteppedOnTeleport(Teleport teleport) {
		if (getTileX() == teleportX && getTileY() == teleportY) {
			// We just arrived here
			return;
		}
		Action action = getMap().getAction(getTileX(), getTileY());
		if (action != null) {
			action.doAction(this);
		}
	}

	/**
	 * @see droid.ActionListener#teleport(org.lwjgl.util.ReadablePoint, int)
	 */
	public void teleport(ReadablePoint dest, int direction) {
		int oldTileX = getTileX();
		int oldTileY = getTileY();
		EmitterFeature ef = Res.getBeamoutEmitter();
		if (ef != null) {
			Emitter e = ef.spawn(GameScreen.getInstance());
			e.setOffset(GameScreen.getEffectOffset());
			e.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		}
		SFX.beamOut();
		cancelTransfer();
		stepOffTiles(oldTileX, oldTileY);
		// Centre us on the destination tile
		setLocation(dest.getX() * 32 + 16 - getCentreX(), dest.getY() * 32 + 16 - getCentreY());
		teleportX = dest.getX();
		teleportY = dest.getY();
		snapCamera();
		SFX.beamIn();
	}

	/**
	 * @see droid.ActionListener#getMap()
	 */
	public GameMap getMap() {
		return Paradroid.getGameState().getMap();
	}

	/**
	 * An open exit ends the level
	 * @see droid.Entity#onSteppedOnExit(droid.tiles.Exit)
	 */
	public void onSteppedOnExit(Exit exit) {
		DroidGameState gameState = Paradroid.getGameState();
		if (exited || !(exit == Res.getOpenExit() || gameState.isShutdown())) {
			return;
		}
		exited = true;
		SFX.exitLevel();
		gameState.onExitLevel();
	}

	/*
	 * Entity
	 */

	/**
	 * @see droid.Entity#canCollide()
	 */
	public boolean canCollide() {
		return true;
	}

	/**
	 * @see droid.Entity#onCollision(droid.Entity)
	 */
	public void onCollision(Entity other) {
		other.onCollisionWithPlayer(this);
	}

	/**
	 * @see droid.Entity#canBeTargeted()
	 */
	public boolean canBeTargeted() {
		return true;
	}

	/**
	 * @see droid.Entity#isSolid()
	 */
	public boolean isSolid() {
		return true;
	}

	/**
	 * @see droid.IEntity#getHeading()
	 */
	public int getHeading() {
		return heading;
	}

	/**
	 * @see droid.Entity#getRadius()
	 */
	public float getRadius() {
		return host == null ? 0 : host.getRadius();
	}

	/**
	 * @see droid.entities.PixelBasedEntity#getMoveSpeed()
	 */
	public int getMoveSpeed() {
		return (host == null ? 0 : host.getSpeed()) + getStats().getExtraSpeedAmount();
	}

	/**
	 * @see droid.entities.PixelBasedEntity#getStillAnimation()
	 */
	public Animation getStillAnimation() {
		return host == null ? null : host.getPlayerStillAnimation();
	}

	/**
	 * @see droid.entities.PixelBasedEntity#getMoveAnimation()
	 */
	public Animation getMoveAnimation() {
		return host == null ? null : host.getPlayerMoveAnimation();
	}

	/**
	 * @see droid.ITargetable#setShowLabel(boolean)
	 */
	public void setShowLabel(boolean visible) {
		showLabel = visible;
	}

	/**
	 * @return true while the crosshair is on us
	 */
	public boolean isShowingLabel() {
		return showLabel;
	}

	public String toString() {
		return "Player[" + getMapX() + ", " + getMapY() + "]";
	}
}
