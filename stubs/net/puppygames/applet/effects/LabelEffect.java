// Stand-in for the engine's LabelEffect, written from the game's callers: a text label (not drawn) with a
// delay, a duration (0 = until removed) and a fade. Its text is printed to stdout when shown or changed.
package net.puppygames.applet.effects;

import org.lwjgl.util.ReadableColor;

import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.opengl.GLFont;

/**
 * A text label.
 */
public class LabelEffect extends Effect {

	private final GLFont font;
	private String text;
	private final int duration, fadeDuration;
	private int delay, tick, fadeTick;
	private boolean fading, done;

	public LabelEffect(GLFont font, String text, ReadableColor top, ReadableColor bottom, int duration, int fadeDuration) {
		this.font = font;
		this.text = text;
		this.duration = duration;
		this.fadeDuration = fadeDuration;
	}

	protected void doSpawn() {
		if (delay == 0) {
			print();
		}
	}

	private void print() {
		if (text != null && text.length() > 0) {
			System.out.println("[text] " + text);
		}
	}

	protected void doTick() {
		if (delay > 0) {
			if (--delay == 0) {
				print();
			}
			return;
		}
		doSimpleTick();
		if (fading) {
			if (++fadeTick >= fadeDuration) {
				done = true;
			}
		} else if (duration > 0 && ++tick >= duration) {
			finish();
		}
	}

	/**
	 * Called every tick (after the delay).
	 */
	protected void doSimpleTick() {
	}

	/**
	 * Start fading out.
	 */
	public void finish() {
		fading = true;
		if (fadeTick >= fadeDuration) {
			done = true;
		}
	}

	public boolean isActive() {
		return super.isActive() && !done;
	}

	/** Nothing is drawn in the stand-in */
	public void setLocation(float x, float y) {
	}

	/** Nothing is drawn in the stand-in */
	public void setVelocity(float vx, float vy) {
	}

	/** Nothing is drawn in the stand-in */
	public void setAcceleration(float ax, float ay) {
	}

	/** No sound in the stand-in */
	public void setSound(ALBuffer sound) {
	}

	/**
	 * @param delay ticks before the label appears
	 */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	/**
	 * Sets the text; printed when it changes while shown.
	 */
	public void setText(String newText) {
		boolean changed = newText == null ? text != null : !newText.equals(text);
		text = newText;
		if (changed && getScreen() != null && delay == 0 && isActive()) {
			print();
		}
	}

	/** Nothing is drawn in the stand-in */
	public void setAlpha(int alpha) {
	}

	/** Nothing is drawn in the stand-in */
	public void setVisible(boolean visible) {
	}

	/**
	 * @return the width of the text in pixels
	 */
	public int getWidth() {
		if (text == null) {
			return 0;
		}
		return font == null ? text.length() * 8 : (int) font.getStringBounds(text, 0, text.length(), null).getWidth();
	}
}
