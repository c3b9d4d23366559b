/*
 * Keeps a targeting cursor in map space and finds the visible, targetable entity nearest its
 * hotspot. Call spawn() before tick(), because tick() uses the sprites that spawn() allocates.
 * Then tick() each frame picks the target and the animation, and update() positions the sprites
 * and turns on the target's label. A non-null invalid appearance switches on transfer mode, which
 * adds the second sprite that shows transfer points and drops the invulnerability label.
 */
package droid;

import com.shavenpuppy.jglib.sprites.AnimatedAppearance;
import com.shavenpuppy.jglib.sprites.Sprite;

import droid.entities.Player;

import java.io.Serializable;
import java.util.ArrayList;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.LabelEffect;

/**
 * The thing that follows around the cursor indicating where targeting
 * commands will be directed.
 */
public class Crosshair implements Serializable {

	/**
	 * SVUID
	 */
	private static final long serialVersionUID = 1L;
	
	/** The square of the distance for something to be able to be targeted */
	private static final double ON_TARGET_DISTANCE = 20 * 20;
	
	/** The sprite */
	private Sprite targetSprite;
	
	/** The transfer sprite */
	private Sprite transferSprite;
	
	/** The map coordinates */
	private int tx, ty;
	
	/** The "off target" appearance */
	private final AnimatedAppearance offTarget;

	/** The "on target" appearance */
	private final AnimatedAppearance onTarget;
	
	/** The "invalid target" appearance */
	private final AnimatedAppearance invalid;
	
	/** Whether the crosshair is currently on-target */
	private boolean isOnTarget;
	
	/** The thing it's tracking, if anything */
	private ITargetable target;
	
	/**
	 * Flashing warning shown while a harmful target cannot be damaged; it is created once and
	 * finished when that condition ends.
	 */
	private transient LabelEffect label;
	
	/**
	 * Constructor for Crosshair
	 */
	public Crosshair(AnimatedAppearance offTarget, AnimatedAppearance onTarget, AnimatedAppearance invalid) {
		this.offTarget = offTarget;
		this.onTarget = onTarget;
		this.invalid = invalid;
	}
	
	/**
	 * Spawn
	 */
	public void spawn() {
		tx = Paradroid.getGameState().getPlayer().getMapX();
		ty = Paradroid.getGameState().getPlayer().getMapY();
		targetSprite = GameScreen.getInstance().allocateSprite(this);
		targetSprite.setLayer(6);
		
		// invalid
		if (invalid != null) {
			// The transfer sprite exists only in transfer mode, and tick() and update() touch it
			// only then.
			transferSprite = GameScreen.getInstance().allocateSprite(this);
			transferSprite.setLayer(6);
			transferSprite.setVisible(false);
		}
	}
	
	/**
	 * Remove
	 */
	public void remove() {
		if (targetSprite != null) {
			targetSprite.deallocate();
			targetSprite = null;
		}
		if (transferSprite != null) {
			transferSprite.deallocate();
			transferSprite = null;
		}
	}
	
