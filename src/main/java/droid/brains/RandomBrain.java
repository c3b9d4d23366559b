/*
 * Moves a gidrah in random straight runs, picking a new facing and a run length from the feature's
 * minMove to maxMove whenever a run ends or a move is blocked. At each run's end a non-rabbit
 * gidrah may pause instead, and a gidrah near enough to see the player takes one axis-by-axis step
 * toward it. Pause time and run length are counted in thinks by waitTick and tick.
 */
package droid.brains;

import com.shavenpuppy.jglib.util.Util;

import droid.Brain;
import droid.BrainFeature;
import droid.Facing;
import droid.Paradroid;
import droid.entities.Gidrah;
import droid.entities.Player;

/**
 * Random brain
 */
public class RandomBrain extends BrainFeature {

	/** Minimum waiting time */
	private static final int MIN_WAIT_TIME = 20;

	/** Maximum waiting time */
	private static final int MAX_WAIT_TIME = 120;

	/**
	 * RandomBrainInstance
	 */
	public class RandomBrainInstance extends BrainFeature.BrainInstance {

		private static final long serialVersionUID = 1L;

		/** Tick time */
		private int tick;

		/** Special moves */
		private int dir = 1;

		/** Current facing */
		private int facing;

		/** Wait time */
		private int waitTick;

		/** Direction */
		private boolean hfirst;

		/**
		 * Constructor for BrainInstance.
		 * @param gidrah
		 */
		protected RandomBrainInstance(Gidrah gidrah) {
			super(gidrah);
			facing = Util.random(0, 3);
		}

		/**
		 * Simulate
		 */
		protected void doThink() {
			if (waitTick > 0) {
				waitTick--;
				setMoving(false);
				return;
			}

			int move = getMove();

			if (tick <= 0) {
				// Roughly one run end in five becomes a pause of MIN_WAIT_TIME to MAX_WAIT_TIME
				// thinks; rabbits never pause.
				if (!getGidrah().isRabbit() && Math.random() < 0.2) {
					waitTick = Util.random(MIN_WAIT_TIME, MAX_WAIT_TIME);
					setMoving(false);
					return;
				}
				Player player = Paradroid.getGameState().getPlayer();
				float dist = getGidrah().getDistanceTo(player);
				// Too close (under minimum range), beyond twice maximum range, or out of sight:
				// pick a new random run. Otherwise step toward the player.
				if (dist < getGidrah().getFeature().getMinRange()) {
					newDirection();
				} else if (dist < (getGidrah().getFeature().getMaxRange() * 2)) {
					if (getGidrah().canSee(player)) {
						// A direct step does not reset tick, so the next think decides again.
						doDirect(player.getMapX(), player.getMapY());
					} else {
						newDirection();
					}
				} else {
					newDirection();
				}
			}

			tick--;

			int tries = 0;
			boolean ok = false;
			do {
				// Up to three attempts, each blocked one drawing a fresh random facing and run,
				// which may repeat a blocked facing.
				ok = getGidrah().calcMove(Facing.DX[facing] * move, Facing.DY[facing] * move, true);
				if (!ok)
					newDirection();
				tries++;
			} while (!ok && tries < 3);

			if (!ok) {
				dir = -dir;
				setMoving(false);
				return;
			}

			getGidrah().calcMove(Facing.DX[facing] * move, Facing.DY[facing] * move, false);
			setMoving(true);
		}

		private void doDirect(int tx, int ty) {
			int dx = tx - getGidrah().getMapX();
			int dy = ty - getGidrah().getMapY();

			int move = getMove();
			// Steps are clamped to the remaining distance and tried along the preferred axis
			// first, falling back to the other; a blocked result picks a new random run.
			int movePixelsX = Math.min(Math.abs(dx), move);
			int movePixelsY = Math.min(Math.abs(dy), move);

			int ddx, ddy;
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
				newDirection();
				return;
			}

			if (getGidrah().calcMove(ddx, ddy, true)) {
				getGidrah().calcMove(ddx, ddy, false);
			} else {
				newDirection();
			}
		}

		private void newDirection() {
			facing = Util.random(0, 3);
			// Run length in thinks; tick counts down once per moving think.
			tick = Util.random(minMove, maxMove);
		}
	}

	/** Min number of steps to move in the same direction */
	private int minMove;

	/** Max move */
	private int maxMove;

	/**
	 * @see droid.BrainFeature#spawn(droid.entities.Gidrah)
	 */
	public Brain spawn(Gidrah gidrah) {
		return new RandomBrainInstance(gidrah);
	}

	/**
	 * @see droid.BrainFeature#getDescription()
	 */
	public String getDescription() {
		return "SINGLE CORE";
	}

	/**
	 * @see droid.BrainFeature#isIntelligent()
	 */
	public boolean isIntelligent() {
		return false;
	}

}
