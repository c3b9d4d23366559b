// Stand-in for the engine's PowerDisplay, written from the game's callers: a row of bars drawn as blank quads,
// the lit ones bright, with hit-testing of the bar under a point.
package net.puppygames.applet.widgets;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Rectangle;

import net.puppygames.applet.effects.Effect;

/**
 * A bar display, drawn by its screen as an effect.
 */
public class PowerDisplay extends Effect {

	private final Rectangle bounds;
	private final int bars;
	private int used;
	private boolean visible = true;

	PowerDisplay(Rectangle bounds, int bars) {
		this.bounds = bounds;
		this.bars = bars;
	}

	/**
	 * @param used how many bars are lit
	 */
	public void setUsed(int used) {
		this.used = used;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void cleanup() {
		remove();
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

	protected void doRender() {
		if (!visible) {
			return;
		}
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		for (int i = 0; i < bars; i ++) {
			float c = i < used ? 1f : 0.25f;
			GL11.glColor3f(c, c, c);
			GL11.glRecti(bounds.getX() + i * bounds.getWidth() / bars, bounds.getY(), bounds.getX() + (i + 1) * bounds.getWidth() / bars - 2, bounds.getY() + bounds.getHeight());
		}
	}
}
