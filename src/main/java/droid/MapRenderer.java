/*
 * Keeps a fixed window of width by height map cells on screen as sprites, holding one RenderedTile
 * per visible cell in visibleMap, keyed by its map coordinate. render reads the cells from the map
 * into tileInfo, frees tiles that have left the window, then creates or updates a RenderedTile for
 * each cell and places it in screen pixels. Each RenderedTile owns its layer sprites, decal
 * sprites, an edit-mode action indicator and an emitter, and frees them all in remove. postRender
 * reuses the x and y stored by render, so it must follow it. Changing the map, the mode or hiding
 * the renderer drops every held tile, and the next render rebuilds them.
 */
package droid;

import com.shavenpuppy.jglib.interpolators.ColorInterpolator;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.opengl.ColorUtil;
import com.shavenpuppy.jglib.opengl.GLString;
import com.shavenpuppy.jglib.sprites.Sprite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;

/**
 * An efficient map renderer
 */
public class MapRenderer {

  /** The size of a tile */
  public static final int TILE_SIZE = 32;

  /** The floor layer */
  private static final int FLOOR_LAYER = 0;

  /** Temp color */
  private static final Color TEMP = new Color();

  /** Width */
  private final int width;

  /** Height */
  private final int height;

  /** Current x */
  private int x;

  /** Current y */
  private int y;

  /** The current origin */
  private int originX, originY;

  /** The current info */
  private final TileInfo[] tileInfo;

  /** The current mode */
  private int mode;

  /** The Color map */
  private Map colorMap;

  /** Normal tile drawing */
  public static final int MODE_NORMAL = 0;
  /** Edit mode tile drawing */
  public static final int MODE_EDIT = 1;

  /** The map */
  private GameMap map;

  /** The screen */
  private final Screen screen;

  /** The map of tiles on-screen */
  private final Map visibleMap = new HashMap();

  /**
   * When false, setTiles hides layer sprites and emitters, and postRender draws nothing.
   */
  private boolean visible = true;

  /**
   * Ratio used to blend each mapped colour toward fadeColor in getColor; at 0 the mapped colour is
   * used unchanged.
   */
  private float fade;
  private ReadableColor fadeColor = Color.WHITE;

  /**
   * Given to each emitter only when it is spawned, so changing it later does not move emitters
   * that already exist.
   */
  private ReadablePoint effectOffset;

  /**
   * Encapsulates a DISPLAYED tile
   */
  private class RenderedTile implements TileInfo.TileDisplay {

    /**
     * One sprite per tile layer, on sprite layer FLOOR_LAYER + i; allocated on the first setTiles
     * and kept until remove.
     */
    private Sprite[] tileSprite;
    /**
     * Per layer, one sprite per entry in that tile's decal list; an entry stays null where the
     * decal is null, and a whole layer is null when its tile has no decals.
     */
    private Sprite[][] decalSprite;
    /**
     * Parallel to decalSprite; each decal's pixel offset, added to the tile's screen position in
     * setLocation.
     */
    private ReadablePoint[][] decalOffset;
    private ExtendedInfo info;
    private Emitter emitter;
    /**
     * Emitter position within the tile in pixels; only changed when the tile supplies a position,
     * so it otherwise keeps its earlier value (initially 0, 0).
     */
    private int emitterX, emitterY;
    /**
     * The tile shown on each layer; setTiles compares it by reference to decide which layers need
     * their decals rebuilt, and null means nothing has been built yet.
     */
    private Tile[] displayed;

    /**
     * Map cell of this tile, fixed for its lifetime; used for the emitter's world location.
     */
    private final int mapx, mapy;
    /**
     * Screen pixel position from the last setLocation, read by postRender.
     */
    private int screenx, screeny;

    /**
     * Created lazily while the cell has a waypoint and dropped when it has none.
     */
    private GLString waypointString;
    /**
     * Only present in edit mode when the cell's info has an action; layer 8 keeps it above the
     * tile layers.
     */
    private Sprite actionSprite;

