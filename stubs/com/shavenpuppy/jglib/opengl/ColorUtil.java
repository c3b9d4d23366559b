// Stand-in for the engine's ColorUtil, written from the game's callers: sets the current GL colour.
package com.shavenpuppy.jglib.opengl;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

/**
 * GL colour helpers.
 */
public class ColorUtil {

	private ColorUtil() {
	}

	public static void setGLColor(ReadableColor c) {
		setGLColor(c, c.getAlpha());
	}

	/**
	 * Sets the GL colour to c with the given alpha (0..255).
	 */
	public static void setGLColor(ReadableColor c, int alpha) {
		GL11.glColor4ub(c.getRedByte(), c.getGreenByte(), c.getBlueByte(), (byte) alpha);
	}
}
