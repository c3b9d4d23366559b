// Stand-in for the engine's SoundEffect, written from the game's callers: a voice with a buffer and an owner,
// no audio. Game.allocateSound creates or re-allocates (steals) them.
package com.shavenpuppy.jglib.sound;

import com.shavenpuppy.jglib.openal.ALBuffer;

/**
 * A playing sound, owned by whoever allocated it.
 */
public class SoundEffect {

	private ALBuffer buffer;
	private Object owner;
	private boolean active;
	private float gain;
	private int priority;

	public SoundEffect(ALBuffer buffer, Object owner) {
		allocate(buffer, owner);
	}

	/**
	 * (Re)starts this voice playing the buffer for a new owner.
	 */
	public void allocate(ALBuffer buffer, Object owner) {
		this.buffer = buffer;
		this.owner = owner;
		active = true;
		gain = buffer == null ? 1f : buffer.getGain();
		priority = buffer == null ? 0 : buffer.getPriority();
	}

	/**
	 * @return true until stopped or deactivated
	 */
	public boolean isActive() {
		return active;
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

	public void setGain(float gain, Object owner) {
		if (isOwnedBy(owner)) {
			this.gain = gain;
		}
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}
}
