// Stand-in for the engine's Area, written from the game's callers: a rectangle of a screen from an <area>
// element. Text is printed to stdout when shown or changed; images draw a blank quad, buttons an outline.
package net.puppygames.applet;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.Rectangle;
import org.w3c.dom.Element;

/**
 * An area of a screen: id, bounds, optional text and image, button, group, layer, visible and enabled flags.
 */
public class Area {

	private final String id;
	private final Rectangle bounds;
	private final String group;
	private final String image;
	private final boolean button;
	private final int layer;
	private String text;
	private boolean visible, enabled;

	/** The text last printed since the area was shown; the screen clears it when it opens */
	String printed;

	/**
	 * Reads <area id bounds text image button visible enabled group layer font/>.
	 */
	Area(Element e) {
		id = e.getAttribute("id");
		String[] b = e.getAttribute("bounds").split(",");
		bounds = new Rectangle(Integer.parseInt(b[0].trim()), Integer.parseInt(b[1].trim()), Integer.parseInt(b[2].trim()), Integer.parseInt(b[3].trim()));
		text = e.hasAttribute("text") ? e.getAttribute("text") : null;
		image = e.hasAttribute("image") ? e.getAttribute("image") : null;
		group = e.hasAttribute("group") ? e.getAttribute("group") : null;
		button = "true".equals(e.getAttribute("button"));
		visible = !"false".equals(e.getAttribute("visible"));
		enabled = !"false".equals(e.getAttribute("enabled"));
		layer = e.hasAttribute("layer") ? Integer.parseInt(e.getAttribute("layer").trim()) : 0;
	}

	String getId() {
		return id;
	}

	String getGroup() {
		return group;
	}

	boolean isButton() {
		return button;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		if (!visible) {
			printed = null;
		}
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public ReadablePoint getPosition() {
		return new Point(bounds.getX(), bounds.getY());
	}

	public int getLayer() {
		return layer;
	}

	public String getText() {
		return text;
	}

	/**
	 * Sets the text; printed when it is next drawn.
	 */
	public void setText(String newText) {
		text = newText;
	}

	/**
	 * Prints the text when it is first drawn after it was shown or changed, then draws a blank quad for an
	 * image, an outline for a button.
	 */
	void render() {
		if (visible && text != null && text.length() > 0 && !text.equals(printed)) {
			System.out.println("[text] " + text);
			printed = text;
		}
		if (!visible || (image == null && !button)) {
			return;
		}
		int x0 = bounds.getX(), y0 = bounds.getY(), x1 = x0 + bounds.getWidth(), y1 = y0 + bounds.getHeight();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		if (image != null) {
			GL11.glColor4f(0.5f, 0.5f, 0.5f, 1f);
			GL11.glBegin(GL11.GL_QUADS);
		} else {
			GL11.glColor4f(enabled ? 1f : 0.4f, enabled ? 1f : 0.4f, enabled ? 1f : 0.4f, 1f);
			GL11.glBegin(GL11.GL_LINE_LOOP);
		}
		GL11.glVertex2f(x0, y0);
		GL11.glVertex2f(x1, y0);
		GL11.glVertex2f(x1, y1);
		GL11.glVertex2f(x0, y1);
		GL11.glEnd();
		GL11.glColor4f(1f, 1f, 1f, 1f);
	}
}
