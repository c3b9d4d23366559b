package droid;

import com.shavenpuppy.jglib.util.FPMath;

/**
 * Constants for facings, and calculation thereof
 */
public abstract class Facing {

	/** Facing East */
	public final static int EAST = 0;

	/** Facing North */
	public final static int NORTH = 1;

	/** Facing West */
	public final static int WEST = 2;

	/** Facing South */
	public final static int SOUTH = 3;

	/** dx to move one in a facing */
	public final static int[] DX = new int[] { 1, 0, -1, 0 };
	
	/** dy to move one in a facing */
	public final static int[] DY = new int[] { 0, 1, 0, -1 };
	
	/** Rotation angle, FPMath format */
	public final static int[] ANGLE = new int[] { 0, FPMath.QUARTER, FPMath.HALF, FPMath.HALF + FPMath.QUARTER };

	/**
	 * Can't inst
	 */
	private Facing() {
	}

	/**
	 * Calculates a facing from a given dx/dy
	 * @param ddx
	 * @param ddy
	 * @param oldFacing
	 * @return the new facing
	 */
	public static int calcFacing(int ddx, int ddy, int oldFacing) {
		// If we're exactly up/down/left/right, no fuss
		if ((ddy > 0) && ddx == 0) {
			return NORTH;
		} else if ((ddy < 0) && ddx == 0) {
			return SOUTH;
		} else if ((ddx > 0) && ddy == 0) {
			return EAST;
		} else if ((ddx < 0) && ddy == 0) {
			return WEST;
		} else if (ddx == 0 && ddy == 0) {
			return oldFacing;
		}

		// Bit harder with diagonals. 
		switch (oldFacing) {
			case NORTH:
				if (ddy < 0) {
					return SOUTH;
				}
				break;
			case SOUTH:
				if (ddy > 0) {
					return NORTH;
				}
				break;
			case EAST:
				if (ddx < 0) {
					return WEST;
				}
				break;
			case WEST:
				if (ddx > 0) {
					return EAST;
				}
				break;
		}
		return oldFacing;
	}

}
