/*
 * Steers a gidrah toward its own target, or the player when it has none. Each think it chooses one
 * of three moves: a straight axis-by-axis approach while the target is visible, following an A*
 * path over packed tile coordinates, or a short random wander after a blocked move or failed
 * search. Targets and path nodes are tiles, turned into pixels by multiplying by 32. Phase, path,
 * counters and axis preference persist between doThink calls, and wander restarts the search from
 * wherever the gidrah ends up.
 */
package droid.brains;

import com.shavenpuppy.jglib.util.Util;

import droid.Brain;
import droid.BrainFeature;
import droid.Facing;
import droid.GameMap;
import droid.Paradroid;
import droid.Tile;
import droid.entities.Gidrah;

import java.io.Serializable;

/**
 * HomingBrain
 */
public class HomingBrain extends BrainFeature {

	/** Brain size */
	private static final int BRAIN_SIZE = 512;

	/** The Brain Instance */
	public class HomingBrainInstance extends BrainFeature.BrainInstance {

		private static final long serialVersionUID = 1L;

		/** How long to search for a path */
		private static final int REEVALUATION_TIME = 600;

		/** How far to bumble */
		private static final int MAX_WANDER_DISTANCE = 3;

		/** How fast to think */
		private static final int THINK_TIME = 1;

		/** Hysteresis effect */
		private static final int MIN_FIND_MOVES = 32;

		/** Bump location */
		private int bumpX;

		/**
		 * With bumpX, the tile where the last wander began; doWander measures Manhattan distance
		 * from it.
		 */
		private int bumpY;

		/** Wander distance */
		private int wanderDistance;

		/** Wander facing */
		private int wanderFacing;

		/** Target */
		protected int targetX;

		protected int targetY;

		/** Path finder */
		private PathFinderInt pathFinder;

		/** Path found */
		private final IntList path = new IntList(true, BRAIN_SIZE);

		/** Index into the path */
		private int pathIndex;

		/** Current time in the search */
		private int tick;

		/** Current time in trying to find a line of sight */
		private int findTick;

		/** Basic pathfinding implementation */
		class PathFinder implements PathFinderInt.Map, Serializable {

			private static final long serialVersionUID = 1L;

			public int getCost(int tile1, int tile2) {
				int x1 = tile1 & 0xFFFF;
				// Packed tiles hold x in the low 16 bits and y above, e.g. 5 | (3 << 16) unpacks
				// to (5, 3); x must stay within 0..65535.
				int y1 = tile1 >> 16;
				int x2 = tile2 & 0xFFFF;
				int y2 = tile2 >> 16;

				// A tile difference with no facing, or any of the three layers refusing the step
				// in that facing, gives -1; otherwise every step costs 1.
				int facing = Facing.calcFacing(x2-x1, y2-y1, -1);
				if (facing == -1)
					return -1;

				GameMap map = Paradroid.getGameState().getMap();
				for (int i = 0; i < 3; i++) {
					Tile floor = map.getTile(x2, y2, i);
					if (!floor.canStepOn(getGidrah(), facing))
						return -1;
				}
				return 1;
			}

			public int getDistance(int tile1, int tile2) {
				int x1 = tile1 & 0xFFFF;
				int y1 = tile1 >> 16;
				int x2 = tile2 & 0xFFFF;
				int y2 = tile2 >> 16;

				// Manhattan distance, fitting the four-way neighbours: (2,3) to (5,1) gives 3 + 2
				// = 5.
				return Math.abs(x1-x2) + Math.abs(y1-y2);
			}

			private boolean check(GameMap map, int x, int y, int facing) {
				for (int i = 0; i < 3; i++) {
					Tile floor = map.getTile(x, y, i);
					if (!floor.canStepOn(getGidrah(), facing))
						return false;
				}
				return true;
			}

			/* (non-Javadoc)
			 * @see droid.brains.PathFinderInt.Map#getNeighbours(int, int, droid.brains.IntList)
			 */
			public void getNeighbours(int t, int p, IntList neighbours) {
				// The list is reused across calls, and the parent p is left out so the search
				// never steps straight back.
				neighbours.clear();

				int x = t & 0xFFFF;
				int y = t >> 16;

				int n = pack(x, y+1);
				int w = pack(x-1, y);
				int e = pack(x+1, y);
				int s = pack(x, y-1);

				GameMap map = Paradroid.getGameState().getMap();
				if (w != p && check(map, x-1, y, Facing.WEST))
					neighbours.add(w);

				if (e != p && check(map, x+1, y, Facing.EAST))
					neighbours.add(e);

				if (s != p && check(map, x, y-1, Facing.SOUTH))
					neighbours.add(s);

				if (n != p && check(map, x, y+1, Facing.NORTH))
					neighbours.add(n);

			}

		}

