// Stand-in for the engine's PowerDisplay, written from the game's callers: a row of bars, some lit, with
// hit-testing of the bar under a point. Draws nothing.
package net.puppygames.applet.widgets;

import org.lwjgl.util.Rectangle;

/**
 * A bar display.
 */
public class PowerDisplay {

	private final Rectangle bounds;
	private final int bars;

	PowerDisplay(Rectangle bounds, int bars) {
		this.bounds = bounds;
		this.bars = bars;
	}

	/**
	 * @param used how many bars are lit (not drawn in the stand-in)
	 */
	public void setUsed(int used) {
	}

	public void setVisible(boolean visible) {
	}

	public void cleanup() {
	}

	/**
	 * @return the bar under the point (from 0), or -1
	 */
	public int getBarAt(int x, int y) {
		if (bounds == null || bars <= 0 || !bounds.contains(x, y)) {
			return -1;
		}
		return Math.min(bars - 1, (x - bounds.getX()) * bars / bounds.getWidth());
	}
}
