package droid;

import com.shavenpuppy.jglib.algorithms.Bresenham;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.sprites.ISprite;
import com.shavenpuppy.jglib.util.Util;

import droid.entities.Bullet;
import droid.entities.Crate;
import droid.entities.Gidrah;
import droid.entities.Player;
import droid.entities.Powerup;
import droid.entities.Turret;
import droid.tiles.Exclude;
import droid.tiles.Exit;
import droid.tiles.FloorTile;
import droid.tiles.Mine;
import droid.tiles.Obstacle;
import droid.tiles.SpaceTile;
import droid.tiles.Teleport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.puppygames.applet.Screen;
import net.puppygames.applet.Tickable;

import org.lwjgl.util.Point;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.Rectangle;

/**
 * Base entity class
 */
public abstract class Entity implements Tickable, Serializable, IEntity {

	// Scratch objects
	private static final Rectangle TEMP = new Rectangle();
	/**
	 * Shared static scratch state. A nested or concurrent canSee call would overwrite it mid-use.
	 */
	private static final Bresenham BRESENHAM = new Bresenham();
	/**
	 * Both entity-pair caches are unordered, so (a, b) and (b, a) share one entry. One cache holds
	 * results that checked solid entities and the other holds results that did not.
	 */
	private static final HashMap CANSEE_ENTITY_PAIR_CACHE_SOLID = new HashMap();
	private static final HashMap CANSEE_ENTITY_PAIR_CACHE_NOTSOLID = new HashMap();
	/**
	 * Keyed on the destination point and the viewer's centre, in either order.
	 */
	private static final HashMap CANSEE_POINT_PAIR_CACHE = new HashMap();
	private static int canseeTick = 0;

	private static final ArrayList ENTITYCACHE = new ArrayList();
	