		/**
		 * Axis doDirect tries first; random per instance and flipped on each wander so a blocked
		 * approach is retried along the other axis.
		 */
		private boolean hfirst = Math.random() < 0.5;

		// Bumbling/moving
		private int	phase;

		/**
		 * doThink tests only PHASE_WANDER; any other phase goes on to the sight or path branch.
		 */
		private static final int PHASE_MOVE = 0;

		private static final int PHASE_WANDER = 1;

		private static final int PHASE_DIRECT = 2;

		/**
		 * Constructor for HomingBrainInstance.
		 * @param gidrah
		 */
		protected HomingBrainInstance(Gidrah gidrah) {
			super(gidrah);

			updateTarget();
		}

		/* (non-Javadoc)
		 * @see droid.Brain#remove()
		 */
		public void remove() {
			if (pathFinder != null) {
				pathFinder.cancel();
				pathFinder = null;
			}
		}

		/**
		 * Updates the target position
		 */
		protected void updateTarget() {
			if (getGidrah().getTarget() == null) {
				targetX = Paradroid.getGameState().getPlayer().getTileX();
				targetY = Paradroid.getGameState().getPlayer().getTileY();
			} else {
				targetX = getGidrah().getTarget().getTileX();
				targetY = getGidrah().getTarget().getTileY();
			}
		}

		private int pack(int x, int y) {
			return x | ((y)<<16);
		}

		/**
		 * Performs a "thinking" operation
		 */
		protected void doThink() {
			updateTarget();

			int dx = (targetX * 32) - getMapX();
			int dy = (targetY * 32) - getMapY();

			// Arrival is within 4 pixels of the target tile's origin on both axes: dx = -3, dy = 4
			// stops, dx = 5 keeps moving.
			if (Math.abs(dx) <= 4 && Math.abs(dy) <= 4) {
				setMoving(false);
				return;
			}

			setMoving(true);

			if (phase == PHASE_WANDER) {
				doWander();
			} else if (findTick == 0 && getGidrah().canSee((targetX*32)+16, (targetY*32)+16)) {
				// Direct approach needs findTick at zero and a clear view of the tile's centre;
				// after a found path, findTick holds this off for MIN_FIND_MOVES path-branch
				// thinks.
				doDirect(targetX*32, targetY*32);
			} else {
				if (findTick > 0)
					findTick--;
				doFind();
			}
		}

		private void doDirect(int tx, int ty) {
			int dx = tx - getGidrah().getMapX();
			int dy = ty - getGidrah().getMapY();

			int move = getMove();
			// Steps are clamped to the remaining distance, e.g. dx = 3 with move 4 gives 3, so the
			// gidrah lands exactly on the target.
			int movePixelsX = Math.min(Math.abs(dx), move);
			int movePixelsY = Math.min(Math.abs(dy), move);

			int ddx, ddy;
			// The preferred axis is tested first and, if blocked, the other axis replaces it; a
			// zero distance on the fallback axis leaves both steps zero.
			if (hfirst) {
				if (dx != 0) {
					ddx = movePixelsX * (int) Math.signum(dx);
					ddy = 0;
					if (ddx != 0 && !getGidrah().calcMove(ddx, ddy, true)) {
						ddx = 0;
						ddy = movePixelsY * (int) Math.signum(dy);
					}
				} else {
					ddx = 0;
					ddy = movePixelsY * (int) Math.signum(dy);
					if (ddy != 0 && !getGidrah().calcMove(ddx, ddy, true)) {
						ddx = movePixelsX * (int) Math.signum(dx);;
						ddy = 0;
					}
				}
			} else {
				if (dy != 0) {
					ddx = 0;
					ddy = movePixelsY * (int) Math.signum(dy);
					if (ddy != 0 && !getGidrah().calcMove(ddx, ddy, true)) {
						ddx = movePixelsX * (int) Math.signum(dx);
						ddy = 0;
					}
				} else {
					ddx = movePixelsX * (int) Math.signum(dx);
					ddy = 0;
					if (ddx != 0 && !getGidrah().calcMove(ddx, ddy, true)) {
						ddx = 0;
						ddy = movePixelsY * (int) Math.signum(dy);
					}
				}
			}

			if (ddx == 0 && ddy == 0) {
				wander();
				return;
			}

			// The step is tested with true and only then made with false; a still-blocked step
			// starts a wander.
			if (getGidrah().calcMove(ddx, ddy, true)) {
				getGidrah().calcMove(ddx, ddy, false);
			} else {
				wander();
			}

		}

