// Stand-in for the engine's font resource, written from the game's callers: a size and leading, no glyphs;
// string widths are estimated at 3/4 of the size per character.
package com.shavenpuppy.jglib.opengl;

import java.awt.geom.Rectangle2D;

import com.shavenpuppy.jglib.Resource;

/**
 * A font (tag <font name=".." size="10" leading="12"/>).
 */
public class GLFont extends Resource {

	private static final long serialVersionUID = 1L;

	private int size = 10;
	private int leading = 12;

	private GLFont() {
	}

	public int getLeading() {
		return leading;
	}

	/**
	 * @return the font's metrics (this font)
	 */
	public GLFont getFont() {
		return this;
	}

	/**
	 * @return the bounds of the characters begin..end of the text (context ignored)
	 */
	public Rectangle2D getStringBounds(String text, int begin, int end, Object context) {
		return new Rectangle2D.Float(0, 0, (end - begin) * size * 3 / 4f, size);
	}
}
