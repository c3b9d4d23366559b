// Stand-in for the engine's BlastEffect, written from the game's callers: a blast whose radius grows to
// its full size over its duration, then fades. Draws nothing.
package net.puppygames.applet.effects;

import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.opengl.GLTexture;

/**
 * An expanding blast.
 */
public class BlastEffect extends Effect {

	private final int duration, fadeDuration;
	private final float radius;
	private int tick;

	public BlastEffect(int x, int y, int duration, int fadeDuration, float radius, float radius2, GLTexture texture) {
		this.duration = duration;
		this.fadeDuration = fadeDuration;
		this.radius = radius;
	}

	protected void doTick() {
		tick ++;
	}

	public boolean isActive() {
		return super.isActive() && tick < duration + fadeDuration;
	}

	/** Nothing to draw differently in the stand-in */
	public void setFadeWhenExpanding(boolean fade) {
	}

	/** No sound in the stand-in */
	public void setSound(ALBuffer sound) {
	}

	/**
	 * @return the current radius: grows from 0 to the full radius over the duration
	 */
	public float getRadius() {
		return duration <= 0 || tick >= duration ? radius : radius * tick / duration;
	}
}
