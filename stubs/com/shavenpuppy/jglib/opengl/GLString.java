// Stand-in for the engine's GLString, written from the game's callers: keeps its text; render()
// draws nothing but prints "[text] <text>" to standard output when the text shown has changed.
package com.shavenpuppy.jglib.opengl;

/**
 * A line of text.
 */
public class GLString {

	private String text;
	private String shown;

	public GLString(int capacity) {
	}

	public GLString(String text, GLFont font) {
		this.text = text;
	}

	public void setFont(GLFont font) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setLocation(int x, int y) {
	}

	public void setColoured(boolean coloured) {
	}

	public void setColour(float r, float g, float b, float a) {
	}

	public void setTopColour(float r, float g, float b, float a) {
	}

	public void setBottomColour(float r, float g, float b, float a) {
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
