// Stand-in for the engine's StrobeEffect, written from the game's callers: a full-screen flash lasting
// some ticks. Draws nothing.
package net.puppygames.applet.effects;

import org.lwjgl.util.ReadableColor;

/**
 * A screen flash.
 */
public class StrobeEffect extends Effect {

	private final int duration;
	private int tick;

	public StrobeEffect(ReadableColor colour, int duration) {
		this.duration = duration;
	}

	protected void doTick() {
		tick ++;
	}

	public boolean isActive() {
		return super.isActive() && tick < duration;
	}
}
