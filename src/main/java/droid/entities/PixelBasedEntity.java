package droid.entities;

import com.shavenpuppy.jglib.sprites.Animation;

import droid.Entity;
import droid.Facing;
import droid.GameMap;
import droid.IPixelBasedEntity;
import droid.Paradroid;
import droid.Tile;
import droid.tiles.EmptyTile;

import java.util.ArrayList;

import org.lwjgl.util.Point;
import org.lwjgl.util.Rectangle;

/**
 * A base class for things that move
 */
public abstract class PixelBasedEntity extends Entity implements IPixelBasedEntity {

	/*
	 * Constants
	 */
	private static final long serialVersionUID = 1L;

	/*
	 * Members
	 */
	private final Point shimmy = new Point(); 	// The x/y spot we're currently shimmying to, usually 0,0
	/**
	 * One remembered tile per map layer (0 is the floor, 1 and 2 hold items); onMoved compares
	 * against these to decide which step-on and step-off calls to make.
	 */
	private final Tile lastTile[] = new Tile[3];	// The last tiles I've stood on, one per layer
	private int dx, dy;	// Current dx and dy
	private int width = 32;	// Width by default
	private int height = 32;// Height by default
	private final ArrayList nearbyEntities = new ArrayList(); // Temporary list
	private final Rectangle tempBounds = new Rectangle(); // Temporary
	private final Point move = new Point(); // Temporary for doCalcMove
	
	private boolean left;
	
	/**
	 * @return Returns the width.
	 */
	public final int getWidth() {
		return width;
	}

	/**
	 * @return Returns the height.
	 */
	public final int getHeight() {
		return height;
	}

	/**
	 * Sets the width and height of this object.
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;
	}
	
	/**
	 * Actually do the pending move
	 */
	protected final void doMove() {
		// Nothing is pending unless dx or dy is nonzero.
		if (!isMoving()) return;
		int ddx = dx;
		int ddy = dy;
		// The pending move must be cleared before calcMove, because calcMove refuses to run while
		// isMoving() is true.
		dx = 0;
		dy = 0;
		calcMove(ddx, ddy, false);
	}
	
	/**
	 * Move at some dx/dy
	 * @param ddx
	 * @param ddy
	 */
	protected final void move(int ddx, int ddy) {
		// A new move is ignored while one is still pending; accelerate adds to it instead.
		if (isMoving()) return;
		
		dx = ddx;
		dy = ddy;
	}
	
	/**
	 * Accelerate.
	 * @param ax
	 * @param ay
	 */
	protected final void accelerate(int ax, int ay) {
		// Opposite accelerations can cancel to 0,0, and then doMove does nothing.
		dx += ax;
		dy += ay;
	}
	
	/**
	 * @return true if currently moving.
	 */
	public final boolean isMoving() {
		return dx != 0 || dy != 0;
	}
	
	/**
	 * @param ddx
	 * @param ddy
	 * @param check true if this is a check move
	 * @return true if successful
	 */
	public boolean calcMove(int ddx, int ddy, boolean check) {
		if (isMoving()) return false; // Already moving
		return doCalcMove(ddx, ddy, check);
	}

	/**
	 * @return true if allow shimming. True by default.
	 */
	protected boolean allowShimmy() {
		return true;
	}
	
