package droid;

import droid.tiles.WallTile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.Rectangle;

/**
 * This class represents a single level in the game. A Map contains LAYERS layers of Tiles.
 * 
 */
public class GameMap implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Levels hold multiple layers.
	 */
	public final static int LAYERS = 3;

	/**
	 * The default size of a new map
	 */
	public final static int DEFAULT_SIZE = 64;

	/**
	 * Maximum number of waypoints on a map
	 */
	public final static int MAX_WAYPOINTS = 100;

	/**
	 * The map starting x coordinate
	 */
	private int startX;

	/**
	 * The map starting y coordinate
	 */
	private int startY;

	private Point[] wayPoint;

	private final short fill;
	/**
	 * Exits. This is a list of points
	 */
	private ArrayList exits;

	/**
	 * Spawn Points. A list of points
	 */
	private ArrayList spawnPoints;

	/**
	 * Boss Spawn Points. A list of points
	 */
	private ArrayList bossSpawnPoints;

	/**
	 * The actual tiles on the map.
	 */
	private transient MapStorage map;

	/**
	 * Holds undo actions to the map. These are performed in reverse order. Null until an undoable action is added.
	 */
	private transient Stack undoActions;

	/**
	 * Whether tile placements add their derived UndoActions to the undoActions member.
	 */
	private transient boolean undoEnabled;

	// ------------------------------------------------------------------

	/**
	 * Create a new GameMap of the given size and fill it with the given tile type.
	 * 
	 */
	public GameMap(int width, int height, short fill) {
		this.fill = fill;
		this.map = new MapStorage(width, height, LAYERS, fill);
	}

	// ------------------------------------------------------------------

	public int getWidth() {
		return map.getWidth();
	}

	// ------------------------------------------------------------------

	public int getHeight() {
		return map.getHeight();
	}

	// ------------------------------------------------------------------

	/**
	 * Set the global start position for this map.
	 * 
	 * @param startX
	 * @param startY
	 */
	public void setStart(int startX, int startY) {
		this.startX = startX;
		this.startY = startY;
	}

	// ------------------------------------------------------------------

	public int getStartX() {
		return startX;
	}

	// ------------------------------------------------------------------

	public int getStartY() {
		return startY;
	}

	// ------------------------------------------------------------------

	/**
	 * Return the exit points data structure. Note that this structure <b>must not</b> be modified.
	 * 
	 * @return The list of map exit points
	 */
	public ArrayList getExits() {
		return exits;
	}

	// ------------------------------------------------------------------

	public List getSpawnPoints() {
		return spawnPoints == null ? null : Collections.unmodifiableList(spawnPoints);
	}

	// ------------------------------------------------------------------

	public List getBossSpawnPoints() {
		return bossSpawnPoints == null ? null : Collections.unmodifiableList(bossSpawnPoints);
	}

	// ------------------------------------------------------------------

	public TileInfo toTileInfo(int x, int y, TileInfo tileInfo) {
		if (tileInfo == null) tileInfo = new TileInfo();
		tileInfo.set(getTile(x, y, tileInfo.get()), map.getExtendedInfo(x, y));
		return tileInfo;
	}
	
	// ------------------------------------------------------------------

	public Tile[] getTile(int x, int y, Tile[] ret) {
		if (ret == null) ret = new Tile[LAYERS];
		for (int i = 0; i < LAYERS; i++) {
			ret[i] = map.getTile(x, y, i);
		}
		return ret;
	}

	// ------------------------------------------------------------------

	/**
	 * Get the Tile object at the x,y coordinate of the layer specified. This returns the actual tile. If a modifiable
	 * object is required then consider cloning the object before making modifications. Note that this regardless of
	 * there being anything worth drawing on the layer.
	 * 
	 * @param x
	 *            X position on the map
	 * @param y
	 *            Y position on the map
	 * @param layer
	 *            Layer to read the tile from
	 * @return The tile at the specified location
	 */
	public Tile getTile(int x, int y, int layer) {
		return map.getTile(x, y, layer);
	}

	// ------------------------------------------------------------------

	/**
	 * Set the Tile at the x,y coordinate on the specified layer
	 * 
	 * @param x
	 *            X position on the map
	 * @param y
	 *            Y position on the map
	 * @param layer
	 *            Layer to set new tile on
	 * @param newTile
	 *            The new tile to place on the map
	 */
	public void setTile(int x, int y, int layer, Tile newTile) {
		if (!isValidDraw(x, y, layer, newTile)) {
			return;
		} else {
			if (undoEnabled) {
				if (undoActions == null) {
					undoActions = new Stack();
				}
				// The old tile and info are captured here, when the action is created, which is
				// before map.setTile below runs; building the action later would record the new
				// tile instead.
				undoActions.add(new UndoAction() {
					Tile oldTile;
					ExtendedInfo oldInfo;

					{
						oldTile = map.getTile(x, y, layer);
						oldInfo = map.getExtendedInfo(x, y);
					}

					public void doUndo() {
						// Undo is switched off so that restoring the old tile does not push a
						// fresh undo action onto the stack being unwound.
						boolean oldUndoEnabled = undoEnabled;
						undoEnabled = false;
						// This goes back through setTile, so isValidDraw, the onCleared/onDrawn
						// callbacks and the layer 0 neighbour recalculation all run again for the
						// restored tile. The old info is put back afterwards, as setTile gives a tile
						// with an action a fresh default one.
						setTile(x, y, layer, oldTile);
						map.setExtendedInfo(x, y, oldInfo);
						undoEnabled = oldUndoEnabled;
					}
				});
			}

			Tile oldTile = map.getTile(x, y, layer);
			// The old tile is notified before the storage changes, and the new tile only after it
			// has been placed.
			oldTile.onCleared(this, x, y);
			map.setTile(x, y, layer, newTile);
			newTile.onDrawn(this, x, y);

			if (newTile.hasAction()) {
				// setAction goes through setExtendedInfo, so the new action gets its own undo
				// entry when undo is enabled.
				setAction(x, y, newTile.createAction());
			}

			// Only layer 0 tiles affect their neighbours. The neighbour redraw is not recorded
			// because undoing this tile re-runs setTile, which recalculates them again.
			if (layer == 0 && groupChanged(newTile.getGroup(), oldTile.getGroup())) {
				// the tile group changed, so recalculate the neighbours without recording undo actions
				boolean oldUndoEnabled = undoEnabled;
				undoEnabled = false;
				recalculateNeighbours(x, y);
				undoEnabled = oldUndoEnabled;
			}
		}
	}

	// ------------------------------------------------------------------

	public void setAction(int x, int y, Action newAction) {
		ExtendedInfo info = map.getExtendedInfo(x, y);
		if (info == null) {
			info = new ExtendedInfo();
		}
		// The result is reassigned because setAction may return a different ExtendedInfo than the
		// one it was called on.
		info = info.setAction(newAction);
		setExtendedInfo(x, y, info);
	}

	// ------------------------------------------------------------------

	public Action getAction(int x, int y) {
		ExtendedInfo info = map.getExtendedInfo(x, y);
		if (info == null) {
			return null;
		}
		return info.getAction();
	}

	// ------------------------------------------------------------------

	private void setExtendedInfo(int x, int y, ExtendedInfo newInfo) {
		// This is an identity check. Passing the same instance records nothing, so changed info
		// must come back as a different object to be undoable.
		if (map.getExtendedInfo(x, y) == newInfo) {
			return;
		} else {
			if (undoEnabled) {
				if (undoActions == null) undoActions = new Stack();
				undoActions.add(new UndoAction() {
				
					ExtendedInfo oldInfo;
				
					{
						oldInfo = map.getExtendedInfo(x, y);
					}
				
					public void doUndo() {
						boolean oldUndoEnabled = undoEnabled;
						undoEnabled = false;
						// This writes the storage directly, bypassing setExtendedInfo, so
						// restoring never records undo itself.
						map.setExtendedInfo(x, y, oldInfo);
						undoEnabled = oldUndoEnabled;
					}
				});
			}

			map.setExtendedInfo(x, y, newInfo);
		}
	}

	// ------------------------------------------------------------------

	/**
	 * Check whether this x,y coordinate is in the bounds of this map
	 * 
	 * @param x
	 * @param y
	 * @return True if the coordinate is within the map bounds
	 */
	private boolean isInBounds(int x, int y) {
		if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
			return false;
		} else {
			return true;
		}
	}

	// ------------------------------------------------------------------

	/**
	 * Check if the new tile to be drawn on the specified layer is valid. A tile is invalid if it is out of bounds,
	 * would result in no change, or would place an item on a solid tile.
	 * 
	 * @param x
	 * @param y
	 * @param layer
	 * @param newTile
	 * @return True if the tile change is valid on the specified layer
	 */
	private boolean isValidDraw(int x, int y, int layer, Tile newTile) {
		// check if outside bounds
		if (!isInBounds(x, y)) return false;

		Tile oldTile = map.getTile(x, y, layer);

		// Identity comparison. Redrawing the same tile instance is rejected, so it fires no
		// callbacks and records no undo.
		if (oldTile == newTile) {
			return false;
		}

		// don't draw items on wall tile
		if (map.getTile(x, y, 0).isSolid() && layer > 0 && newTile != Tile.getEmptyTile()) {
			return false;
		}

		// return true if the tile has changed
		return true;
	}

	// ------------------------------------------------------------------

	/**
	 * Clear all layers from layer 1 upwards
	 * 
	 * @param x
	 * @param y
	 */
	public void clearItem(int x, int y) {
		for (int i = 1; i < LAYERS; i++) {
			setTile(x, y, i, Tile.getEmptyTile());
		}
	}

	// ------------------------------------------------------------------

	private boolean groupChanged(String g1, String g2) {
		// Reference equality covers two nulls. A single null counts as a change.
		if (g1 == g2) {
			return false;
		} else {
			if (g1 == null || g2 == null) {
				return true;
			} else {
				return !g1.equals(g2);
			}
		}
	}

	// ------------------------------------------------------------------

	private void recalculateNeighbours(int x, int y) {
		// The four orthogonal neighbours on layer 0 are redrawn. Edge coordinates fall outside the
		// map here, so each result is null-checked.
		Tile t = map.getTile(x, y + 1, 0);
		if (t != null) t.toMap(this, x, y + 1, false);
		t = map.getTile(x + 1, y, 0);
		if (t != null) t.toMap(this, x + 1, y, false);
		t = map.getTile(x, y - 1, 0);
		if (t != null) t.toMap(this, x, y - 1, false);
		t = map.getTile(x - 1, y, 0);
		if (t != null) t.toMap(this, x - 1, y, false);
	}

	// ------------------------------------------------------------------

	public UndoAction getUndoAction() {
		if (undoActions == null || undoActions.isEmpty()) return null;
		final Stack undos = new Stack();
		undos.addAll(undoActions);
		undoActions = null;
		return new UndoAction() {
			public void doUndo() {
				// Popping runs the actions newest first, undoing the edits in reverse order.
				while (!undos.isEmpty()) {
					UndoAction action = (UndoAction)undos.pop();
					action.doUndo();
				}
			}
		};
	}

	// ------------------------------------------------------------------

	public void setUndoEnabled(boolean undoEnabled) {
		this.undoEnabled = undoEnabled;
	}

	// ------------------------------------------------------------------

	public boolean isUndoEnabled() {
		return undoEnabled;
	}

	// ------------------------------------------------------------------

	public void replaceWall(Tile newTile) {
		boolean oldUndoEnabled = undoEnabled;
		// Wall replacement is not recorded for undo; the previous setting is restored afterwards.
		undoEnabled = false;

		for (int y = 0; y < getHeight(); y++) {
			for (int x = 0; x < getWidth(); x++) {
				Tile t = getTile(x, y, 0);
				if (t instanceof WallTile) {
					newTile.toMap(this, x, y, false);
				}
			}
		}

		undoEnabled = oldUndoEnabled;
	}

	// ------------------------------------------------------------------

	public MapStorage copy(Rectangle bounds, short fill) {
		return map.getSubSection(bounds, fill);
	}

	// ------------------------------------------------------------------

	public MapStorage cut(Rectangle bounds, short fill) {
		// The copy is taken before the region is overwritten with the fill tile, otherwise the
		// returned buffer would hold only fill.
		MapStorage ret = copy(bounds, fill);
		for (int y = 0; y < bounds.getHeight(); y++) {
			for (int x = 0; x < bounds.getWidth(); x++) {
				Tile.getTile(fill).toMap(this, x + bounds.getX(), y + bounds.getY(), false);
			}
		}
		return ret;
	}

	// ------------------------------------------------------------------

	/**
	 * Paste a buffer at the location specified. The paste origin will be set to the provided location.
	 * 
	 * @param clip
	 * @param xx
	 * @param yy
	 */
	public void paste(MapStorage clip, int xx, int yy) {
		// setOrigin returns the buffer to use, so the result replaces clip.
		clip = clip.setOrigin(xx, yy);
		for (int y = 0; y < clip.getHeight(); y++) {
			for (int x = 0; x < clip.getWidth(); x++) {
				for (int l = 0; l < clip.getLayers(); l++) {
					Tile t = clip.getTile(x, y, l);
					t.toMap(this, x + xx, y + yy, false);
					ExtendedInfo extendedInfo = clip.getExtendedInfo(x, y);
					if (extendedInfo != null) extendedInfo.onPaste(this, x + xx, y + yy);
					// This also runs when the clip has no extended info, so pasting clears any
					// existing info at the target cell.
					setExtendedInfo(x + xx, y + yy, extendedInfo);
				}
			}
		}
	}

	// ------------------------------------------------------------------
	// Custom serialization: the map storage is written gzip-compressed,
	// and converted to LAYERS layers on reading if it differs.
	// ------------------------------------------------------------------
	private void writeObject(ObjectOutputStream stream) throws IOException {
		// Non-transient fields (start, way points, fill, point lists) go first. The storage
		// follows as a separate gzip stream, and readObject must read in the same order.
		stream.defaultWriteObject();
		GZIPOutputStream gzos = new GZIPOutputStream(stream);
		ObjectOutputStream oos = new ObjectOutputStream(gzos);
		oos.writeObject(map);
		oos.flush();
		// finish writes the gzip trailer without closing the outer stream, which the caller still
		// owns.
		gzos.finish();
	}

	// ------------------------------------------------------------------

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// Transient state is not restored: undo starts disabled and undoActions stays null.
		stream.defaultReadObject();
		// Reads through a 1 MiB input buffer (1048576 bytes).
		GZIPInputStream gzis = new GZIPInputStream(stream, 1048576);
		ObjectInputStream ois = new ObjectInputStream(gzis);
		MapStorage tempMap = (MapStorage)ois.readObject();
		// Storage saved with a different layer count is converted to LAYERS layers so that
		// getTile(x, y, i) for i < LAYERS holds.
		if (tempMap.getLayers() != LAYERS) {
			map = tempMap.setLayers(LAYERS);
		} else {
			map = tempMap;
		}
	}

	// ------------------------------------------------------------------

	/**
	 * Add an exit to the map
	 * 
	 * @param x
	 * @param y
	 */
	public void addExit(int x, int y) {
		// contains and remove find a point by its x and y values, not by instance, so duplicate
		// exits are ignored. The list stays null until the first exit is added, so getExits can
		// return null.
		Point p = new Point(x, y);
		if (exits == null) {
			exits = new ArrayList(4);
		}
		if (!exits.contains(p)) {
			exits.add(p);
		}
	}

	// ------------------------------------------------------------------

	/**
	 * Remove an exit from the map
	 * 
	 * @param x
	 * @param y
	 */
	public void clearExit(int x, int y) {
		if (exits == null) {
			return;
		}
		Point p = new Point(x, y);
		exits.remove(p);
	}

	// ------------------------------------------------------------------

	/**
	 * Add an spawnPoint to the map
	 * 
	 * @param x
	 * @param y
	 */
	public void addSpawnPoint(int x, int y) {
		Point p = new Point(x, y);
		if (spawnPoints == null) {
			spawnPoints = new ArrayList(4);
		}
		if (!spawnPoints.contains(p)) {
			spawnPoints.add(p);
		}
	}

	// ------------------------------------------------------------------

	/**
	 * Remove an spawnPoint from the map
	 * 
	 * @param x
	 * @param y
	 */
	public void clearSpawnPoint(int x, int y) {
		if (spawnPoints == null) {
			return;
		}
		Point p = new Point(x, y);
		spawnPoints.remove(p);
	}

	// ------------------------------------------------------------------

	/**
	 * Add an boss spawnPoint to the map
	 * 
	 * @param x
	 * @param y
	 */
	public void addBossSpawnPoint(int x, int y) {
		Point p = new Point(x, y);
		if (bossSpawnPoints == null) {
			bossSpawnPoints = new ArrayList(4);
		}
		if (!bossSpawnPoints.contains(p)) {
			bossSpawnPoints.add(p);
		}
	}

	// ------------------------------------------------------------------

	/**
	 * Remove an boss spawnPoint from the map
	 * 
	 * @param x
	 * @param y
	 */
	public void clearBossSpawnPoint(int x, int y) {
		if (bossSpawnPoints == null) {
			return;
		}
		Point p = new Point(x, y);
		bossSpawnPoints.remove(p);
	}

	// ------------------------------------------------------------------

	public void setWayPoint(int n, int x, int y) {
		// n is not range-checked: values outside 0 to MAX_WAYPOINTS - 1 throw. Number 0 is the
		// cleared marker, so usable way points are 1 to 99.
		if (wayPoint == null) wayPoint = new Point[MAX_WAYPOINTS];
		// Moving an existing way point first resets the number stored at its old cell to 0.
		if (wayPoint[n] != null) {
			ExtendedInfo oldInfo = map.getExtendedInfo(wayPoint[n].getX(), wayPoint[n].getY());
			if (oldInfo!=null) {
				oldInfo = oldInfo.setWayPoint(0);
				setExtendedInfo(wayPoint[n].getX(), wayPoint[n].getY(), oldInfo);			
			}
		}
		
		wayPoint[n] = new Point(x, y);
		
		ExtendedInfo info = map.getExtendedInfo(x, y);
		if (info==null) info = new ExtendedInfo();
		
		info = info.setWayPoint(n);
		setExtendedInfo(x, y, info);
	}

	// ------------------------------------------------------------------

	public ReadablePoint getWayPoint(int n) {
		// n == 0 is reported as no way point. A negative n still throws.
		if (wayPoint == null || n == 0 || n >= MAX_WAYPOINTS) return null;
		return wayPoint[n];
	}

	// ------------------------------------------------------------------

	public void addTeleport(int destx, int desty, int srcx, int srcy) {
		ExtendedInfo info = map.getExtendedInfo(destx, desty);
		if (info == null) {
			info = new ExtendedInfo();
		}
		// The teleport source is recorded on the destination cell, so removeTeleport can find it
		// from the source's action.
		info = info.addTeleport(new Point(srcx, srcy));
		setExtendedInfo(destx, desty, info);
	}

	// ------------------------------------------------------------------

	public void removeTeleport(int srcx, int srcy) {
		ExtendedInfo srcInfo = map.getExtendedInfo(srcx, srcy);
		if (srcInfo == null) {
			return;
		}
		// The source cell's action must be a TeleportAction or null; any other action type fails
		// this cast.
		TeleportAction action = (TeleportAction)srcInfo.getAction();
		if (action == null || action.isEmpty()) return;
		
		int destx = action.getDestination().getX();
		int desty = action.getDestination().getY();
		ExtendedInfo info = map.getExtendedInfo(destx, desty);
		if (info == null) {
			return;
		}
		info = info.removeTeleport(new Point(srcx, srcy));
		setExtendedInfo(destx, desty, info);
	}

}