    RenderedTile(int mapx, int mapy) {
      this.mapx = mapx;
      this.mapy = mapy;
    }

    /**
     * Reapplies getColor to every layer and decal sprite. Decals are read by the same index j used
     * when their sprites were built, so each tile's decal list must not have changed since.
     */
    void updateColors() {
      for (int i=0; i<displayed.length; i++) {
        tileSprite[i].setColors(getColor(displayed[i]));
        if (displayed[i] != null) {
          List decals = displayed[i].getDecals();
          if (decals != null) {
            for (int j=0; j<decalSprite[i].length; j++) {
              DecalFeature df = (DecalFeature) decals.get(j);
              if (df != null) {
                decalSprite[i][j].setColors(getColor(df));
              }
            }
          }
        }
      }
    }

    /**
     * Entry point for TileInfo, called on every render for this cell. The sprite arrays are sized
     * from the first array passed, so later calls must pass the same number of layers; a null
     * array frees everything through remove.
     */
    public void setTiles(Tile[] tile, ExtendedInfo info) {
      this.info = info;
      if (tile != null) {
        if (tileSprite == null) {
          tileSprite = new Sprite[tile.length];
          for (int i=0; i<tileSprite.length; i++) {
            tileSprite[i] = screen.allocateSprite(this);
            tileSprite[i].setLayer(FLOOR_LAYER+i);
          }
        }
        if (decalSprite == null) {
          decalSprite = new Sprite[tile.length][];
          decalOffset = new ReadablePoint[tile.length][];
        }
        // The action indicator exists only in edit mode; in any other case an existing one is
        // freed.
        if (info != null && info.getAction() != null && mode == MODE_EDIT) {
          if (actionSprite == null) {
            actionSprite = screen.allocateSprite(this);
            actionSprite.setLayer(8);
          }
          if (info.getAction().isEmpty()) {
            actionSprite.setAppearance(Res.getEmptyIndicator());
          } else {
            actionSprite.setAppearance(Res.getActionIndicator());
          }
        } else if (actionSprite != null) {
          actionSprite.deallocate();
          actionSprite = null;
        }
        // Layers with no tile are hidden. Others are coloured, then given the edit appearance in
        // edit mode unless the tile is chooser-only.
        for (int i=0; i<tileSprite.length; i++) {
          if (tile[i] == null) {
            tileSprite[i].setVisible(false);
          } else {
            tileSprite[i].setColors(getColor(tile[i]));
            if (mode == MODE_EDIT && !tile[i].isChooserOnly()) {
              tile[i].toEditSprite(tileSprite[i]);
            } else {
              tile[i].toSprite(tileSprite[i]);
            }
            // Set after the appearance, so it is the last visibility setting applied while the
            // renderer is hidden.
            if (!visible) {
              tileSprite[i].setVisible(false);
            }
          }
        }
        // Emitters are only kept outside edit mode.
        if (mode != MODE_EDIT) {
          EmitterFeature ef = null;
          int emitterLayer = 0;
          // Scans from the top layer down; the first non-null tile with an emitter wins. Example:
          // layers [A, null, B] where only A has an emitter: i=2 checks B, i=1 is skipped, i=0
          // finds A, so emitterLayer is 0.
          for (int i = tile.length; --i>=0;) {
            if (tile[i] == null) {
              continue;
            }
            ef = tile[i].getEmitter();
            emitterLayer = i;

            if (ef != null) {
              break;
            }
          }
          // An emitter is spawned only when none exists, so a running emitter is kept even if the
          // topmost emitting tile changes.
          if (emitter == null && ef != null) {
            emitter = ef.spawn(screen);
            emitter.setOffset(effectOffset);
            ReadablePoint p = tile[emitterLayer].getEmitterPos();
            if (p != null) {
              emitterX = p.getX();
              emitterY = p.getY();
            }
            // World position in pixels: cell (3, 2) with emitter position (16, 8) gives (3*32+16,
            // 2*32+8) = (112, 72).
            emitter.setLocation(mapx * TILE_SIZE + emitterX, mapy * TILE_SIZE + emitterY);
            emitter.tick();
            emitter.tick();
            emitter.tick();
            emitter.tick();
          } else if (emitter != null && ef == null) {
            emitter.remove();
            emitter = null;
          }
          if (emitter != null) {
            emitter.setVisible(visible);
          }
        }
        // First call: record every layer's tile and build all its decals, then return, since there
        // is no earlier state to compare with.
        if (displayed == null) {
          displayed = new Tile[tile.length];
          for (int i=0; i<displayed.length; i++) {
            displayed[i] = tile[i];
            if (displayed[i] != null) {
              List decals = tile[i].getDecals();
              if (decals != null) {
                decalSprite[i] = new Sprite[decals.size()];
                decalOffset[i] = new ReadablePoint[decals.size()];
                for (int j=0; j<decalSprite[i].length; j++) {
                  DecalFeature df = (DecalFeature) decals.get(j);
                  if (df != null) {
                    decalSprite[i][j] = screen.allocateSprite(this);
                    df.getAppearance().toAnimated(decalSprite[i][j]);
                    decalSprite[i][j].setLayer(df.getLayer());
                    decalSprite[i][j].setColors(getColor(df));
                    decalOffset[i][j] = df.getOffset();
                  }
                }
              }
            }
          }
          return;
        }
        // Later calls rebuild decals only for layers whose tile reference changed; unchanged
        // layers keep their existing decal sprites.
        for (int i=0; i<displayed.length; i++) {
          if (displayed[i] != tile[i]) {
            if (decalSprite[i] != null) {
              for (int j=0; j<decalSprite[i].length; j++) {
                if (decalSprite[i][j] != null) {
                  decalSprite[i][j].deallocate();
                }
              }
              decalSprite[i] = null;
              decalOffset[i] = null;
            }

            // A layer whose new tile is null keeps null decal arrays.
            List decals = tile[i] == null ? null : tile[i].getDecals();
            if (decals != null) {
              decalSprite[i] = new Sprite[decals.size()];
              decalOffset[i] = new ReadablePoint[decals.size()];
              for (int j=0; j<decalSprite[i].length; j++) {
                DecalFeature df = (DecalFeature) decals.get(j);
                if (df != null) {
                  decalSprite[i][j] = screen.allocateSprite(this);
                  df.getAppearance().toAnimated(decalSprite[i][j]);
                  decalSprite[i][j].setLayer(df.getLayer());
                  decalSprite[i][j].setColors(getColor(df));
                  decalOffset[i][j] = df.getOffset();
                }
              }
            }

            displayed[i] = tile[i];
          }
        }
      } else {
        remove();
      }
    }

