/*
 * Checks MapStorage and GameMap directly, using tiles looked up by name from the game's resources.
 * storage is called first in each test, so the game is started and the three tile fields are set
 * before any map is made. getTile and setTile take x, y, layer. Copies, layer changes and
 * sub-sections are checked to return new storage, and the originals are checked to be unchanged.
 */
package droid;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.lwjgl.util.Point;
import org.lwjgl.util.Rectangle;

import com.shavenpuppy.jglib.Resources;

/**
 * The map storage rules the editor rests on: cells off a clip, copies, layers, sub-sections, and a
 * map's save and load round trip.
 */
public class MapStorageTest {

	/**
	 * Filled in by storage, so they are only valid after it has been called.
	 */
	private Tile floor, wall, mine;

	/** A 4x3 clip of floor, 3 layers, with a mine at 1,1 */
	private MapStorage storage() throws Exception {
		// The tiles come from the game's resources, which exist only once the game has started.
		Games.start();
		floor = (Tile) Resources.get("floor");
		wall = (Tile) Resources.get("wall");
		mine = (Tile) Resources.get("mine");
		// The floor fill shows on layer 0. A higher layer left unset holds the empty tile.
		MapStorage s = new MapStorage(4, 3, 3, floor.getIndex());
		s.setTile(1, 1, 1, mine);
		return s;
	}

	@Test
	public void cellsOffTheClipAreNullAndIgnored() throws Exception {
		MapStorage s = storage();
		// Inside the clip, an unset layer-2 cell is the empty tile. One step past any edge gives
		// null, such as x 4 for a width of 4, or y -1.
		assertEquals(Tile.getEmptyTile(), s.getTile(3, 2, 2));
		assertNull(s.getTile(4, 0, 0));
		assertNull(s.getTile(0, -1, 0));
		assertNull(s.getExtendedInfo(0, 3));
		s.setTile(-1, 0, 0, wall); // ignored, not written into another row
		// Both ends of row 0 still hold floor after the out-of-range write.
		assertEquals(floor, s.getTile(3, 0, 0));
		assertEquals(floor, s.getTile(0, 0, 0));
	}

	@Test
	public void aMovedCopyKeepsItsOwnTiles() throws Exception {
		MapStorage s = storage();
		// setOrigin hands back the same object when the origin does not change, and a separate
		// copy when it does.
		assertSame(s, s.setOrigin(0, 0));
		MapStorage moved = s.setOrigin(2, 3);
		assertEquals(mine, moved.getTile(1, 1, 1));
		moved.setTile(1, 1, 1, Tile.getEmptyTile());
		assertEquals("the original is untouched", mine, s.getTile(1, 1, 1));
	}

	@Test
	public void aCopyMovedBackKeepsItsWaypointAndTeleports() throws Exception {
		storage();
		GameMap map = new GameMap(20, 20, floor.getIndex());
		map.setWayPoint(2, 5, 5);
		map.addTeleport(5, 5, 3, 2);
		// Copying the 2x2 at (4,4) puts map cell (5,5) at (1,1) of the clip, carrying waypoint 2
		// and its teleport to (3,2).
		MapStorage clip = map.copy(new Rectangle(4, 4, 2, 2), wall.getIndex()).setOrigin(4, 4);
		assertEquals(2, clip.getExtendedInfo(1, 1).getWayPoint());
		assertEquals(new Point(3, 2), clip.getExtendedInfo(1, 1).getTeleports().get(0));
	}

	@Test
	public void setLayersKeepsFillsAndDropsLayers() throws Exception {
		MapStorage s = storage();
		// Fewer layers drop the top ones and more layers add empty ones. The tiles below are kept
		// either way.
		MapStorage two = s.setLayers(2);
		assertEquals(2, two.getLayers());
		assertEquals(mine, two.getTile(1, 1, 1));
		MapStorage four = s.setLayers(4);
		assertEquals(mine, four.getTile(1, 1, 1));
		assertEquals("a new layer is empty", Tile.getEmptyTile(), four.getTile(2, 2, 3));
		s.setExtendedInfo(1, 1, new ExtendedInfo().setWayPoint(2));
		assertEquals("infos are kept", 2, s.setLayers(2).getExtendedInfo(1, 1).getWayPoint());
		// A moved copy keeps origin (2,3) through setLayers, so setting that origin again returns
		// the same object.
		MapStorage moved = s.setOrigin(2, 3).setLayers(2);
		assertSame("and so is the origin", moved, moved.setOrigin(2, 3));
	}

	@Test
	public void subSectionCopiesTheBoundsOrNothing() throws Exception {
		MapStorage s = storage();
		// The 2x2 from (1,1) starts on the mine, so the sub-section's (0,0) on layer 1 is the
		// mine. A zero width gives null.
		MapStorage sub = s.getSubSection(new Rectangle(1, 1, 2, 2), wall.getIndex());
		assertEquals(2, sub.getWidth());
		assertEquals(mine, sub.getTile(0, 0, 1));
		assertEquals(floor, sub.getTile(1, 1, 0));
		assertNull(s.getSubSection(new Rectangle(1, 1, 0, 2), wall.getIndex()));
	}

	@Test
	public void aMapSavedAndLoadedKeepsItsTilesAndWaypoints() throws Exception {
		storage();
		GameMap map = new GameMap(20, 20, wall.getIndex());
		map.setTile(5, 5, 0, floor);
		map.setTile(5, 5, 1, mine);
		map.setWayPoint(2, 5, 5);
		// The map goes through Java object streams in memory and back. Its width, the tiles on
		// both layers, the wall fill and waypoint 2's x must survive.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(map);
		out.close();
		GameMap loaded = (GameMap) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(20, loaded.getWidth());
		assertEquals(mine, loaded.getTile(5, 5, 1));
		assertEquals(wall, loaded.getTile(6, 5, 0));
		assertEquals(5, loaded.getWayPoint(2).getX());
	}

	@Test
	public void undoPutsBackAStrokeAndPasteCarriesItems() throws Exception {
		storage();
		GameMap map = new GameMap(20, 20, floor.getIndex());
		map.setUndoEnabled(true);
		map.setTile(7, 7, 1, mine);
		// This getUndoAction takes the mine stroke away, so the later undo puts back only the two
		// walls. The mine stays, as the paste below shows.
		map.getUndoAction();
		map.setTile(5, 5, 0, wall);
		map.setTile(6, 5, 0, wall);
		map.getUndoAction().doUndo();
		assertEquals(floor, map.getTile(6, 5, 0));
		assertEquals(floor, map.getTile(5, 5, 0));

		// Pasting the copy of (7,7) at (8,8) carries layer 1's mine. Cutting (7,7) leaves the
		// empty tile on layer 1.
		map.paste(map.copy(new Rectangle(7, 7, 1, 1), wall.getIndex()), 8, 8);
		assertEquals(mine, map.getTile(8, 8, 1));
		map.cut(new Rectangle(7, 7, 1, 1), wall.getIndex());
		assertEquals(Tile.getEmptyTile(), map.getTile(7, 7, 1));
	}
}
