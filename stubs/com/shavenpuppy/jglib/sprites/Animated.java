// Stand-in for the engine's Animated, written from the game's callers: what animation commands act on.
package com.shavenpuppy.jglib.sprites;

/**
 * Something an animation plays on (a Sprite).
 */
public interface Animated {

	/** @return the index of the current animation command */
	int getSequence();

	void setSequence(int sequence);
}
