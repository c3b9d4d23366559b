package droid.editor;

import droid.GameMap;
import droid.LevelColorsFeature;
import droid.Tile;

import java.nio.FloatBuffer;
import java.util.Map;

import net.puppygames.applet.effects.Effect;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.ReadableRectangle;
import org.lwjgl.util.Rectangle;

/**
 * Draws the map small, SCALE pixels a cell, inside a rectangle of the screen, with the main view's
 * aperture outlined. Map y runs up the screen, as in the editor; the origin is the map cell drawn at
 * the bottom-left corner of the rectangle.
 */
class MinimapRenderer extends Effect {

	/** Screen pixels per map cell */
	private static final int SCALE = 4;

	/** Walls are drawn in their level colour, floors darker */
	private static final float FLOOR_BRIGHTNESS = 0.35f;

	/** Where on the screen to draw */
	private final Rectangle screenBounds;

	/** Map cells across and up the rectangle */
	private final int cellsWidth, cellsHeight;

	/** The map cell at the bottom-left */
	private final Point origin = new Point();

	/** The map cells shown */
	private final Rectangle bounds = new Rectangle();

	/** The main view's position, in map cells, or null */
	private Point aperture;

	/** The map */
	private GameMap map;

	/** A quad per cell: vertices and colours */
	private FloatBuffer vertices, colors;

	/**
	 * @param screenBounds where on the screen to draw
	 * @param layer the layer of the minimap area; the cells are drawn with GL after the sprites, so
	 * it is not used
	 */
	MinimapRenderer(Rectangle screenBounds, int layer) {
		this.screenBounds = new Rectangle(screenBounds);
		cellsWidth = screenBounds.getWidth() / SCALE;
		cellsHeight = screenBounds.getHeight() / SCALE;
		bounds.setSize(cellsWidth, cellsHeight);
	}

	/**
	 * Allocates the vertex and colour arrays
	 */
	public void create() throws Exception {
		vertices = BufferUtils.createFloatBuffer(cellsWidth * cellsHeight * 4 * 2);
		colors = BufferUtils.createFloatBuffer(cellsWidth * cellsHeight * 4 * 3);
	}

	/**
	 * Frees the vertex and colour arrays
	 */
	public void destroy() {
		vertices = null;
		colors = null;
	}

	public void setMap(GameMap map) {
		this.map = map;
	}

	/**
	 * @param mapX the map cell to draw at the left edge
	 * @param mapY the map cell to draw at the bottom edge
	 */
	public void setOrigin(int mapX, int mapY) {
		origin.setLocation(mapX, mapY);
		bounds.setLocation(mapX, mapY);
	}

	public ReadablePoint getOrigin() {
		return origin;
	}

	/**
	 * @return the map cells shown
	 */
	public ReadableRectangle getBounds() {
		return bounds;
	}

	/**
	 * @param mapX the map cell at the main view's left edge
	 * @param mapY the map cell at the main view's bottom edge
	 */
	public void setAperture(int mapX, int mapY) {
		if (aperture == null) {
			aperture = new Point();
		}
		aperture.setLocation(mapX, mapY);
	}

	public int mapXtoScreenX(int mapX) {
		return screenBounds.getX() + (mapX - origin.getX()) * SCALE;
	}

	public int mapYtoScreenY(int mapY) {
		return screenBounds.getY() + (mapY - origin.getY()) * SCALE;
	}

	public int screenXtoMapX(int screenX) {
		return Math.floorDiv(screenX - screenBounds.getX(), SCALE) + origin.getX();
	}

	public int screenYtoMapY(int screenY) {
		return Math.floorDiv(screenY - screenBounds.getY(), SCALE) + origin.getY();
	}

	protected void doRender() {
		if (map == null || vertices == null) {
			return;
		}

		// One quad for each map cell in the rectangle, coloured by its tiles
		Map levelColors = LevelColorsFeature.getColors(0).getColors();
		vertices.clear();
		colors.clear();
		int quads = 0;
		int x0 = Math.max(0, origin.getX()), x1 = Math.min(map.getWidth(), origin.getX() + cellsWidth);
		int y0 = Math.max(0, origin.getY()), y1 = Math.min(map.getHeight(), origin.getY() + cellsHeight);
		for (int y = y0; y < y1; y ++) {
			for (int x = x0; x < x1; x ++) {
				Tile floor = map.getTile(x, y, 0);
				Tile item = map.getTile(x, y, 1);
				float brightness = 1.0f;
				Tile shown = item;
				if (item == Tile.getEmptyTile()) {
					shown = floor;
					if (!floor.isSolid()) {
						brightness = FLOOR_BRIGHTNESS;
					}
				}
				ReadableColor c = (ReadableColor) levelColors.get(shown.getColored());
				if (c == null) {
					c = Color.WHITE;
				}
				float r = c.getRed() * brightness / 255f, g = c.getGreen() * brightness / 255f, b = c.getBlue() * brightness / 255f;
				int sx = mapXtoScreenX(x), sy = mapYtoScreenY(y);
				vertices.put(sx).put(sy).put(sx + SCALE).put(sy).put(sx + SCALE).put(sy + SCALE).put(sx).put(sy + SCALE);
				for (int i = 0; i < 4; i ++) {
					colors.put(r).put(g).put(b);
				}
				quads ++;
			}
		}
		vertices.flip();
		colors.flip();

		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glDisable(GL11.GL_BLEND);
		GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
		GL11.glVertexPointer(2, 0, vertices);
		GL11.glColorPointer(3, 0, colors);
		GL11.glDrawArrays(GL11.GL_QUADS, 0, quads * 4);
		GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
		GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);

		// The aperture: what the main view shows
		if (aperture != null) {
			int ax0 = mapXtoScreenX(aperture.getX()), ay0 = mapYtoScreenY(aperture.getY());
			int ax1 = mapXtoScreenX(aperture.getX() + EditorScreen.getInstance().getRenderer().getWidth());
			int ay1 = mapYtoScreenY(aperture.getY() + EditorScreen.getInstance().getRenderer().getHeight());
			GL11.glColor4f(1f, 1f, 0f, 1f);
			GL11.glBegin(GL11.GL_LINE_LOOP);
			GL11.glVertex2i(ax0, ay0);
			GL11.glVertex2i(ax1, ay0);
			GL11.glVertex2i(ax1, ay1);
			GL11.glVertex2i(ax0, ay1);
			GL11.glEnd();
			GL11.glColor4f(1f, 1f, 1f, 1f);
		}
	}

}
