package droid;

import org.lwjgl.util.ReadableColor;

/**
 * Something that takes the level colours
 */
public interface Colored {

	/**
	 * @param color the colour to tint with
	 */
	public void setColors(ReadableColor color);

}
