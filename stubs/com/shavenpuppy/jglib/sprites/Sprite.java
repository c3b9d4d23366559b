// Stand-in for the engine's Sprite, written from the game's callers: a pooled sprite with location, layer,
// scale, angle, alpha, tint and an animation player; it draws its image as a blank quad.
//
// Engine use (by the Screen stand-in, which keeps the pool): new Sprite(), allocate(owner) to hand it out
// fresh, isAllocated() until deallocate(); each frame tick() (advances the animation) and render() (draws it
// if visible), by ascending getLayer().
package com.shavenpuppy.jglib.sprites;

import java.io.Serializable;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

import com.shavenpuppy.jglib.util.FPMath;

/**
 * A sprite. Location in screen pixels (+y up), angle and scale in FPMath units, alpha 0..255.
 */
public class Sprite implements ISprite, Animated, Serializable {

	private static final long serialVersionUID = 1L;

	/** Shown when a sprite has no image */
	private static SpriteImage missingImage;

	/** At most this many commands run in one tick (guards goto loops without frames) */
	private static final int MAX_COMMANDS_PER_TICK = 64;

	private transient boolean allocated;
	private transient Object owner;

	private float x, y, ox, oy;
	private boolean visible;
	private int layer;
	private int alpha;
	private int xscale, yscale;
	private int angle;
	private final Color color = new Color();
	private boolean flash, mirrored, flipped, paused;

	private SpriteImage image;
	private Animation animation;
	private int sequence;
	private int event;
	/** Ticks left to show the current frame */
	int frameTicks;

	public Sprite() {
	}

	/**
	 * Makes this sprite fresh (visible, white, alpha 255, scale 1, no image) and hands it to a new owner.
	 */
	public void allocate(Object owner) {
		allocated = true;
		this.owner = owner;
		x = y = ox = oy = 0f;
		visible = true;
		layer = 0;
		alpha = 255;
		xscale = yscale = FPMath.ONE;
		angle = 0;
		color.set(255, 255, 255, 255);
		flash = mirrored = flipped = paused = false;
		image = null;
		animation = null;
		sequence = event = frameTicks = 0;
	}

	public static void setMissingImage(SpriteImage img) {
		missingImage = img;
	}

	/**
	 * Returns this sprite to its pool.
	 */
	public void deallocate() {
		allocated = false;
		owner = null;
	}

	public boolean isAllocated() {
		return allocated;
	}

	public Object getOwner() {
		return owner;
	}

	/** z is not used in the stand-in */
	public void setLocation(float x, float y, float z) {
		this.x = x;
		this.y = y;
	}

	/** z is not used in the stand-in */
	public void setOffset(float x, float y, float z) {
		ox = x;
		oy = y;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public int getLayer() {
		return layer;
	}

	/** No y-sorting in the stand-in */
	public void setYSortOffset(int ySortOffset) {
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setScale(int scale) {
		setScale(scale, scale);
	}

	public void setScale(int xscale, int yscale) {
		this.xscale = xscale;
		this.yscale = yscale;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public int getAngle() {
		return angle;
	}

	public void setColors(ReadableColor c) {
		color.setColor(c);
	}

	public void setFlash(boolean flash) {
		this.flash = flash;
	}

	public boolean isFlashing() {
		return flash;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public boolean isMirrored() {
		return mirrored;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * Shows an image (a running animation carries on and will replace it at its next frame).
	 */
	public void setImage(SpriteImage image) {
		this.image = image;
	}

	/**
	 * Plays an animation from its start (null stops animating and keeps the current image).
	 */
	public void setAnimation(Animation animation) {
		this.animation = animation;
		sequence = 0;
		frameTicks = 0;
		if (animation != null) {
			event = 0;
			runAnimation();
		}
	}

	public Animation getAnimation() {
		return animation;
	}

	public void setAppearance(AnimatedAppearance appearance) {
		appearance.toAnimated(this);
	}

	/**
	 * Advances the animation one tick: when the current frame's duration is up, runs commands until one stops.
	 */
	public void tick() {
		if (paused || animation == null) {
			return;
		}
		if (frameTicks > 0 && --frameTicks > 0) {
			return;
		}
		runAnimation();
	}

	private void runAnimation() {
		for (int i = 0; i < MAX_COMMANDS_PER_TICK && animation != null; i ++) {
			if (sequence < 0 || sequence >= animation.getNumCommands()) {
				return;
			}
			if (!animation.getCommand(sequence).execute(this, 1)) {
				return;
			}
		}
	}

	/**
	 * Draws the image as a blank quad at location+offset, in colour*alpha (white when flashing), rotated and
	 * scaled about its hotspot. Nothing is drawn when invisible or without an image.
	 */
	public void render() {
		SpriteImage img = image != null ? image : missingImage;
		if (!visible || img == null) {
			return;
		}
		boolean textured = GL11.glIsEnabled(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glPushMatrix();
		GL11.glTranslatef(x + ox, y + oy, 0f);
		GL11.glRotatef(angle * 360f / 65536f, 0f, 0f, 1f);
		GL11.glScalef((mirrored ? -xscale : xscale) / (float) FPMath.ONE, (flipped ? -yscale : yscale) / (float) FPMath.ONE, 1f);
		int a = Math.max(0, Math.min(255, color.getAlpha() * alpha / 255));
		if (flash) {
			GL11.glColor4ub((byte) 255, (byte) 255, (byte) 255, (byte) a);
		} else {
			GL11.glColor4ub(color.getRedByte(), color.getGreenByte(), color.getBlueByte(), (byte) a);
		}
		float x0 = -img.hotspotx, y0 = -img.hotspoty;
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glVertex2f(x0, y0);
		GL11.glVertex2f(x0 + img.w, y0);
		GL11.glVertex2f(x0 + img.w, y0 + img.h);
		GL11.glVertex2f(x0, y0 + img.h);
		GL11.glEnd();
		GL11.glPopMatrix();
		if (textured) {
			GL11.glEnable(GL11.GL_TEXTURE_2D);
		}
	}
}