	/**
	 * @param ddx
	 * @param ddy
	 * @param check true if this is a check move
	 * @return true if moved
	 */
	private boolean doCalcMove(int ddx, int ddy, boolean check) {
		// With a zero move steps is 0, the loop never runs and the result is false.
		assert ddx != 0 || ddy != 0;
		
		// Calculate dx/dy and distance, setup starting coords
		int dirX = ddx > 0 ? 1 : ddx < 0 ? -1 : 0;
		int dirY = ddy > 0 ? 1 : ddy < 0 ? -1 : 0;
		// Number of one-pixel steps, e.g. ddx=3, ddy=-2 gives 5 steps.
		int steps = Math.abs(ddx) + Math.abs(ddy);
		int dist = 0;

		int newX = getMapX();
		int oldX = newX;
		int newY = getMapY();
		int oldY = newY;
		int oldTileX = getTileX();
		int oldTileY = getTileY();
		int tryX, tryY;
		int testFacing;
		boolean toggle = false;
		boolean blocked;
		
		// Collect up the other solid, active entities; checkTileAt checks them for exact positional overlap.
		nearbyEntities.clear();
		ArrayList entities = Paradroid.getGameState().getEntities();
		int numEntities = entities.size();
		for (int i = 0; i < numEntities; i++) {
			Entity e = (Entity)entities.get(i);
			if (e != this && e.isSolid() && e.isActive()) {
				nearbyEntities.add(e);
			}
		}
		
		// Counts consecutive failed steps and is reset on every success.
		int blockCount = 0; // Counter of how many times we checked collision and it failed.
		
		// Stops after two failures in a row. On a diagonal that means both axes are blocked.
		for (int i = 0; i < steps && blockCount < 2; i ++) {
			// Get proposed position and facing
			if (dirX != 0 && dirY != 0) { // check diagonally
				// Diagonals alternate single-pixel x and y steps, starting with x, whatever the
				// ratio: ddx=5, ddy=1 gives 6 steps, up to 3 on each axis.
				if (toggle) {
					tryX = newX;
					tryY = newY + dirY;
					testFacing = Facing.calcFacing(0, dirY, -1);
				} else {
					tryX = newX + dirX;
					tryY = newY;
					testFacing = Facing.calcFacing(dirX, 0, -1);
				}
				toggle = !toggle;
			} else {
				tryX = newX + dirX;
				tryY = newY + dirY;
				testFacing = Facing.calcFacing(dirX, dirY, -1);
			}
			
			// Check walls etc.
			blocked = isBlocked(tryX, tryY, testFacing, testFacing, nearbyEntities);
			
			if (allowShimmy()) {
				// If we are trying to move straight and we've been blocked, look to see if we can shimmy around
				if (blocked && (dirX == 0 || dirY == 0)) {
					// Sideways slipping is only tried for straight moves. A found shimmy replaces
					// this step with a one-pixel sideways step.
					checkShimmy(newX, newY, dirX, dirY, nearbyEntities);
					if (shimmy.getX() != 0 || shimmy.getY() != 0) {
						tryX = newX + shimmy.getX();
						tryY = newY + shimmy.getY();
						blocked = false;
					}
				}
			}
			
			if (blocked) {
				// Blocked
				blockCount++;
			} else {
				// In check mode with shimmy allowed, the first good step answers the query.
				// Otherwise the whole path is simulated without calling setLocation.
				if (check && allowShimmy()) {
					return true;
				}
				newX = tryX;
				newY = tryY;
				if (!check) setLocation(newX, newY);
				dist++;
				blockCount=0;
				
			}
		}
		
		// Net displacement is stored even in check mode.
		move.setLocation(newX - oldX, newY - oldY);
		
		// If moved, update tile stuff
		if (dist > 0 && !check) {
			// The old tile coordinates were taken before the loop, since setLocation has already
			// changed the current ones.
			onMoved(oldTileX, oldTileY, Facing.calcFacing(newX - oldX, newY - oldY, -1));
			// Pure vertical movement leaves left unchanged.
			if (newX - oldX > 0) {
				left = false;
			} else if (newX - oldX < 0) {
				left = true;
			}
		}
		
		if (dist > 0) return true;
		
		return false;
	}
	
	/**
	 * @return true if was moving on a negative axis
	 */
	public boolean isMovingLeft() {
		return left;
	}
	