	/**
	 * Tick
	 */
	public void tick() {
		int mouseX = GameScreen.getInstance().getMouseX();
		int mouseY = GameScreen.getInstance().getMouseY();
		DroidGameState gameState = Paradroid.getGameState();
		Player player = gameState.getPlayer();
		
		// The mouse offset from the screen centre is doubled around the player's centre. For
		// example, with a width of 640 and mouseX of 320, tx is the player's centre; with mouseX
		// at 0 it is 640 left of it.
		tx = player.getMapX() + player.getCentreX() + mouseX * 2 - Game.getWidth();
		ty = player.getMapY() + player.getCentreY() + mouseY * 2 - Game.getHeight();
		
		AnimatedAppearance newAnim = offTarget;
		
		ArrayList entities = gameState.getEntities();
		ITargetable oldTarget = target;
		
		target = null;
		isOnTarget = false;
		for (int i = 0 ; i < entities.size() ; i ++) {
			Entity e = (Entity) entities.get(i);
			if (e.isActive() && e.canBeTargeted() && player.canSee(e, true)) {
				double dx = e.getMapX() + e.getCentreX() - tx;
				double dy = e.getMapY() + e.getCentreY() - ty;
				double dist = dx * dx + dy * dy;
				// The distances compared here are squared, so the capture radius is 20 units.
				if (dist < ON_TARGET_DISTANCE) {
					// In transfer mode the loop does not break, so the last entity in range
					// decides the result. A non-targetable entity in range also clears any target
					// found earlier.
					if (invalid != null) {
						if (e instanceof ITargetable) {
							target = (ITargetable) e;
							if (target.canTransfer()) {
								newAnim = onTarget;
								isOnTarget = true;
							} else {
								newAnim = invalid;
								isOnTarget = false;
							}
						} else {
							newAnim = offTarget;
							isOnTarget = false;
							target = null;
						}
							
					} else if (e instanceof ITargetable) {
						// Outside transfer mode the first targetable entity in range wins.
						newAnim = onTarget;
						target = (ITargetable) e;
						isOnTarget = true;
						break;
					}
				}
			}
		}
		
		int xferPoints = gameState.getMoney();
		// With no transfer points left, the invalid look is forced, but the target is still kept.
		if (invalid != null && xferPoints == 0) {
			newAnim = invalid;
		}
		
		// The animation is restarted only when it changes, so it does not reset every tick.
		if (targetSprite.getAnimation() != newAnim) {
			newAnim.toAnimated(targetSprite);
		}

		// Hides the label of a previous target that is still active, because update() only ever
		// turns labels on.
		if ((target != oldTarget) && (oldTarget != null && oldTarget.isActive())) {
			oldTarget.setShowLabel(false);
		}
		
		// Points from 1 to 9 each have a security image; any other value hides the sprite.
		if (invalid != null && xferPoints > 0 && xferPoints < 10) {
			transferSprite.setVisible(true);
			transferSprite.setAppearance(Res.getValidSecurityImage(xferPoints));
		} else if (invalid != null) {
			transferSprite.setVisible(false);
		}
		
		if (invalid == null && target != null && !target.isHarmless() &&
				!player.canDamage(target) && gameState.getHost() != Res.getDefaultGidrah()) {
			if (label == null) {
				label = new LabelEffect(Res.getTinyFont(), "TARGET INVULNERABLE", Res.CYAN, Res.CYAN, 60, 30) {
					int tick;
					int width = (int) Res.getTinyFont().getFont().getStringBounds("TARGET INVULNERABLE", 0, 19, null).getWidth();
					protected void doSimpleTick() {
						tick ++;
						// Bit 8 of the counter toggles every 8 ticks, giving 8 ticks visible then
						// 8 hidden.
						setVisible((tick & 8) == 0);
					}
					protected void doUpdate() {
						if (target != null) {
							// Near the right edge of the screen, the label is placed left of the
							// target instead of right of it.
							if (target.getMapX() > Paradroid.getGameState().getPlayer().getMapX() + Game.getWidth() / 2 - width) {
								setLocation(target.getMapX() + target.getCentreX() - (target.getWidth() / 2) - 8 - width / 2, target.getMapY() + target.getCentreY());
							} else {
								setLocation(width / 2 + target.getMapX() + target.getCentreX() + (target.getWidth() / 2) + 8, target.getMapY() + target.getCentreY());							
							}
						}
					}
				};
				label.setOffset(GameScreen.getEffectOffset());
				label.spawn(GameScreen.getInstance());
			}
		} else {
			if (label != null) {
				label.finish();
				label = null;
			}
		}
	}
	
	/**
	 * @return the target
	 */
	public ITargetable getTarget() {
		return target;
	}
	
	/**
	 * Position the sprites and show the target's label
	 */
	public void update() {
		if (targetSprite != null) {
			targetSprite.setLocation(tx + GameScreen.getEffectOffset().getX(), ty + GameScreen.getEffectOffset().getY(), 0);
		}
		if (transferSprite != null) {
			transferSprite.setLocation(tx + GameScreen.getEffectOffset().getX(), ty + GameScreen.getEffectOffset().getY(), 0);
		}
		// This is repeated every frame; tick() clears it when the target changes.
		if (target != null && invalid == null) {
			target.setShowLabel(true);
		}
	}
	
	/**
	 * @return the mapx
	 */
	public int getTx() {
		return tx;
	}
	
	/**
	 * @return the mapy
	 */
	public int getTy() {
		return ty;
	}
	
	/**
	 * @return the onTarget
	 */
	public boolean isOnTarget() {
		return isOnTarget;
	}
	
}