    /**
     * Frees every sprite and the emitter and clears displayed, so the next setTiles builds from
     * scratch; the object itself stays in use and can be filled again.
     */
    void remove() {
      if (tileSprite != null) {
        for (int i=0; i<tileSprite.length; i++) {
          if (tileSprite[i] != null) {
            tileSprite[i].deallocate();
          }
        }
        tileSprite = null;
      }
      if (decalSprite != null) {
        for (int i=0; i<decalSprite.length; i++) {
          if (decalSprite[i] != null) {
            for (int j=0; j<decalSprite[i].length; j++) {
              if (decalSprite[i][j] != null) {
                decalSprite[i][j].deallocate();
              }
            }
          }
        }
        decalSprite = null;
        decalOffset = null;
      }
      if (emitter != null) {
        emitter.remove();
        emitter = null;
      }
      if (actionSprite != null) {
        actionSprite.deallocate();
        actionSprite = null;
      }
      displayed = null;
    }

    /**
     * Moves layer and action sprites to (sx, sy) and each decal to (sx, sy) plus its offset, and
     * stores the position for postRender.
     */
    void setLocation(int sx, int sy) {
      screenx = sx;
      screeny = sy;
      if (tileSprite != null) {
        for (int i=0; i<tileSprite.length; i++) {
          if (tileSprite[i] != null) {
            tileSprite[i].setLocation(sx, sy, 0);
          }
        }
      }
      if (decalSprite != null) {
        for (int i=0; i<decalSprite.length; i++) {
          if (decalSprite[i] != null) {
            for (int j=0; j<decalSprite[i].length; j++) {
              if (decalSprite[i][j] != null) {
                decalSprite[i][j].setLocation(sx + decalOffset[i][j].getX(), sy + decalOffset[i][j].getY(), 0);
              }
            }
          }
        }
      }
      if (actionSprite != null) {
        actionSprite.setLocation(sx, sy, 0);
      }
    }

