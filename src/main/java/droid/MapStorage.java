package droid;

import org.lwjgl.util.ReadableRectangle;

/**
 * A MapClip that also holds one ExtendedInfo per cell, plus the origin those infos are expressed
 * against.
 */
public class MapStorage extends MapClip {
  private static final long serialVersionUID = 1L;
  private final ExtendedInfo[] info;
  private int x;
  private int y;

  /**
   * @param width
   * @param height
   * @param layers
   * @param fill
   */
  public MapStorage(int width, int height, int layers, short fill) {
    super(width, height, layers, fill);
    info = new ExtendedInfo[width * height];
  }

  /**
   * Copies the tiles but starts with an empty info array. setOrigin fills it with translated
   * copies.
   */
  private MapStorage(MapStorage toCopy) {
    super(toCopy);
    info = new ExtendedInfo[getWidth()*getHeight()];
  }

  /**
   * Sets the map offset
   *
   * @param x
   * @param y
   * @return a new MapStorage instance
   */
  public MapStorage setOrigin(int x, int y) {
    // The same origin returns this. Otherwise a new instance is returned and this one is left
    // unchanged. Example: moving from (0,0) to (10,5) translates each info by (10,5).
    if (this.x == x && this.y == y) {
      return this;
    }

    int dx = x - this.x;
    int dy = y - this.y;
    MapStorage ret = new MapStorage(this);
    ret.x = x;
    ret.y = y;

    for (int i=0; i<info.length; i++) {
      if (info[i] != null) {
        ret.info[i] = info[i].translate(dx, dy);
      }
    }

    return ret;
  }

  /**
   * @param x
   * @param y
   * @return the extended info at x, y
   */
  public ExtendedInfo getExtendedInfo(int x, int y) {
    int idx = getIndex(x, y);
    // getIndex returns -1 for cells outside the clip, so out-of-range reads return null.
    if (idx == -1) {
      return null;
    }
    return info[idx];
  }

  /**
   * @param x
   * @param y
   * @param newInfo
   */
  public void setExtendedInfo(int x, int y, ExtendedInfo newInfo) {
    int idx = getIndex(x, y);
    if (idx == -1) {
      return;
    }
    // Empty info is stored as null, so a null cell always means "no info".
    if (newInfo != null) {
      if (newInfo.isEmpty()) {
        newInfo = null;
      }
    }
    info[idx] = newInfo;
  }

  /**
   * Gets a subsection of the currently displayed tiles
   *
   * @param bounds a rect representing the selection
   * @param fill short
   * @return a MapStorage (or null if bounds was null or empty)
   */
  public MapStorage getSubSection(ReadableRectangle bounds, short fill) {
    if (bounds == null || bounds.getWidth() == 0 || bounds.getHeight() == 0) {
      return null;
    }

    // Create a new map
    int layers = getLayers();
    MapStorage newMap = new MapStorage(bounds.getWidth(), bounds.getHeight(), layers, fill);
    for (int y=0; y<bounds.getHeight(); y++) {
      for (int x=0; x<bounds.getWidth(); x++) {
        for (int l=0; l<layers; l++) {
          newMap.setTile(x, y, l, getTile(x + bounds.getX(), y + bounds.getY(), l));
          ExtendedInfo newInfo = getExtendedInfo(x + bounds.getX(), y + bounds.getY());
          if (newInfo != null) {
            // Makes coordinates relative to the new clip. With bounds at (4,2), a point at (6,3)
            // becomes (2,1).
            newInfo = newInfo.translate(-bounds.getX(), -bounds.getY());
          }
          newMap.setExtendedInfo(x, y, newInfo);
        }
      }
    }

    return newMap;
  }

  /**
   * Expand (or reduce) the number of layers in this clip
   * @param newLayers
   * @return a new MapStorage
   */
  public MapStorage setLayers(int newLayers) {
    int width = getWidth();
    int height = getHeight();

    // The fill for new cells is taken from the tile at 0,0 on layer 0, so that tile must be
    // non-null.
    MapStorage ret = new MapStorage(width, height, newLayers, getTile(0, 0, 0).getIndex());
    // The extended infos and the origin are kept as they are.
    System.arraycopy(info, 0, ret.info, 0, info.length);
    ret.x = this.x;
    ret.y = this.y;

    // Layers kept are copied. Added layers stay at the fill, and layers beyond newLayers are
    // dropped.
    int depth = Math.min(newLayers, getLayers());

    for (int y=0; y<height; y++) {
      for (int x=0; x<width; x++) {
        for (int z=0; z<depth; z++) {
          ret.setTile(x, y, z, getTile(x, y, z));
        }
      }
    }

    return ret;
  }

}