	/**
	 * Checks to see whether we need to shimmy to avoid an obstacle that's just in our way.
	 * Results go in shimmy, which will remain 0,0 if no shimmy is required.
	 * @param newX the X position we're moving to - left hand corner
	 * @param newY the Y position we're moving to - top left hand corner
	 * @param dirX The X direction we're moving in (1,-1 or 0)
	 * @param dirY The Y direction we're moving in (1,-1 or 0)
	 * @param entities the collection of entities nearby
	 */
	private void checkShimmy(int newX, int newY, int dirX, int dirY, ArrayList entities) {
		shimmy.setLocation(0, 0);
		int testFacing = Facing.calcFacing(dirX, dirY, -1);
		
		// Find the test position
		int midTestXDist = dirX == 1 ? width : dirX == -1 ? -1 : width / 2;
		int midTestYDist = dirY == 1 ? height : dirY == -1 ? -1 : height / 2;
		
		// Centre shouldn't be blocked
		if (!checkTileAt(newX + midTestXDist, newY + midTestYDist, testFacing, testFacing, entities))
			return;
		
		// Left?
		int altFacing1 = (testFacing+1) % 4;
		if (checkShimmyDirection(newX, newY, testFacing, altFacing1, entities)) {
			shimmy.setLocation(Facing.DX[altFacing1], Facing.DY[altFacing1]);
			return;
		}
		
		// Right?
		int altFacing2 = (testFacing+3) % 4;
		if (checkShimmyDirection(newX, newY, testFacing, altFacing2, entities)) {
			shimmy.setLocation(Facing.DX[altFacing2], Facing.DY[altFacing2]);
		}
	}

	/**
	 * Checks whether we can shimmy sideways in the given direction
	 * @return boolean
	 * @param newX current x pixel coord
	 * @param newY current y pixel coord
	 * @param facing the facing we're moving in
	 * @param shimmyFacing the facing to shimmy in
	 * @param entities the collection of entities nearby
	 */
	private boolean checkShimmyDirection(int newX, int newY, int facing, int shimmyFacing, ArrayList entities) {
		// Check left or right side
		int xprobe = Facing.DX[facing] == -1 ? -1 : (Facing.DX[facing] == 1 ? width : 0);
		int yprobe = Facing.DY[facing] == -1 ? -1 : (Facing.DY[facing] == 1 ? height : 0);
		
		xprobe += Facing.DX[shimmyFacing] <= 0 ? 0 : width - 1;
		yprobe += Facing.DY[shimmyFacing] <= 0 ? 0 : height - 1;
		
		if (!checkTileAt(newX + xprobe, newY + yprobe, facing, facing, entities))
			return false; // Probe point is blocked
		
		// Ok, the probe point is NOT blocked, but it could be blocked if we actually moved sideways. Check this now...
		return !isBlocked(newX + Facing.DX[shimmyFacing], newY + Facing.DY[shimmyFacing], shimmyFacing, facing, entities);
	}
	
	/**
	 * Checks the corners on the leading edges for the given facing
	 * @return true if blocked
	 * @param tryX dest x pixel coord
	 * @param tryY dest y pixel coord
	 * @param testFacing the facing for collision
	 * @param pushFacing the facing for pushing
	 * @param entities the collection of entities nearby
	 */
	private boolean isBlocked(int tryX, int tryY, int testFacing, int pushFacing, ArrayList entities) {
		// Only the two leading-edge corners for the facing are tested. A facing outside 0..3 tests
		// nothing and is never blocked.
		if ((testFacing==3 || testFacing==2) && !checkTileAt(tryX, tryY, testFacing, pushFacing, entities)) return true;
		if ((testFacing==3 || testFacing==0) && !checkTileAt(tryX+width - 1, tryY, testFacing, pushFacing, entities)) return true;
		if ((testFacing==1 || testFacing==0) && !checkTileAt(tryX+width - 1, tryY+height - 1, testFacing, pushFacing, entities)) return true;
		if ((testFacing==1 || testFacing==2) && !checkTileAt(tryX, tryY+height - 1, testFacing, pushFacing, entities)) return true;
		return false;
	}
	
	/**
	 * @param tile
	 * @return true if can step on floor. True by default.
	 */
	public boolean checkCanStepOnFloor(Tile tile) {
		return true;
	}
	
