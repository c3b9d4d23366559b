// Stand-in for the engine's FPMath, written from the game's callers: 16.16 fixed-point constants, also used as
// angle units (65536 per turn).
package com.shavenpuppy.jglib.util;

/**
 * Fixed point maths.
 */
public class FPMath {

	public static final int ONE = 65536;
	public static final int TWO = 131072;
	public static final int HALF = 32768;
	public static final int QUARTER = 16384;
	public static final int EIGHTH = 8192;
	public static final int SIXTEENTH = 4096;

	private FPMath() {
	}

	/**
	 * @return the angle in radians converted to angle units (65536 per turn), wrapped to 0..65535
	 */
	public static int fpYaklyDegrees(double radians) {
		return (int) Math.round(radians * ONE / (2.0 * Math.PI)) & 0xFFFF;
	}
}
