// Stand-in for the engine's Tickable, written from the game's callers: something a Screen ticks every frame.
package net.puppygames.applet;

/**
 * Ticked by its screen every frame (tick, then update), and dropped once it is no longer active.
 */
public interface Tickable {

	void tick();

	void update();

	boolean isActive();

	void remove();
}
