package droid;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;

/**
 * Represents extra information about a map tile.
 * 
 * This class is immutable, and so is thread-safe.
 */
public final class ExtendedInfo implements Serializable {

	private final static long serialVersionUID = 1L;

	/** Action or <code>null</code> */
	private final Action action;

	/** Waypoint number */
	private int wayPoint;

	/** A list of tiles to which we can teleport */
	private final List teleports;

	/**
	 * Creates an empty ExtendedInfo
	 */
	public ExtendedInfo() {
		this.action = null;
		this.teleports = null;
	}

	/**
	 * @param action the action to set
	 * @param teleports the teleports to set
	 * @param wayPoint the wayPoint to set
	 */
	public ExtendedInfo(Action action, List teleports, int wayPoint) {
		this.action = action;
		// A null or empty list is stored as null, so isEmpty and addTeleport can test for null
		// alone.
		if (teleports == null || teleports.size() == 0) {
			this.teleports = null;
		} else {
			// Read-only view. Every caller in this class passes a freshly built list.
			this.teleports = Collections.unmodifiableList(teleports);
		}
		this.wayPoint = wayPoint;
	}

	/**
	 * @param dest a tile array to copy into (of the appropriate size)
	 * @return always <code>null</code>
	 */
	public Tile[] getVisibleTiles(Tile[] dest) {
		return null;
	}

	/**
	 * @return the wayPoint
	 */
	public int getWayPoint() {
		return wayPoint;
	}

	/**
	 * @param wayPoint the wayPoint to set
	 * @return a new ExtendedInfo
	 */
	public ExtendedInfo setWayPoint(int wayPoint) {
		return new ExtendedInfo(action, teleports, wayPoint);
	}

	/** 
	 * @return whether we contain any useful info
	 */
	public boolean isEmpty() {
		if (wayPoint != 0 || action != null || teleports != null) {
			return false;
		}
		return true;
	}

	/**
	 * @param dx
	 * @param dy
	 * @return a new, translated ExtendedInfo
	 */
	public ExtendedInfo translate(int dx, int dy) {
		// Keeps the action and the waypoint. Each teleport is shifted by dx, dy.
		LinkedList t = null;
		if (teleports != null) {
			t = new LinkedList();
			for (Iterator i = teleports.iterator(); i.hasNext(); ) {
				ReadablePoint p = (ReadablePoint) i.next();
				t.add(new Point(p.getX() + dx, p.getY() + dy));
			}
		}
		return new ExtendedInfo(action, t, wayPoint);
	}

	/**
	 * Called during paste operation.
	 * @param map
	 * @param x
	 * @param y
	 */
	public void onPaste(GameMap map, int x, int y) {
	}

	/**
	 * @param newAction the action to set
	 * @return a new ExtendedInfo
	 */
	public ExtendedInfo setAction(Action newAction) {
		return new ExtendedInfo(newAction, teleports, wayPoint);
	}

	/**
	 * @param teleport the teleport to add
	 * @return a new ExtendedInfo
	 */
	public ExtendedInfo addTeleport(ReadablePoint teleport) {
		if (teleports == null) {
			LinkedList t = new LinkedList();
			t.add(teleport);
			return new ExtendedInfo(action, t, wayPoint);
		} else {
			// A duplicate teleport returns this same instance unchanged.
			if (teleports.contains(teleport)) {
				return this;
			} else {
				LinkedList t = new LinkedList(teleports);
				t.add(teleport);
				return new ExtendedInfo(action, t, wayPoint);				
			}
		}
	}

	/**
	 * @param teleport the teleport to remove
	 * @return a new exteded info
	 */
	public ExtendedInfo removeTeleport(ReadablePoint teleport) {
		if (teleports == null) {
			return this;
		}
		LinkedList t = new LinkedList(teleports);
		t.remove(teleport);
		// Removing the last teleport leaves null rather than an empty list.
		if (t.size() == 0) {
			t = null;
		}
		return new ExtendedInfo(action, t, wayPoint);
	}

	/**
	 * @return the teleports
	 */
	public List getTeleports() {
		return teleports;
	}

	/**
	 * @return the action
	 */
	public Action getAction() {
		return action;
	}

}
