package droid;

/**
 * Constants for the 8 headings, and calculation thereof. Like Facing, east is 0 and +y is north;
 * the headings go anticlockwise: 0 E, 1 NE, 2 N, 3 NW, 4 W, 5 SW, 6 S, 7 SE, so the odd ones are
 * the diagonals. -1 means no heading.
 */
public final class Heading {

	/** dx to move one in a heading */
	public final static int[] DX = new int[] { 1, 1, 0, -1, -1, -1, 0, 1 };

	/** dy to move one in a heading */
	public final static int[] DY = new int[] { 0, 1, 1, 1, 0, -1, -1, -1 };

	/**
	 * Can't inst
	 */
	private Heading() {
	}

	/**
	 * Calculates a heading from the signs of a given dx/dy
	 * @param dx
	 * @param dy
	 * @param oldHeading returned when dx and dy are both 0
	 * @return the new heading
	 */
	public static int calcHeading(int dx, int dy, int oldHeading) {
		int sx = Integer.signum(dx);
		int sy = Integer.signum(dy);
		for (int i = 0; i < 8; i ++) {
			if (DX[i] == sx && DY[i] == sy) {
				return i;
			}
		}
		return oldHeading;
	}

	/**
	 * @param heading a heading, or -1
	 * @return true if the heading is a diagonal (false for -1)
	 */
	public static boolean isDiagonal(int heading) {
		return heading >= 0 && (heading & 1) == 1;
	}

}
