// Stand-in for the engine's Interpolator, written from the game's callers: the interface only.
package com.shavenpuppy.jglib.interpolators;

import java.io.Serializable;

/**
 * Interpolates between two values by a fraction (0 gives start, 1 gives end; FPMath.ONE for the int form).
 */
public interface Interpolator extends Serializable {

	int interpolate(int start, int end, int fraction);

	float interpolate(float start, float end, float fraction);
}
