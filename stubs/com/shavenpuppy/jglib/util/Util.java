// Stand-in for the engine's Util, written from the game's callers: random numbers, angle steps and the
// distance from a line segment to a point.
package com.shavenpuppy.jglib.util;

/**
 * Static utilities.
 */
public class Util {

	private Util() {
	}

	/**
	 * @return a random int from min to max inclusive (min may be greater than max)
	 */
	public static int random(int min, int max) {
		if (min > max) {
			int t = min;
			min = max;
			max = t;
		}
		return min + (int) (Math.random() * (max - min + 1));
	}

	/**
	 * Steps an angle towards a target by at most maxStep, the shorter way round (FPMath angle units).
	 */
	public static int moveToAngle(int current, int target, int maxStep) {
		int diff = signedDifference(current, target);
		if (Math.abs(diff) <= maxStep) {
			return target & 0xFFFF;
		}
		return (current + (diff > 0 ? maxStep : -maxStep)) & 0xFFFF;
	}

	/**
	 * @return the absolute shortest difference between two angles (FPMath angle units)
	 */
	public static int getAngleDifference(int a, int b) {
		return Math.abs(signedDifference(a, b));
	}

	/** @return target - current wrapped to -32768..32767 */
	private static int signedDifference(int current, int target) {
		return (short) ((target - current) & 0xFFFF);
	}

	/**
	 * @return the distance from the point (px,py) to the segment (x0,y0)-(x1,y1), or -1 if the point does not
	 * project onto the segment
	 */
	public static double distanceFromLineToPoint(double x0, double y0, double x1, double y1, double px, double py) {
		double dx = x1 - x0, dy = y1 - y0;
		double len2 = dx * dx + dy * dy;
		if (len2 == 0.0) {
			return Math.sqrt((px - x0) * (px - x0) + (py - y0) * (py - y0));
		}
		double t = ((px - x0) * dx + (py - y0) * dy) / len2;
		if (t < 0.0 || t > 1.0) {
			return -1.0;
		}
		return Math.abs((px - x0) * dy - (py - y0) * dx) / Math.sqrt(len2);
	}
}
