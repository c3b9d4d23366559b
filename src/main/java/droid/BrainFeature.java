package droid;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Animation;

import droid.entities.Gidrah;

import java.io.Serializable;

/**
 * The feature corresponding to a particular brain
 *
 */
public abstract class BrainFeature extends Feature {

	public static final float DIFFICULTY_PER_SPEEDUP = 1f;
	/**
	 * Each movement cycle spreads getMoveSpeed() over this many ticks.
	 */
	private static final int MOVE_TIMER = 32;

	/**
	 * move is the number of ticks spent moving before each pause, and pause is the pause length. A
	 * pause of 0 means the brain never pauses.
	 */
	private int move;
	private int pause;

	/**
	 * Base class for brain instances
	 */
	protected abstract class BrainInstance implements Brain, Serializable {

		private static final long serialVersionUID = 1L;

		private final Gidrah gidrah;

		private int moveTick;
		private int amountToMove;
		private boolean paused;
		private int tick;
		private boolean moving;

		/**
		 * Constructor
		 */
		protected BrainInstance(Gidrah gidrah) {
			super();
			this.gidrah = gidrah;
		}

		/**
		 * @return the gidrah associated with this brain
		 */
		protected final Gidrah getGidrah() {
			return gidrah;
		}

		/**
		 * @return the map x position of the gidrah
		 */
		protected final int getMapX() {
			return gidrah.getMapX();
		}

		/**
		 * @return the map y position of the gidrah
		 */
		protected final int getMapY() {
			return gidrah.getMapY();
		}

		/**
		 * @return the amount this brain wants to move us
		 */
		protected final int getMove() {
			return amountToMove;
		}

		/**
		 * Remove it
		 */
		public void remove() {
		}

		public final void think() {
			// While paused, the droid shows its still animation and does not move or think.
			if (paused) {
				tick ++;
				if (tick >= pause) {
					paused = false;
					tick = 0;
				}
				return;
			}

			if (pause > 0) {
				tick ++;
				if (tick >= move) {
					paused = true;
					gidrah.setAnimation(gidrah.getStillAnimation());
					tick = 0;
					return;
				}
			}

			// The per-tick move is the difference between successive cumulative interpolated
			// values. The last tick of the cycle takes the remainder, so one 32-tick cycle moves
			// exactly getMoveSpeed() minus the value at tick 0.
			int lastMove = (int)LinearInterpolator.instance.interpolate(0f, gidrah.getMoveSpeed(), moveTick / (float)MOVE_TIMER);
			moveTick++;
			if (moveTick == MOVE_TIMER) {
				moveTick = 0;
				amountToMove = gidrah.getMoveSpeed() - lastMove;
			} else {
				amountToMove = (int)LinearInterpolator.instance.interpolate(0f, gidrah.getMoveSpeed(), moveTick / (float)MOVE_TIMER)
					- lastMove;
			}

			// The subclass thinks only on ticks that actually move.
			if (amountToMove > 0) {
				doThink();
			}
			Animation newAnim;
			if (moving) {
				newAnim = gidrah.getMoveAnimation();
			} else {
				newAnim = gidrah.getStillAnimation();
			}
			// The animation is set only when it differs from the current one.
			if (gidrah.getAnimation() != newAnim) {
				gidrah.setAnimation(newAnim);
			}
		}

		/**
		 * Set whether we are moving or not
		 * @param moving
		 */
		public final void setMoving(boolean moving) {
			this.moving = moving;
		}

		/**
		 * @return whether we are moving
		 */
		public final boolean isMoving() {
			return moving;
		}

		/**
		 * Called when this brain is thinking about what to do.
		 */
		protected void doThink() {
		}

	}

	/**
	 * Constructor
	 */
	public BrainFeature() {
	}

	/**
	 * Constructor
	 * @param name
	 */
	public BrainFeature(String name) {
		super(name);
	}

	/**
	 * Spawn a brain onto the specified entity
	 * @param gidrah
	 * @return a Brain instance
	 */
	public abstract Brain spawn(Gidrah gidrah);

	/**
	 * @return Returns the description.
	 */
	public abstract String getDescription();

	/**
	 * @return whether it's an intelligent brain
	 */
	public abstract boolean isIntelligent();

}
