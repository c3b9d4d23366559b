// Stand-in for the engine's SoundEffect, written from the game's callers: a voice with a buffer and an owner,
// no audio. Game.allocateSound creates a new one each time.
package com.shavenpuppy.jglib.sound;

import com.shavenpuppy.jglib.openal.ALBuffer;

/**
 * A playing sound, owned by whoever allocated it.
 */
public class SoundEffect {

	private ALBuffer buffer;
	private Object owner;
	private boolean active = true;

	public SoundEffect(ALBuffer buffer, Object owner) {
		this.buffer = buffer;
		this.owner = owner;
	}

	public ALBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Stops the sound if the owner still owns it.
	 */
	public void stop(Object owner) {
		if (isOwnedBy(owner)) {
			active = false;
		}
	}

	/**
	 * Stops the sound and frees the voice.
	 */
	public void deactivate() {
		active = false;
		owner = null;
	}

	public boolean isOwnedBy(Object owner) {
		return active && this.owner == owner;
	}

	/** No audio: nothing to set */
	public void setGain(float gain, Object owner) {
	}

	/** No audio: nothing to set */
	public void setPriority(int priority) {
	}
}