	/**
	 * The key is unordered: equals accepts the swapped pair, and XOR is symmetric, so both orders
	 * hash alike. Members are compared by identity.
	 */
	private static class EntityPair {
		IEntity a;
		IEntity b;
		public int hashCode() {
			if (a == null || b == null) {
				return 0;
			}
			return a.hashCode() ^ b.hashCode();
		}
		public boolean equals(Object obj) {
			EntityPair ep = (EntityPair) obj;
			if ((ep.a == a && ep.b == b) || (ep.a == b && ep.b == a)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * The key is unordered like EntityPair, but points are compared by value.
	 */
	private static class PointPair {
		final Point a = new Point();
		final Point b = new Point();
		public int hashCode() {
			return a.hashCode() ^ b.hashCode();
		}
		public boolean equals(Object obj) {
			PointPair ep = (PointPair) obj;
			if ((ep.a.equals(a) && ep.b.equals(b)) || (ep.a.equals(b) && ep.b.equals(a))) {
				return true;
			} else {
				return false;
			}
		}
	}

	private static final EntityPair SCRATCH_ENTITY_PAIR = new EntityPair();
	private static final PointPair SCRATCH_POINT_PAIR = new PointPair();

	public static final int SCREEN_OFFSET = 144;

	/** The Screen in which we live */
	private Screen screen;

	/** Screen X */
	private int screenX;

	/** Screen Y */
	private int screenY;

	/** Map X */
	private int mapX;

	/** Map Y */
	private int mapY;

	/** Offset X */
	private int offsetX;

	/** Offset Y */
	private int offsetY;

	/** Active flag */
	private boolean active;

	/** Visible flag (false = don't display) */
	private boolean visible = true;

	/** Flash effect */
	private boolean flash;

	/** Our ISprite */
	private ISprite sprite;
	
	/** Our bounds */
	private final Rectangle bounds = new Rectangle();

	/**
	 * Bring us back to life in the specified Screen
	 * @param screen The new screen to respawn into
	 */
	public final void respawn(Screen screen) {
		screen.addTickable(this);
		setActive(true);
		doRespawn();
	}

	protected void doRespawn() {
	}

	/**
	 * Uses the screen stored by an earlier spawn, so spawn must have run first.
	 */
	public final void revive() {
		this.sprite = screen.allocateSprite(this);
		if (sprite == null) {
			System.out.println("Run out of sprites to create a " + this);
			remove();
			return;
		}
		this.active = true;
		screen.addTickable(this);
		doRevive();
	}

	protected abstract void doRevive();

	/**
	 * Spawn this entity.
	 */
	public final void spawn(Screen screen) {
		// Must not be active. If no sprite is free, the entity is removed and never registered.
		assert !isActive();
		this.screen = screen;
		allocateSprite();
		if (sprite == null) {
			System.out.println("Run out of sprites to create a " + this);
			remove();
			return;
		}
		active = true;
		// Ticking is registered with the game screen singleton, while the sprite comes from the
		// given screen.
		GameScreen.getInstance().addTickable(this);
		Paradroid.getGameState().addEntity(this);

		doSpawn();

		// Positions the sprite before its first frame.
		update();
	}

	protected void allocateSprite() {
		this.sprite = screen.allocateSprite(this);
	}

	/**
	 * Subclass-specific spawning behaviour
	 */
	protected void doSpawn() {
	}

	/**
	 * @return whether this entity is collidable
	 */
	public abstract boolean canCollide();

	/**
	 * @return whether active
	 */
	public final boolean isActive() {
		return active;
	}

	/**
	 * Remove us from the screen right now.
	 */
	public final void remove() {
		// The sprite is released even when already inactive, and doRemove runs once per active
		// period.
		removeSprite();
		if (!isActive()) {
			return;
		}
		setActive(false);
		doRemove();
	}

	protected void removeSprite() {
		if (sprite != null) {
			sprite.deallocate();
			sprite = null;
		}
	}

	/**
	 * Subclass-specific removal behaviour
	 */
	protected void doRemove() {
	}

	/**
	 * @param other The entity that we collided with
	 */
	public abstract void onCollision(Entity other);

	/**
	 * Called when our entity collides with a Player
	 * @param player
	 */
	public void onCollisionWithPlayer(Player player) {
	}

	/**
	 * Called when our entity collides with a Gidrah
	 * @param gidrah
	 */
	public void onCollisionWithGidrah(Gidrah gidrah) {
	}

	/**
	 * Called when our entity collides with a Bullet
	 * @param bullet
	 */
	public void onCollisionWithBullet(Bullet bullet) {
	}

	/**
	 * Called when our entity collides with a Crate
	 * @param crate
	 */
	public void onCollisionWithCrate(Crate crate) {
	}

	/**
	 * Called when our entity collides with a Powerup
	 * @param powerup
	 */
	public void onCollisionWithPowerup(Powerup powerup) {
	}

	/**
	 * Called when our entity collides with a Turret
	 * @param turret
	 */
	public void onCollisionWithTurret(Turret turret) {
	}

	/**
	 * @param dest The entity we might be touching.
	 * @return true if we are touching
	 */
	public final boolean isTouching(Entity dest) {
		// A zero radius never touches anything. The test is strict: with radii 8 and 8, centres 15
		// apart touch, while centres 16 apart do not.
		if (getRadius() == 0) {
			return false;
		}
		if (dest.getRadius() == 0) {
			return false;
		}
		float dx = (dest.mapX + dest.getCentreX()) - (mapX + getCentreX());
		float dy = (dest.mapY + dest.getCentreY()) - (mapY + getCentreY());
		dx *= dx;
		dy *= dy;
		if (Math.sqrt(dx + dy) < (getRadius() + dest.getRadius())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the width of this entity
	 */
	public abstract int getWidth();

	/**
	 * @return the height of this entity
	 */
	public abstract int getHeight();

	/**
	 * Get the x coord of the centre of the entity
	 * @return int
	 */
	public int getCentreX() {
		return getWidth() / 2;
	}

	/**
	 * Get the y coord of the centre of the entity
	 * @return int
	 */
	public int getCentreY() {
		return getHeight() / 2;
	}

	/**
	 * Get the distance from us to a point
	 * @param xx the map x coord
	 * @param yy the map y coord
	 * @return float
	 */
	public final float getDistanceTo(int xx, int yy) {
		float dx = (xx) - (mapX + getCentreX());
		float dy = (yy) - (mapY + getCentreY());
		dx *= dx;
		dy *= dy;
		return (float)Math.sqrt(dx + dy);
	}

	/**
	 * Get the distance from us to another collidable entity
	 * @param e the entity
	 * @return float
	 */
	public final float getDistanceTo(IEntity e) {
		float dx = (e.getMapX() + e.getCentreX()) - (mapX + getCentreX());
		float dy = (e.getMapY() + e.getCentreY()) - (mapY + getCentreY());
		dx *= dx;
		dy *= dy;
		return (float)Math.sqrt(dx + dy);
	}

	/**
	 * @return the radius of this entity
	 */
	public float getRadius() {
		return 0.0f;
	}

	/**
	 * Calculate our screen position.
	 * Call before doing sprite stuff...
	 * Works out, given mapX, mapY, and multilevel offset, where we are on the screen.
	 */
	protected void calculateScreenPosition() {
		// Map position plus the shared entity offset, the fixed 144 border and our own offset. For
		// example, mapX 100 with zero offsets gives screenX 244.
		screenX = mapX + GameScreen.getEntityOffset().getX() + SCREEN_OFFSET + offsetX;
		screenY = mapY + GameScreen.getEntityOffset().getY() + SCREEN_OFFSET + offsetY;
	}

	/**
	 * Do the actual tick
	 */
	public final void tick() {
		if (!isActive()) {
			return;
		}
		// A failing doTick is logged and the entity removed, so the exception does not reach the
		// caller.
		try {
			doTick();
		} catch (Exception e) {
			System.err.println("Error ticking " + this);
			e.printStackTrace(System.err);
			remove();
		}
	}

	/**
	 * Do the update
	 */
	public final void update() {
		// Do screenX/Y stuff
		calculateScreenPosition();

		doUpdate();

		// Update the sprite only if still active
		if (isActive() && sprite != null) {
			sprite.setLocation(screenX, screenY, 0);
			sprite.setVisible(visible);
			sprite.setFlash(flash);
		}
	}

	/**
	 * @param xscale
	 * @param yscale
	 */
	public void setScale(int xscale, int yscale) {
		sprite.setScale(xscale, yscale);
	}

	protected void doUpdate() {
	}

	/**
	 * Subclass-specific auto removal behaviour
	 */
	protected void onAutoRemove() {
	}

	protected void doTick() {
	}

	/**
	 * @param visible The visible to set.
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Set the rotation angle for this image, using FPMath angle units
	 * @param angle an int representing the angle.
	 */
	public final void setAngle(int angle) {
		if (sprite != null) {
			sprite.setAngle(angle);
		}
	}

	/**
	 * Get the angle.
	 * @return angle in FPMath angle format
	 */
	public final int getAngle() {
		return sprite.getAngle();
	}

	/**
	 * @return Returns the visible.
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Set the flash flag
	 * @param flash
	 */
	public final void setFlash(boolean flash) {
		this.flash = flash;
	}
	
	/**
	 * @return whether the Entity is flashing
	 */
	public final boolean isFlashing() {
		return this.flash;
	}

	/**
	 * @param mapx the map x coordinate to set
	 * @param mapy the map y coordinate to set
	 */
	public final void setLocation(int mapx, int mapy) {
		mapX = mapx;
		mapY = mapy;
		onSetLocation();
	}

	/**
	 * Optional subclass behaviour to do intersection testing quicker perhaps
	 */
	protected void onSetLocation() {
	}

	/**
	 * @return the screen X coord
	 */
	public final int getScreenX() {
		return screenX;
	}

	/**
	 * @return the screen Y coord
	 */
	public final int getScreenY() {
		return screenY;
	}

	/**
	 * @return the currently active event, in ISprite format
	 */
	public final int getEvent() {
		// With no sprite the event reads as 0.
		if (sprite == null) {
			return 0;
		}
		return sprite.getEvent();
	}

	/**
	 * @param event
	 */
	public final void setEvent(int event) {
		if (sprite != null) {
			sprite.setEvent(event);
		}
	}

	/**
	 * Set the rendering layer
	 * @param newLayer
	 */
	public void setLayer(int newLayer) {
		if (sprite != null) {
			sprite.setLayer(newLayer);
		}
	}

	/**
	 * <p>
     * Set the global offset. This offset is applied to the sprite location
     * during update()
     * </p>
     * <p>
     * This is really only used to display Entities in other multilevel locations
     * than the current map location.
     * </p>
	 * @param x
	 * @param y
	 */
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Set our alpha
	 * @param alpha 
	 */
	public void setAlpha(int alpha) {
		if (sprite != null) {
			sprite.setAlpha(alpha);
		}
	}

	/**
	 * @param animation Sets the animation to use for this image
	 */
	public final void setAnimation(Animation animation) {
		if (sprite != null) {
			sprite.setAnimation(animation);
		}
	}

	/**
	 * Get the animation
	 * @return Animation
	 */
	public final Animation getAnimation() {
		return sprite == null ? null : sprite.getAnimation();
	}

	/**
	 * @return Returns <code>true</code> if this image is mirrored. A mirrored (or reflected) image
	 * is one that is reflected horizontally.
	 */
	public boolean isMirrored() {
		return sprite.isMirrored();
	}

	/**
	 * Set the color (additive)
	 * @param c
	 */
	public void setColors(ReadableColor c) {
		if (sprite != null) {
			sprite.setColors(c);
		}
	}

	/**
	 * Set the flipped flag
	 * @param flipped
	 */
	public void setFlipped(boolean flipped) {
		if (sprite != null) {
			sprite.setFlipped(flipped);
		}
	}

	/**
	 * Sets the mirrored state. A mirrored (reflected) image is one that is mirrored horizontally.
	 * The relective axis is in the centre.
	 * @param mirrored <code>true</code> to mirror this image, <code>false</code> otherwise.
	 */
	public void setMirrored(boolean mirrored) {
		if (sprite != null) {
			sprite.setMirrored(mirrored);
		}
	}

	/**
	 * Set paused
	 * @param paused
	 */
	public void setPaused(boolean paused) {
		if (sprite != null) {
			sprite.setPaused(paused);
		}
	}

	/**
	 * @return the mapX
	 */
	public final int getMapX() {
		return mapX;
	}

	/**
	 * @return the mapY
	 */
	public final int getMapY() {
		return mapY;
	}

	/**
	 * Another tile event
	 * @param exit
	 */
	public void onSteppedOnExit(Exit exit) {
	}

	/**
	 * Another tile event
	 * @param floor
	 */
	public void onSteppedOnFloor(FloorTile floor) {
	}

	/**
	 * Another tile event
	 * @param space
	 */
	public void onSteppedOnSpace(SpaceTile space) {
	}

	/**
	 * Another tile event
	 * @param mine
	 */
	public void onSteppedOnMine(Mine mine) {
	}

	/**
	 * Another tile event
	 * @param teleport
	 */
	public void onSteppedOnTeleport(Teleport teleport) {
	}

	/**
	 * Another tile event
	 * @param obstacle
	 * @param heading in direction of step
	 * @return whether we can step on this tile
	 */
	public boolean canStepOnObstacle(Obstacle obstacle, int heading) {
		return false;
	}

	/**
	 * Another tile event.
	 * @param exclude
	 * @param heading
	 * @return whether we can step on this tile
	 */
	public boolean canStepOnExclude(Exclude exclude, int heading) {
		return true;
	}

	/**
	 * Another tile event
	 * @param space
	 * @return whether we can step on here
	 */
	public boolean canStepOnSpace(SpaceTile space) {
		return false;
	}

	/**
	 * Another tile event
	 * @param mine
	 * @return whether we can step on here
	 */
	public boolean canStepOnMine(Mine mine) {
		return true;
	}

	/**
	 * Another tile event
	 * @param teleport
	 * @return whether we can step on here
	 */
	public boolean canStepOnTeleport(Teleport teleport) {
		return false;
	}

	/**
	 * Get the map tile x coord of where we are
	 * @return int
	 */
	public int getTileX() {
		// Tile of our centre. For example, mapX 40 with width 16 gives (40 + 8) / 32 = 1.
		return (getMapX() + getCentreX()) / MapRenderer.TILE_SIZE;
	}
	
	/**
	 * Get the map tile y coord of where we are
	 * @return int
	 */
	public int getTileY() {
		return (getMapY() + getCentreY()) / MapRenderer.TILE_SIZE;
	}
	
	/**
	 * @return whether this entity can be targetted by enemy weaponry
	 */
	public abstract boolean canBeTargeted();

	/**
	 * @return whether this entity blocks movement, bullets and sight
	 */
	public abstract boolean isSolid();

	/**
	 * @return the Heading this entity is moving in, or -1
	 */
	public abstract int getHeading();
	
	/**
	 * Populates a rectangle with this entity's bounds
	 * @param dest the destination to fill
	 * @return an updated dest containing this Entity's bounds.
	 */
	public Rectangle getBounds(Rectangle dest) {
		if (dest == null) {
			dest = new Rectangle();
		}
		dest.setLocation(getMapX(), getMapY());
		dest.setSize(getWidth(), getHeight());
		return dest;
	}

	/** 
	 * Determine whether we can see a point in worldspace. This does not work if
	 * the point is inside a solid entity, such as enemy droids, turrets, or crates.
	 * @param mapX the x coordinate of the destination
	 * @param mapY the y coordinate of the destination
	 * @return boolean
	 */
	public boolean canSee(int mapX, int mapY) {
		return canSee(mapX, mapY, false, null);
	}

	/** 
	 * Determine whether we can see a point in worldspace. This does not work if
	 * the point is inside a solid entity, such as enemy droids, turrets, or crates.
	 * @param mapX the x coordinate of the destination
	 * @param mapY the y coordinate of the destination
	 * @param solidEntities true to search for solid entities
	 * @param positive whether we accept a positive result if this ISEntity is hit
	 * @return
	 */
	public boolean canSee(int mapX, int mapY, boolean solidEntities, IEntity positive) {
		// The point cache is read only when there is no positive entity to report. With a positive
		// entity the result depends on which entity blocks first, so the search always runs.
		if (positive == null) {
			// Try point cache
			SCRATCH_POINT_PAIR.a.setLocation(mapX, mapY);
			SCRATCH_POINT_PAIR.b.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
			Boolean result = (Boolean) CANSEE_POINT_PAIR_CACHE.get(SCRATCH_POINT_PAIR);
			if (result != null) {
				return result.booleanValue();
			}
		}
		DroidGameState gameState = Paradroid.getGameState();
		GameMap map = gameState.getMap();
		ArrayList entities = gameState.getEntities();
		int n = entities.size();
		
		// Narrows the solid, visible, active entities to those near the sight line, so each step
		// of the line tests only these.
		ENTITYCACHE.clear();
		for (int i = 0; i < n; i ++) {
			Entity e = (Entity) entities.get(i);
			if (e == this || !e.isActive() || !e.isSolid() || !e.isVisible()) {
				continue;
			}
			
			double dist = Util.distanceFromLineToPoint(getMapX() + getCentreX(), getMapY() + getCentreY(), mapX, mapY, e.getMapX() + e.getCentreX(), e.getMapY() + e.getCentreY());
			if (dist >= 0 && dist <= e.getRadius()) {
				ENTITYCACHE.add(e);
			}
		}
		int numCachedEntities = ENTITYCACHE.size();
		
		// Draw Bresenham line from us to coordinates
		BRESENHAM.plot(getMapX() + getCentreX(), getMapY() + getCentreY(), mapX, mapY);
		while (BRESENHAM.next()) {
			
			// Check map
			int x = BRESENHAM.getX() / MapRenderer.TILE_SIZE;
			int y = BRESENHAM.getY() / MapRenderer.TILE_SIZE;
			// Checks layers 0 to 2. A missing tile, such as one off the map, blocks sight the same
			// as a solid one.
			for (int z = 0; z < GameMap.LAYERS; z ++) {
				Tile tile = map.getTile(x, y, z);
				if (tile == null || tile.isSolid()) {
					PointPair pp = new PointPair();
					pp.a.setLocation(mapX, mapY);
					pp.b.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
					CANSEE_POINT_PAIR_CACHE.put(pp, Boolean.FALSE);
					return false;
				}
			}
			
			if (solidEntities) {
				// Check entities
				for (int i = 0; i < numCachedEntities; i ++) {
					Entity e = (Entity) ENTITYCACHE.get(i);
					if (e.getDistanceTo(BRESENHAM.getX(), BRESENHAM.getY()) < e.getRadius()) {
						
						// The first solid entity met decides the result. It is true only if that
						// entity is the positive one; only then is it kept for the points, since an
						// entity in the way says nothing of the tiles behind it.
						// A bit of a hack... can used to check for the shooter
						if (e == positive) {
							PointPair pp = new PointPair();
							pp.a.setLocation(mapX, mapY);
							pp.b.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
							CANSEE_POINT_PAIR_CACHE.put(pp, Boolean.TRUE);
							return true;
						} else {
							return false;
						}
					}
				}
			}
			
			// Increment 3 more times, saves us processing the ones that can't clip
			if (!BRESENHAM.next() || !BRESENHAM.next() || !BRESENHAM.next()) {
				break;
			}
		}
		
		PointPair pp = new PointPair();
		pp.a.setLocation(mapX, mapY);
		pp.b.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
		CANSEE_POINT_PAIR_CACHE.put(pp, Boolean.TRUE);

		return true;
	}

	/**
	 * Determine whether we can see another Entity, not including solid ones (e.g. enemies, crates)
	 * @param e
	 * @return whether we can see <code>e</code>
	 */
	public boolean canSee(IEntity e) {
		if (e == null) {
			return false;
		}
		SCRATCH_ENTITY_PAIR.a = this;
		SCRATCH_ENTITY_PAIR.b = e;
		Boolean result = (Boolean) CANSEE_ENTITY_PAIR_CACHE_NOTSOLID.get(SCRATCH_ENTITY_PAIR);
		if (result == null) {
			// Never checks solid entities, so only the tile test applies.
			boolean ret = canSee(e.getMapX() + e.getCentreX(), e.getMapY() + e.getCentreY(), false, e);
			EntityPair ep = new EntityPair();
			ep.a = this;
			ep.b = e;
			CANSEE_ENTITY_PAIR_CACHE_NOTSOLID.put(ep, ret);
			return ret;
		} else {
			return result.booleanValue();
		}
	}

	/**
	 * Determine whether we can see another Entity, including solid ones (e.g. enemies, crates)
	 * @param e
	 * @param solidEntities
	 * @return whether we can see <code>e</code>
	 */
	public boolean canSee(IEntity e, boolean solidEntities) {
		// An inactive or null target is rejected before the cache and is never cached.
		if (e == null || !e.isActive()) {
			return false;
		}
		SCRATCH_ENTITY_PAIR.a = this;
		SCRATCH_ENTITY_PAIR.b = e;
		
		Boolean result;
		if (solidEntities) {
			result = (Boolean) CANSEE_ENTITY_PAIR_CACHE_SOLID.get(SCRATCH_ENTITY_PAIR);
		} else {
			result = (Boolean) CANSEE_ENTITY_PAIR_CACHE_NOTSOLID.get(SCRATCH_ENTITY_PAIR);
		}
		if (result == null) {
			boolean ret = canSee(e.getMapX() + e.getCentreX(), e.getMapY() + e.getCentreY(), solidEntities, e);
			EntityPair ep = new EntityPair();
			ep.a = this;
			ep.b = e;
			if (solidEntities) {
				CANSEE_ENTITY_PAIR_CACHE_SOLID.put(ep, ret);
			} else {
				CANSEE_ENTITY_PAIR_CACHE_NOTSOLID.put(ep, ret);
			}
			return ret;
		} else {
			return result.booleanValue();
		}
	}

	/**
	 * @param explosion
	 */
	public void explosionDamage(Explosion explosion) {
	}

	/**
	 * Take damage from a disruptor
	 * @param damage
	 */
	public void disruptorDamage(int damage) {
	}

	/** 
	 * @return whether this entity is laser proof
	 */
	public boolean isLaserProof() {
		return false;
	}

	/**
	 * Deal with laser damage
	 * @param damage
	 */
	public void laserDamage(int damage) {
	}

	/**
	 * Set whether active
	 * @param active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * @return whether this entity has bouncy bullets
	 */
	public boolean isBouncyBullets() {
		return false;
	}

	/**
	 * @return whether this entity has slurpy bullets
	 */
	public boolean isSlurpyBullets() {
		return false;
	}

	/**
	 * @return extra damage, when hit by power knives
	 */
	public int getExtraDamage() {
		return 0;
	}

	/**
	 * @return extra battery power, when hit by power knives
	 */
	public int getExtraBattery() {
		return 0;
	}

	/**
	 * @return extra recharge power, when hit by power knives
	 */
	public int getExtraRecharge() {
		return 0;
	}

	/**
	 * Clear the various canSee caches
	 */
	public static void clearCanSeeCaches() {
		canseeTick ++;
		if (canseeTick < 4) {
			return;
		}
		canseeTick = 0;
		CANSEE_ENTITY_PAIR_CACHE_SOLID.clear();
		CANSEE_ENTITY_PAIR_CACHE_NOTSOLID.clear();
		CANSEE_POINT_PAIR_CACHE.clear();
	}
}