    /**
     * Performs the post-render step of drawing funky info to the map
     */
    void postRender() {
      // Overlays are drawn only for cells with info, and only when the mode is not normal.
      if (info != null && mode != MODE_NORMAL) {
        List teleports = info.getTeleports();
        if (teleports != null) {
          GL11.glDisable(GL11.GL_TEXTURE_2D);
          GL11.glDisable(GL11.GL_BLEND);
          GL11.glPolygonMode(GL11.GL_FRONT, GL11.GL_LINE);
          ColorUtil.setGLColor(Color.RED);
          for (Iterator i = teleports.iterator(); i.hasNext();) {
            ReadablePoint p = (ReadablePoint)i.next();
            GL11.glBegin(GL11.GL_LINES);
            int sx, sy;
            // Centre of the linked tile on screen, matching the placement in render: tile (5, 3)
            // with x=100, y=40 and origin (0, 0) gives (5*32-100+16, 3*32-40+16) = (76, 72).
            sx = p.getX() * TILE_SIZE - x + (TILE_SIZE/2) + getOriginX();
            sy = p.getY() * TILE_SIZE - y + (TILE_SIZE/2) + getOriginY();
            GL11.glVertex2i(sx, sy);
            GL11.glVertex2i(screenx + (TILE_SIZE/2), screeny + (TILE_SIZE/2));
            GL11.glEnd();
            // A 4-pixel square around this tile's own centre marks the end of each teleport line.
            GL11.glRecti(screenx + (TILE_SIZE/2) - 2, screeny + (TILE_SIZE/2) - 2, screenx + (TILE_SIZE/2) + 2, screeny + (TILE_SIZE/2) + 2);
          }
          // Only the polygon mode is restored; texturing and blending stay disabled for the draws
          // that follow.
          GL11.glPolygonMode(GL11.GL_FRONT, GL11.GL_FILL);
        }
        // A teleport action's destination gets its own line, with the marker square at the
        // destination end instead.
        if (info.getAction() instanceof TeleportAction) {
          TeleportAction action = (TeleportAction) info.getAction();
          if (action.getDestination() != null) {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glPolygonMode(GL11.GL_FRONT, GL11.GL_LINE);
            ColorUtil.setGLColor(Color.RED);
            GL11.glBegin(GL11.GL_LINES);
            int sx, sy;
            sx = action.getDestination().getX() * TILE_SIZE - x + (TILE_SIZE/2) + getOriginX();
            sy = action.getDestination().getY() * TILE_SIZE - y + (TILE_SIZE/2) + getOriginY();
            GL11.glVertex2i(sx, sy);
            GL11.glVertex2i(screenx + (TILE_SIZE/2), screeny + (TILE_SIZE/2));
            GL11.glEnd();
            GL11.glRecti(sx - 2, sy - 2, sx + 2, sy + 2);
            GL11.glPolygonMode(GL11.GL_FRONT, GL11.GL_FILL);
          }
        }
        // Texturing and blending are enabled because the text is drawn from a font. It is drawn
        // twice, black at (2, 2) and then white at (1, 3), so the white digits sit over a dark
        // shadow.
        if (info.getWayPoint() > 0) {
          GL11.glEnable(GL11.GL_TEXTURE_2D);
          GL11.glEnable(GL11.GL_BLEND);
          GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
          GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
          if (waypointString == null) {
            waypointString = new GLString(3);
            waypointString.setFont(Res.getSmallFont());
          }
          waypointString.setText(String.valueOf(info.getWayPoint()));
          waypointString.setLocation(screenx + 2, screeny + 2);
          ColorUtil.setGLColor(Color.BLACK);
          waypointString.render();
          waypointString.setLocation(screenx + 1, screeny + 3);
          ColorUtil.setGLColor(Color.WHITE);
          waypointString.render();
        } else {
          waypointString = null;
        }
      }
    }

  }

