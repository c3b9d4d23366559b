/*
 * Draws a jittering beam from (sx, sy) to (tx, ty) with a progress sprite at the target, then
 * fades it out. setLocation supplies the endpoints and progress ratio, and doUpdate rebuilds
 * per-point edge coordinates with random sideways wobble. doRender draws them as a translucent
 * cyan halo strip followed by a narrower white core strip. finish starts a FADE_DURATION-tick fade
 * and frees the sprite, and isActive turns false once the fade completes.
 */
package droid;

import com.shavenpuppy.jglib.interpolators.Interpolator;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.sprites.Sprite;

import net.puppygames.applet.effects.Effect;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadablePoint;

/**
 * Transfer Effect
 */
public class TransferEffect extends Effect {

	private static final int FADE_DURATION = 15;
	private static final float MAX_WIDTH = 3f;
	private static final float MAX_WOBBLE = 16f;
	private static final float WOBBLE_FACTOR = 0.5f;
	private static final float WIDTH_FACTOR = 0.1f;
	private static final int SEGMENT_LENGTH = 8;

	private static final int PROGRESS_OFFSET = 12;

	/**
	 * Rises from start to end over the first half of the fraction and falls back over the second
	 * half, so width and wobble are zero at both beam ends and peak mid-beam.
	 */
	private static final Interpolator INTERPOLATOR = new Interpolator() {
		private static final long serialVersionUID = 1L;

		public int interpolate(int start, int end, int fraction) {
			return 0;
		}

		public float interpolate(float start, float end, float fraction) {
			if (fraction < 0.5f) {
				return SineInterpolator.instance.interpolate(start, end, fraction * 2f);
			}
			return SineInterpolator.instance.interpolate(end, start, (fraction - 0.5f) * 2f);
		}
	};

	private Sprite progress;

	private int sx;
	private int sy;
	private int tx;
	private int ty;
	private boolean fading;
	private float ratio;

	private int tick;

	private float[] x0;
	private float[] y0;
	private float[] x1;
	private float[] y1;
	private float[] x2;
	private float[] y2;
	private float[] x3;
	private float[] y3;

	private int length;

	/**
	 * @see net.puppygames.applet.effects.Effect#doSpawn()
	 */
	protected void doSpawn() {
		progress = getScreen().allocateSprite(this);
		progress.setLayer(8);
	}

	protected void doRemove() {
		if (progress != null) {
			progress.deallocate();
			progress = null;
		}
	}

