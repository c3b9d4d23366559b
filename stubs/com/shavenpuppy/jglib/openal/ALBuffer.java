// Stand-in for the engine's ALBuffer, written from the game's callers: a named sound with a gain and priority,
// no audio.
package com.shavenpuppy.jglib.openal;

import com.shavenpuppy.jglib.Resource;

/**
 * A sound sample (tag <buffer name=".." gain="1" priority="1"/>).
 */
public class ALBuffer extends Resource {

	private static final long serialVersionUID = 1L;

	private float gain = 1f;
	private int priority = 1;

	private ALBuffer() {
	}

	public float getGain() {
		return gain;
	}

	public int getPriority() {
		return priority;
	}
}
