// Stand-in for the engine's Range, written from the game's callers: a min..max pair loaded from "min,max".
package com.shavenpuppy.jglib.resources;

import java.io.Serializable;

/**
 * A range of float values.
 */
public class Range implements Serializable {

	private static final long serialVersionUID = 1L;

	private final float min;
	private final float max;

	public Range(float min, float max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * @return a random value from min to max
	 */
	public float getValue() {
		return min + (float) Math.random() * (max - min);
	}

	/**
	 * @return the highest value in the range
	 */
	public float getMax() {
		return max;
	}
}