	/**
	 * @return true if can move to this pixel
	 * @param x pixel x dest
	 * @param y pixel y dest
	 * @param facing the facing to check on the tiles themselves
	 * @param pushFacing the facing to use to push things
	 * @param entities list of entities to check
	 */
	private boolean checkTileAt(int x, int y, int facing, int pushFacing, ArrayList entities) {
		// 32-pixel tiles. Integer division truncates toward zero, so x from -31 to -1 maps to tile
		// 0.
		int mapx = x / 32;
		int mapy = y / 32;
		GameMap map = Paradroid.getGameState().getMap();
		
		// Check entities
		int n = entities.size();
		for (int i = 0; i < n; i++) {
			Entity e = (Entity)entities.get(i);
			e.getBounds(tempBounds);
			// A pixel-based entity blocks if it is solid. Any other entity blocks only when this
			// entity is solid.
			if (e instanceof IPixelBasedEntity) {
				if (e.isSolid()) {
					if (tempBounds.contains(x, y)) {
						return false;
					}
				}
			} else {
				if (isSolid()) {
					if (tempBounds.contains(x, y)) {
						return false;
					}
				}
			}
		}
		
		// Check floor tile
		Tile floor = map.getTile(mapx, mapy, 0);
		// Floor is layer 0 and must exist and accept the step.
		if (floor != null && checkCanStepOnFloor(floor) && floor.canStepOn(this, facing)) {
			// Can step on it... check for items
			for (int i = 1; i < 3; i++) {
				Tile item = map.getTile(mapx, mapy, i);
				// A null on layer 1 or 2 blocks the pixel, so walkable spots need a tile on every
				// layer.
				if (item == null || !item.canStepOn(this, facing)) {
					// Can't step on it!
					return false;
				}
			}
			
			// Success!
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Called when we have moved
	 * @param oldTileX
	 * @param oldTileY
	 * @param heading The direction we moved in
	 */
	private void onMoved(int oldTileX, int oldTileY, int heading) {
		// Check tile we're now on
		
		int xx = getTileX();
		int yy = getTileY();
		
		GameMap map = Paradroid.getGameState().getMap();
		
		for (int z = 0; z < 3; z ++) {
			Tile tile = map.getTile(xx, yy, z);
			
			if (tile == null) {
				// Nothing on this layer
			} else if (tile == lastTile[z]) {
				// We are still on the previous spot
				lastTile[z] = tile;
				// Staying on the same tile still fires onSteppedOn each move.
				tile.onSteppedOn(this, heading);
			} else {
				// Call on steppedOff
				if (lastTile[z] != null) lastTile[z].onSteppedOff(this, oldTileX, oldTileY);
				
				// Switch to new tile
				lastTile[z] = tile;
				
				onNewTileType();
				
				// Call onSteppedOn
				tile.onSteppedOn(this, heading);
				
			}
		}
	}
	
	/**
	 * Clears the current tile
	 * @param item the item to clear
	 */
	protected final void eraseCurrentItem(Tile item) {
		// Replacing the remembered tile means the removed item gets no onSteppedOff call on the
		// next move.
		Paradroid.getGameState().getMap().clearItem(getTileX(), getTileY());
		lastTile[item.getLayer()] = EmptyTile.getEmptyTile();
	}
	
	/**
	 * Step off all tiles because we've moved elsewhere
	 */
	protected final void stepOffTiles(int oldTileX, int oldTileY) {
		for (int z = 0; z < 3; z++) {
			if (lastTile[z] != null) lastTile[z].onSteppedOff(this, oldTileX, oldTileY);
		}
	}
	
	/**
	 * Do whatever is necessary when we change my current tile type
	 */
	protected void onNewTileType() {
		
	}
	
	/**
	 * @return the speed at which we move
	 */
	public abstract int getMoveSpeed();
	
	/**
	 * @return Animation that I play when I'm stood still
	 */
	public abstract Animation getStillAnimation();

	/**
	 * @return Animation that I play when I'm walking
	 */
	public abstract Animation getMoveAnimation();

	/**
	 * @return Returns the dx.
	 */
	protected final int getDX() {
		return dx;
	}

	/**
	 * @return Returns the dy.
	 */
	protected final int getDY() {
		return dy;
	}

}
