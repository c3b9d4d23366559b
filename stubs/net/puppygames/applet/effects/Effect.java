// Stand-in for the engine's Effect, written from the game's callers: spawned into a screen, ticked and
// rendered by it each frame, removed by it once no longer active.
package net.puppygames.applet.effects;

import org.lwjgl.util.ReadablePoint;

import net.puppygames.applet.Screen;

/**
 * A visual effect on a screen.
 */
public abstract class Effect {

	/** The screen it was spawned into */
	private transient Screen screen;

	/** Offset added to its location (may be null) */
	private transient ReadablePoint offset;

	/** Removed? */
	private transient boolean removed;

	public Effect() {
	}

	/**
	 * Spawn into the screen: the screen is stored first, then doSpawn(), then the screen ticks and renders it.
	 */
	public void spawn(Screen s) {
		screen = s;
		removed = false;
		doSpawn();
		s.addEffect(this);
	}

	/**
	 * Remove now (runs doRemove() once).
	 */
	public void remove() {
		if (removed || screen == null) {
			return;
		}
		removed = true;
		doRemove();
		screen.removeEffect(this);
	}

	/**
	 * Ask the effect to end gracefully. Here: remove it.
	 */
	public void finish() {
		remove();
	}

	/**
	 * @return false once the effect has ended; the screen then removes it
	 */
	public boolean isActive() {
		return !removed;
	}

	public void setOffset(ReadablePoint offset) {
		this.offset = offset;
	}

	protected ReadablePoint getOffset() {
		return offset;
	}

	protected Screen getScreen() {
		return screen;
	}

	/**
	 * One step: doTick(), then doUpdate(). Called by the screen every frame.
	 */
	public void tick() {
		doTick();
		doUpdate();
	}

	/**
	 * Engine: called by the screen in its render pass.
	 */
	public void render() {
		doRender();
	}

	protected void doSpawn() {
	}

	protected void doRemove() {
	}

	protected void doTick() {
	}

	protected void doUpdate() {
	}

	protected void doRender() {
	}
}