  /** Temp for lookups */
  private static final Point temp = new Point();

  /**
   * Constructor for MapRenderer
   */
  public MapRenderer(Screen screen, int width, int height) {
    this.width = width;
    this.height = height;
    // One reusable TileInfo per window cell, in row-major order, filled anew on each render.
    tileInfo = new TileInfo[width * height];
    this.screen = screen;
    for (int i=0; i<tileInfo.length; i++) {
      tileInfo[i] = new TileInfo();
    }
  }

  /**
   * @param colorMap the Color map
   */
  public void setColors(Map colorMap) {
    // Tiles already on screen are recoloured at once.
    this.colorMap = colorMap;
    updateColors();
  }

  /**
   * Update the colors
   */
  private void updateColors() {
    // Only tiles held in visibleMap are recoloured; cells built later pick up the colours in
    // setTiles.
    for (Iterator i = visibleMap.values().iterator(); i.hasNext();) {
      RenderedTile rt = (RenderedTile) i.next();
      rt.updateColors();
    }
  }

  /**
   * Set the origin to offset the drawing location by
   * @param originX
   * @param originY
   */
  public void setOrigin(int originX, int originY) {
    // Shifts every tile by the origin; render subtracts it from the sub-tile offset, and
    // postRender adds it to overlay positions.
    this.originX = originX;
    this.originY = originY;
  }

  /**
   * Cleanup this map renderer
   */
  public void cleanup() {
    // Clearing the map frees every held sprite and emitter.
    setMap(null);
  }

  /**
   * Sets the map to render
   * @param map The GameMap to draw
   */
  public void setMap(GameMap map) {
    // Setting the same map again is a no-op, so the tiles already built stay on screen.
    if (this.map == map) {
      return;
    }
    this.map = map;

    reset();
  }

  /**
   * Reset everything
   */
  private void reset() {
    // Frees each tile's sprites before emptying the map; the next render creates fresh tiles.
    for (Iterator i = visibleMap.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      ((RenderedTile)entry.getValue()).remove();
    }
    visibleMap.clear();
  }

  /**
   * @return the current map
   */
  public GameMap getMap() {
    return map;
  }

  /**
   * @param newMode the current mode
   */
  public void setMode(int newMode) {
    // The mode decides edit appearances, action indicators and emitters, so all tiles are dropped
    // and rebuilt on the next render.
    if (this.mode == newMode) {
      return;
    }

    this.mode = newMode;

    reset();
  }

  /**
   * @return the current mode
   */
  public int getMode() {
    return mode;
  }

