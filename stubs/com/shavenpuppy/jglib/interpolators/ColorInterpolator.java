// Stand-in for the engine's ColorInterpolator, written from the game's callers: interpolates each component.
package com.shavenpuppy.jglib.interpolators;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Colour interpolation.
 */
public class ColorInterpolator {

	private ColorInterpolator() {
	}

	/**
	 * Writes the colour from..to at the ratio (0 gives from, 1 gives to) into dest, and returns dest.
	 */
	public static Color interpolate(ReadableColor from, ReadableColor to, float ratio, Interpolator interp, Color dest) {
		dest.set(
			component(from.getRed(), to.getRed(), ratio, interp),
			component(from.getGreen(), to.getGreen(), ratio, interp),
			component(from.getBlue(), to.getBlue(), ratio, interp),
			component(from.getAlpha(), to.getAlpha(), ratio, interp));
		return dest;
	}

	private static int component(int a, int b, float ratio, Interpolator interp) {
		return Math.max(0, Math.min(255, (int) interp.interpolate((float) a, (float) b, ratio)));
	}
}
