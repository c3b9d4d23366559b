// Stand-in for the engine's GLTextArea, written from the game's callers: keeps its text; render() draws
// nothing but prints "[text] <text>" to standard output when the text shown has changed. No editing.
package com.shavenpuppy.jglib.opengl;

import org.lwjgl.util.ReadableRectangle;

/**
 * A block of text in a rectangle.
 */
public class GLTextArea {

	/** Vertical alignment: top */
	public static final int TOP = 0;

	/** Keeps and prints the text */
	private final GLString string = new GLString(0);

	public GLTextArea() {
	}

	public void setBounds(ReadableRectangle r) {
	}

	public void setFont(GLFont font) {
	}

	public void setText(String text) {
		string.setText(text);
	}

	public void setHorizontalAlignment(int a) {
	}

	public void setVerticalAlignment(int a) {
	}

	public void setColour(float r, float g, float b, float a) {
	}

	public void setLeading(int leading) {
	}

	/**
	 * @return false: the text never has the focus in the stand-in
	 */
	public boolean isEditing() {
		return false;
	}

	/** Never called: the focus never changes in the stand-in */
	protected void onChangeFocus() {
	}

	public void render() {
		string.render();
	}
}
