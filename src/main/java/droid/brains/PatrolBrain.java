/*
 * Chases the gidrah's target, or the player, in a straight axis-by-axis line while it is visible
 * and within maximum range, and otherwise walks along a facing, turning when blocked. A blocked
 * chase sets patrolTick, so patrolling continues for MIN_PATROL_LENGTH patrol thinks before
 * chasing resumes. A gidrah that cannot move after three facings waits WAIT_DURATION thinks. The
 * turn, flip and cautious settings live on the feature, so every instance spawned from it reads
 * them and doPatrol's change to turn is seen by all.
 */
package droid.brains;

import com.shavenpuppy.jglib.util.Util;

import droid.Brain;
import droid.BrainFeature;
import droid.Facing;
import droid.IEntity;
import droid.Paradroid;
import droid.entities.Gidrah;

/**
 * Patrol brain
 */
public class PatrolBrain extends BrainFeature {

	/** How far to go before we stop */
	private static final int MIN_PATROL_LENGTH = 180;

	/** How long to wait */
	private static final int WAIT_DURATION = 120;

	/**
	 * PatrolBrainInstance
	 */
	public class PatrolBrainInstance extends BrainInstance {

		private static final long serialVersionUID = 1L;

		/** Length of the patrol */
		private int patrolTick;

		/** Wait tick */
		private int waitTick;

		/** The current facing */
		private int facing;

		/** The target */
		private int targetX;

		private int targetY;

		/** Direction */
		private boolean hfirst;

		/** Burble target */
		private IEntity target;

		/**
		 * Constructor for BrainInstance.
		 *
		 * @param gidrah
		 */
		protected PatrolBrainInstance(Gidrah gidrah) {
			super(gidrah);
			facing = Util.random(0, 3);

		}

		/**
		 * Update the target position
		 */
		protected void updateTarget() {
			if (getGidrah().getTarget() == null) {
				target = Paradroid.getGameState().getPlayer();
			} else {
				target = getGidrah().getTarget();
			}

			targetX = target.getTileX();
			targetY = target.getTileY();
		}

		/**
		 * Think
		 */
		protected void doThink() {
			// Waiting outranks everything: the gidrah stands still and the target is not even
			// refreshed.
			if (waitTick > 0) {
				waitTick--;
				setMoving(false);
				return;
			}

			updateTarget();

			float dist = getGidrah().getDistanceTo(target);
			// patrolTick must be zero and the target visible and within maximum range; otherwise
			// the gidrah patrols, counting patrolTick down.
			if (patrolTick == 0 && getGidrah().canSee(target, true) && dist <= getGidrah().getFeature().getMaxRange()) {
				// A cautious gidrah holds position once inside minimum range instead of closing
				// in.
				if (cautious && dist <= getGidrah().getFeature().getMinRange()) {
					setMoving(false);
					return;
				}

				int dx = (targetX * 32) - getMapX();
				int dy = (targetY * 32) - getMapY();

				// Within 4 pixels of the target tile's origin on both axes counts as arrived.
				if (Math.abs(dx) <= 4 && Math.abs(dy) <= 4) {
					setMoving(false);
					return;
				}

				doDirect(targetX * 32, targetY * 32);
			} else {
				if (patrolTick > 0)
					patrolTick--;
				doPatrol();
			}
		}

		private void doDirect(int tx, int ty) {
			int dx = tx - getGidrah().getMapX();
			int dy = ty - getGidrah().getMapY();

			int move = getMove();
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

			// No usable step either way switches to patrolling and suspends chasing for
			// MIN_PATROL_LENGTH patrol thinks.
			if (ddx == 0 && ddy == 0) {
				patrolTick = MIN_PATROL_LENGTH;
				doPatrol();
				return;
			}

			if (getGidrah().calcMove(ddx, ddy, true)) {
				getGidrah().calcMove(ddx, ddy, false);
			} else {
				patrolTick = MIN_PATROL_LENGTH;
				doPatrol();
			}
		}

		/**
		 * Wander in a direction
		 */
		private void doPatrol() {
			int move = getMove();

			int tries = 0;
			boolean ok = false;
			boolean didTurn = false;
			do {
				ok = getGidrah().calcMove(Facing.DX[facing] * move, Facing.DY[facing] * move, true);
				if (!ok) {
					// Adding 4 keeps the index non-negative even for a turn of -1; e.g. facing 3
					// with turn 1 gives 0.
					facing = (facing + turn + 4) % 4;
					didTurn = flip;
				}
				tries++;
			} while (!ok && tries < 3);

			if (!ok) {
				waitTick = WAIT_DURATION;
				setMoving(false);
				return;
			}

			// Occasionally reverse the turning direction
			if (didTurn || Util.random(0, 3) == 0) {
				// Runs when a block occurred with flip set, or at random. Adding 6 modulo 4 maps
				// turn 1 to 3 and 3 to 1, reversing the rotation; 0 and 2 swap likewise.
				turn = (turn + 6)%4;
			}

			getGidrah().calcMove(Facing.DX[facing] * move, Facing.DY[facing] * move, false);
			setMoving(true);
		}

	}

	private int turn;

	private boolean flip;

	private boolean cautious;

	/**
	 * @see droid.BrainFeature#spawn(droid.entities.Gidrah)
	 */
	public Brain spawn(Gidrah gidrah) {
		return new PatrolBrainInstance(gidrah);
	}

	/**
	 * @see droid.BrainFeature#getDescription()
	 */
	public String getDescription() {
		return "DUALCORE";
	}

	/**
	 * @see droid.BrainFeature#isIntelligent()
	 */
	public boolean isIntelligent() {
		return true;
	}

}
