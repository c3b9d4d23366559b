// Stand-in for the engine's GLTextArea, written from the game's callers: keeps its text and bounds; render()
// draws nothing but prints "[text] <text>" to standard output when the text shown has changed. No editing.
package com.shavenpuppy.jglib.opengl;

import org.lwjgl.util.ReadableRectangle;
import org.lwjgl.util.Rectangle;

/**
 * A block of text in a rectangle.
 */
public class GLTextArea {

	/** Vertical alignment: top */
	public static final int TOP = 0;

	private final Rectangle bounds = new Rectangle();
	private String text;
	private GLFont font;
	private int horizontalAlignment, verticalAlignment, leading;
	private boolean focused;
	private String shown;

	public GLTextArea() {
	}

	public void setBounds(ReadableRectangle r) {
		bounds.setBounds(r);
	}

	public void setFont(GLFont font) {
		this.font = font;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setHorizontalAlignment(int a) {
		horizontalAlignment = a;
	}

	public void setVerticalAlignment(int a) {
		verticalAlignment = a;
	}

	public void setColour(float r, float g, float b, float a) {
	}

	public void setLeading(int leading) {
		this.leading = leading;
	}

	/**
	 * Gives or takes the keyboard focus (calls onChangeFocus() on a change).
	 */
	public void setFocus(boolean focused) {
		if (this.focused != focused) {
			this.focused = focused;
			onChangeFocus();
		}
	}

	/**
	 * @return true while the text has the focus
	 */
	public boolean isEditing() {
		return focused;
	}

	protected void onChangeFocus() {
	}

	public void render() {
		if (text != null && !text.equals(shown)) {
			shown = text;
			if (text.length() > 0) {
				System.out.println("[text] " + text);
			}
		}
	}
}
