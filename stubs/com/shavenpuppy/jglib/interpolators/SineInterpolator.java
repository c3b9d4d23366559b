// Stand-in for the engine's SineInterpolator, written from the game's callers: a sine ease in and out.
package com.shavenpuppy.jglib.interpolators;

import com.shavenpuppy.jglib.util.FPMath;

/**
 * Sine-eased interpolation: slow at both ends, the midpoint at a fraction of 0.5.
 */
public class SineInterpolator implements Interpolator {

	private static final long serialVersionUID = 1L;

	public static final SineInterpolator instance = new SineInterpolator();

	private SineInterpolator() {
	}

	public int interpolate(int start, int end, int fraction) {
		return (int) interpolate((float) start, (float) end, fraction / (float) FPMath.ONE);
	}

	public float interpolate(float start, float end, float fraction) {
		return start + (end - start) * (float) (1.0 - Math.cos(Math.PI * fraction)) * 0.5f;
	}
}
