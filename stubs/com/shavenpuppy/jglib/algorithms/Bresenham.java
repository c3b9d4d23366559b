// Stand-in for the engine's Bresenham, written from the game's callers: steps through the points of a line.
package com.shavenpuppy.jglib.algorithms;

/**
 * Bresenham line stepper: plot(), then next() for each point from the start to the end inclusive.
 */
public class Bresenham {

	private int x, y, x1, y1, dx, dy, sx, sy, err;
	private boolean started, done = true;

	public Bresenham() {
	}

	public void plot(int x0, int y0, int x1, int y1) {
		x = x0;
		y = y0;
		this.x1 = x1;
		this.y1 = y1;
		dx = Math.abs(x1 - x0);
		dy = -Math.abs(y1 - y0);
		sx = x0 < x1 ? 1 : -1;
		sy = y0 < y1 ? 1 : -1;
		err = dx + dy;
		started = false;
		done = false;
	}

	/**
	 * Steps to the next point.
	 * @return false once the line is exhausted
	 */
	public boolean next() {
		if (done) {
			return false;
		}
		if (!started) {
			started = true;
			return true;
		}
		if (x == x1 && y == y1) {
			done = true;
			return false;
		}
		int e2 = 2 * err;
		if (e2 >= dy) {
			err += dy;
			x += sx;
		}
		if (e2 <= dx) {
			err += dx;
			y += sy;
		}
		return true;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