	public void setLocation(int sx, int sy, int tx, int ty, float ratio) {
		this.sx = sx;
		this.sy = sy;
		this.tx = tx;
		this.ty = ty;
		this.ratio = ratio;
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doUpdate()
	 */
	protected void doUpdate() {
		int ox;
		int oy;
		ReadablePoint offset = getOffset();
		// With no offset the effect's coordinates are used as they are.
		if (offset == null) {
			ox = 0;
			oy = 0;
		} else {
			ox = offset.getX();
			oy = offset.getY();
		}

		if (progress != null) {
			progress.setLocation(tx + ox, ty + oy - PROGRESS_OFFSET, 0);
			progress.setImage(Res.getProgressImage(ratio));
		}

		double dx = tx - sx;
		double dy = ty - sy;

		// Beam direction rotated by 90 degrees; width and wobble are applied along this
		// perpendicular.
		double tangent = Math.atan2(dy, dx) + Math.PI / 2d;

		double dist = Math.sqrt(dx * dx + dy * dy);

		// The cast applies to dist before the division, so a distance of 100 gives 100 / 8 = 12,
		// plus 1, for 13 points.
		length = (int) dist / SEGMENT_LENGTH + 1;

		// Arrays are only reallocated when they must grow, so a shorter beam reuses larger arrays;
		// all loops are bounded by length, not by the array size.
		if (x0 == null || x0.length < length) {
			x0 = null;
			y0 = null;
			x1 = null;
			y1 = null;
			x2 = null;
			y2 = null;
			x3 = null;
			y3 = null;
			x0 = new float[length];
			y0 = new float[length];
			x1 = new float[length];
			y1 = new float[length];
			x2 = new float[length];
			y2 = new float[length];
			x3 = new float[length];
			y3 = new float[length];
		}

		for (int i = 0; i < length; i ++) {
			float r = i / (float) (length - 1);

			// The width cap 0.8 * i reaches MAX_WIDTH 3 at i = 4, and the wobble cap 4 * i reaches
			// 16 at i = 4; INTERPOLATOR then tapers both toward the ends.
			double width = INTERPOLATOR.interpolate(0f, Math.min(MAX_WIDTH, i * WIDTH_FACTOR * SEGMENT_LENGTH), r);
			double wobble = INTERPOLATOR.interpolate(0f, Math.min(MAX_WOBBLE, i * WOBBLE_FACTOR * SEGMENT_LENGTH), r);

			// The random factor lies in [-0.5, 0.5), so a point shifts at most half the wobble
			// either side, and it changes on every update.
			wobble *= Math.random() - 0.5;

			float x = LinearInterpolator.instance.interpolate(sx, tx, r) + (float) (Math.cos(tangent) * wobble) + ox;
			float y = LinearInterpolator.instance.interpolate(sy, ty, r) + (float) (Math.sin(tangent) * wobble) + oy;

			// x0/x1 are the core edges at plus or minus width; x2/x3 below are the halo edges, one
			// unit wider on each side.
			x0[i] = x - (float) (Math.cos(tangent) * width);
			y0[i] = y - (float) (Math.sin(tangent) * width);
			x1[i] = x + (float) (Math.cos(tangent) * width);
			y1[i] = y + (float) (Math.sin(tangent) * width);
			x2[i] = x - (float) (Math.cos(tangent) * (width + 1.0));
			y2[i] = y - (float) (Math.sin(tangent) * (width + 1.0));
			x3[i] = x + (float) (Math.cos(tangent) * (width + 1.0));
			y3[i] = y + (float) (Math.sin(tangent) * (width + 1.0));
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doRender()
	 */
	protected void doRender() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);

		// Alpha falls from 1 at tick 0 to 0 at tick 15; for example, tick 5 gives about 0.67.
		float alpha = fading ? LinearInterpolator.instance.interpolate(1f, 0f, tick / (float) FADE_DURATION) : 1f;
		// The halo is drawn first at half alpha; with additive blending the white core drawn next
		// brightens the middle.
		GL11.glColor4f(0f, 0.94f, 1f, alpha / 2f);
		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
		for (int i = 0; i < length - 1; i ++) {
			GL11.glVertex2f(x2[i], y2[i]);
			GL11.glVertex2f(x2[i + 1], y2[i + 1]);
			GL11.glVertex2f(x3[i], y3[i]);
			GL11.glVertex2f(x3[i + 1], y3[i + 1]);
		}
		GL11.glEnd();

		GL11.glColor4f(1f, 1f, 1f, alpha);
		GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
		for (int i = 0; i < length - 1; i ++) {
			GL11.glVertex2f(x0[i], y0[i]);
			GL11.glVertex2f(x0[i + 1], y0[i + 1]);
			GL11.glVertex2f(x1[i], y1[i]);
			GL11.glVertex2f(x1[i + 1], y1[i + 1]);
		}
		GL11.glEnd();
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#doTick()
	 */
	protected void doTick() {
		if (fading) {
			tick ++;
		}
	}

	/**
	 * @see net.puppygames.applet.effects.Effect#isActive()
	 */
	public boolean isActive() {
		// Stays active until fading has started and 15 ticks have passed.
		return !fading || tick < FADE_DURATION;
	}

	public void finish() {
		fading = true;

		// The progress sprite is released at once, while the beam itself keeps fading.
		if (progress != null) {
			progress.deallocate();
			progress = null;
		}
	}

}
