// Stand-in for the engine's TextLayout, written from the game's callers: only the alignment constant it uses.
package com.shavenpuppy.jglib;

/**
 * Text layout constants.
 */
public class TextLayout {

	/** Right alignment, for GLTextArea.setHorizontalAlignment */
	public static final int RIGHT = 2;

	private TextLayout() {
	}
}