  /**
   * Render the map
   * @param newx Left
   * @param newy Top
   */
  public void render(int newx, int newy) {
    // Stored before the null check, so postRender and teleport lines always use the latest scroll
    // position.
    x = newx;
    y = newy;
    if (map == null) {
      return;
    }

    // newx and newy define the upper-left of the rect
    // work out the map coords
    int mx = newx / TILE_SIZE;
    int my = newy / TILE_SIZE;
    int ox = (newx % TILE_SIZE) - originX;
    // Sub-tile offset: newx=100 with originX=0 gives mx=3 and ox=4, so the window starts four
    // pixels into column 3.
    int oy = (newy % TILE_SIZE) - originY;

    // First, grab the current tiles in
    int count = 0;
    for (int y = my; y < my + height; y++) {
      for (int x = mx; x < mx + width; x++) {
        // Row-major fill, so cell (x, y) goes to index (y-my)*width + (x-mx), the same order the
        // placement loop below reads.
        map.toTileInfo(x, y, tileInfo[count++]);
      }
    }

    // Kill off old guys
    for (Iterator i = visibleMap.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      Point p = (Point) entry.getKey();
      if (p.getX() >= mx && p.getX() < mx + width && p.getY() >= my && p.getY() < my + height) {
        continue;
      }

      RenderedTile rt = (RenderedTile) entry.getValue();
      rt.remove();
      i.remove();
    }

    // Now add or establish new ones
    count = 0;
    for (int y = my; y < my + height; y++) {
      for (int x = mx; x < mx + width; x++) {
        // The shared temp point is only used for the lookup; a new Point is stored as the key,
        // since temp is changed on every step.
        temp.setLocation(x, y);
        RenderedTile rt = (RenderedTile) visibleMap.get(temp);
        if (rt == null) {
          rt = new RenderedTile(x, y);
          Point p = new Point(x, y);
          visibleMap.put(p, rt);
        }
        // Passes this cell's tiles and info to the RenderedTile, which acts as the TileInfo's
        // display.
        tileInfo[count].toDisplay(rt);
        // Screen position is x*32 - newx + originX: with newx=100 and originX=0, column 3 goes to
        // -4 and column 4 to 28.
        rt.setLocation((x - mx) * TILE_SIZE - ox, (y - my) * TILE_SIZE - oy);
        count++;
      }
    }
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    // Hiding frees all tiles; showing again builds nothing until the next render.
    if (!visible) {
      reset();
    }
  }

  public boolean isVisible() {
    return visible;
  }

  /**
   * Draws the extra info over the visible tiles
   */
  public void postRender() {
    if (!visible) {
      return;
    }

    // Rebuilds the window from the x and y stored by the last render, so it only matches the tiles
    // of that render.
    int mx = x / TILE_SIZE;
    int my = y / TILE_SIZE;
    for (int y = my; y < my + height; y++) {
      for (int x = mx; x < mx + width; x++) {
        temp.setLocation(x, y);
        RenderedTile rt = (RenderedTile) visibleMap.get(temp);
        if (rt != null) {
          rt.postRender();
        }
      }
    }
  }

  /**
   * @return the width in tiles
   */
  public int getWidth() {
    return width;
  }

  /**
   * @return the height in tiles
   */
  public int getHeight() {
    return height;
  }

  /**
   * @param effectOffset the effect offset from a tile coordinate
   */
  public void setEffectOffset(ReadablePoint effectOffset) {
    // Read only when a tile spawns its emitter.
    this.effectOffset = effectOffset;
  }

  public int getOriginX() {
    return originX;
  }

  public int getOriginY() {
    return originY;
  }

  /**
   * Returns white for a null tile or an unmapped colour. Otherwise it reads colorMap, so setColors
   * must have been called before tiles are shown, and it returns the static TEMP, which the next
   * getColor call overwrites.
   */
  private ReadableColor getColor(Tile t) {
    if (t == null) {
      return Color.WHITE;
    }
    ReadableColor ret = (ReadableColor) colorMap.get(t.getColored());
    if (ret == null) {
      return Color.WHITE;
    }
    ColorInterpolator.interpolate(ret, fadeColor, fade, LinearInterpolator.instance, TEMP);
    return TEMP;
  }

  /**
   * Same lookup and fade as the tile version, applied to a decal's colour key.
   */
  private ReadableColor getColor(DecalFeature df) {
    if (df == null) {
      return Color.WHITE;
    }
    ReadableColor ret = (ReadableColor) colorMap.get(df.getColored());
    if (ret == null) {
      return Color.WHITE;
    }
    ColorInterpolator.interpolate(ret, fadeColor, fade, LinearInterpolator.instance, TEMP);
    return TEMP;
  }

  /**
   * @param ratio 0 - 1
   * @param endColor ReadableColor
   */
  public void setFade(float ratio, ReadableColor endColor) {
    // Recolours the tiles on screen at once with the new fade.
    fade = ratio;
    fadeColor = endColor;
    updateColors();
  }

  /**
   * @return float
   */
  public float getFade() {
    return fade;
  }

  /**
   * @return Color
   */
  public ReadableColor getFadeColor() {
    return fadeColor;
  }


}