		private void doWander() {
			// Keep wandering until far enough from the bump location
			int dx = Math.abs(getGidrah().getTileX() - bumpX);
			int dy = Math.abs(getGidrah().getTileY() - bumpY);

			// Leaving the wander also zeroes tick, giving the search a full REEVALUATION_TIME.
			if (dx + dy >= wanderDistance) {
				phase = PHASE_DIRECT;
				tick = 0;
				return;
			}

			attemptMove(wanderFacing);
		}

		private void attemptMove(int facing) {
			if (facing == -1)
				return;
			if (getGidrah().calcMove(Facing.DX[facing] * getMove(), Facing.DY[facing] * getMove(), true)) {
				getGidrah().calcMove(Facing.DX[facing] * getMove(), Facing.DY[facing] * getMove(), false);
			} else {
				// Bumped!
				wander();
			}
		}

		private void wander() {
			wanderFacing = Util.random(0, 3);
			// Rotates the facing by one, modulo 4, at most three times until a one-pixel test move
			// is open; if none is, the last one tried is kept.
			for (int i = 0; i < 3 && !getGidrah().calcMove(Facing.DX[wanderFacing], Facing.DY[wanderFacing], true); i++) {
				wanderFacing = (wanderFacing + 1) % 4;
			}
			bumpX = getGidrah().getTileX();
			bumpY = getGidrah().getTileY();
			wanderDistance = Util.random(1, MAX_WANDER_DISTANCE);
			phase = PHASE_WANDER;
			hfirst = !hfirst;
			restart();
		}

		/**
		 * Try to find a path to the target
		 */
		private void doFind() {
			if (pathFinder == null) {
				// Built on first use; restart issues findPath only when a finder exists.
				pathFinder = new AStarInt(new PathFinder(), BRAIN_SIZE);
			}
			tick++;
			if (tick > REEVALUATION_TIME)
				restart();

			for (int i = 0; i < THINK_TIME; i++) {
				int state = pathFinder.nextStep();

				switch (state) {
					case PathFinderInt.SEARCH_STATE_SUCCEEDED:
						// findTick is armed only when idle, so finding a path again during the
						// hold does not extend it.
						if (findTick == 0) {
							findTick = MIN_FIND_MOVES;
						}
						doMove();
						return;
					case PathFinderInt.SEARCH_STATE_FAILED:
						// Can't think of a way.  Better sulk or bimble
						wander();
						return;
					// No request or a cancelled one: issue a fresh findPath and keep stepping.
					case PathFinderInt.SEARCH_STATE_NOT_INITIALIZED:
					case PathFinderInt.SEARCH_STATE_CANCELLED:
						restart();
						break;
					case PathFinderInt.SEARCH_STATE_INVALID:
						assert false : this + " SEARCH_STATE_INVALID";
						return;
					case PathFinderInt.SEARCH_STATE_SEARCHING:
						break;
					default:
						assert false;
				}
			}
		}

		private void restart() {
			// Start the search again
			tick = 0;
			path.clear();
			pathIndex = 0;

			updateTarget();

			if (pathFinder != null) {
				pathFinder.findPath(pack(getGidrah().getTileX(), getGidrah().getTileY()), pack(targetX, targetY), path);
			}
		}

		private void doMove() {
			int tx, ty;

			tx = (path.get(pathIndex) & 0xFFFF)*32;
			ty = (path.get(pathIndex) >> 16)*32;
			// Skips nodes whose pixel origin the gidrah already occupies; standing at (64, 96)
			// passes node (2, 3). Finishing the list resets the phase and searches anew.
			while (getMapX() == tx && getMapY() == ty) {
				// Progress the path
				pathIndex++;
				if (pathIndex == path.size()) {
					// Reached the end of the path
					phase = PHASE_MOVE;
					restart();
					return;
				}
				tx = (path.get(pathIndex) & 0xFFFF)*32;
				ty = (path.get(pathIndex) >> 16)*32;
			}


			// Path following counts toward REEVALUATION_TIME as well, so a long walk is
			// re-planned.
			tick++;

			doDirect(tx, ty);
		}
	}

	/**
	 * Constructor for HomingBrain.
	 */
	public HomingBrain() {
		super();
	}


	/**
	 * Constructor for HomingBrain.
	 * @param name
	 */
	public HomingBrain(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see droid.BrainFeature#spawn(droid.entities.Gidrah)
	 */
	public Brain spawn(Gidrah gidrah) {
		// Each gidrah gets its own instance holding its own path and counters.
		return new HomingBrainInstance(gidrah);
	}

	/**
	 * @see droid.BrainFeature#getDescription()
	 */
	public String getDescription() {
		return "MULTICORE";
	}

	/**
	 * @see droid.BrainFeature#isIntelligent()
	 */
	public boolean isIntelligent() {
		return true;
	}

}
