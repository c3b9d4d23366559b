// Stand-in for the engine's LinearInterpolator, written from the game's callers: an unclamped lerp.
package com.shavenpuppy.jglib.interpolators;

import com.shavenpuppy.jglib.util.FPMath;

/**
 * Linear interpolation, not clamped.
 */
public class LinearInterpolator implements Interpolator {

	private static final long serialVersionUID = 1L;

	public static final LinearInterpolator instance = new LinearInterpolator();

	private LinearInterpolator() {
	}

	public int interpolate(int start, int end, int fraction) {
		return start + (int) ((long) (end - start) * fraction / FPMath.ONE);
	}

	public float interpolate(float start, float end, float fraction) {
		return start + (end - start) * fraction;
	}
}
