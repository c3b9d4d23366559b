/*
 * Drives the map editor with real mouse and key events from java.awt.Robot, then checks the
 * editor's state and the map. Each test calls open, which starts the game once, drops the saved
 * current map so the default one loads, and opens the editor from the title with the view at the
 * map's corner. restore runs after each test and clears the same preference before returning to
 * the title. Points are given in the game's coordinates, with y up from the bottom, and flipped
 * into robot coordinates. The game is ticked between events so it sees each one in a frame of its
 * own.
 */
package droid.editor;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import net.puppygames.applet.Game;
import net.puppygames.applet.screens.TitleScreen;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.Rectangle;

import com.shavenpuppy.jglib.Resources;

import droid.GameMap;
import droid.GameScreen;
import droid.Games;
import droid.Paradroid;
import droid.TeleportAction;
import droid.Tile;

/**
 * The editor's jobs, driven as a user drives them: real mouse and keys (through the X server) on the
 * editor opened as the title's editor button opens it, on the map that ships with the game (40x30;
 * entrance 5,5; a teleport at 4,13). Map files are written only in a temp folder.
 */
public class EditorTest {

	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private EditorScreen editor;
	private Robot robot;

	/** Opens the editor afresh on the default map, the view at the map's corner */
	private EditorScreen open() throws Exception {
		Games.start();
		robot = new Robot();
		Game.getPreferences().remove("currentMap");
		TitleScreen.show();
		EditorScreen.openEditor(null);
		editor = EditorScreen.getInstance();
		Games.tick(3);
		// Each test gets the same view and no selection left from the previous one.
		editor.setPos(0, 0);
		editor.setSelectionArea(null);
		return editor;
	}

	@After
	public void restore() {
		// Dropping currentMap stops a map saved or played here from being loaded as the current
		// map later.
		Game.getPreferences().remove("currentMap");
		TitleScreen.show();
	}

	private static Tile tile(String name) {
		return (Tile) Resources.get(name);
	}

	/** Press and release a mouse button (1 left, 3 right) at screen x,y, with a key held (0 for none) */
	private void click(int x, int y, int button, int key) {
		// Game y counts up from the bottom and robot y down from the top, so y becomes height - 1
		// - y. With a height of 480, game y 212 is robot y 267.
		robot.mouseMove(Display.getX() + x, Display.getY() + Game.getHeight() - 1 - y);
		Games.tick(2);
		// The key goes down before the button and up after it, so it is held for the whole click.
		if (key != 0) {
			robot.keyPress(key);
			Games.tick(2);
		}
		// Button 1 gives the left mask, and any other value gives the right one.
		int mask = button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		robot.mousePress(mask);
		Games.tick(3);
		robot.mouseRelease(mask);
		Games.tick(3);
		if (key != 0) {
			robot.keyRelease(key);
		}
		Games.tick(2);
	}

	/** Click the middle of a map cell */
	private void clickCell(int x, int y, int button, int key) {
		// A map cell is 32 pixels, so adding 16 to its screen corner reaches the middle of the
		// cell.
		click(editor.mapXtoScreenX(x) + 16, editor.mapYtoScreenY(y) + 16, button, key);
	}

	/** Shift-drag from one map cell to another */
	private void select(int x0, int y0, int x1, int y1) {
		robot.keyPress(KeyEvent.VK_SHIFT);
		Games.tick(2);
		// 479 is height - 1 for a 480-high window, the same flip that click makes.
		robot.mouseMove(Display.getX() + editor.mapXtoScreenX(x0) + 16, Display.getY() + 479 - editor.mapYtoScreenY(y0) - 16);
		Games.tick(2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Games.tick(2);
		robot.mouseMove(Display.getX() + editor.mapXtoScreenX(x1) + 16, Display.getY() + 479 - editor.mapYtoScreenY(y1) - 16);
		Games.tick(3);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.keyRelease(KeyEvent.VK_SHIFT);
		Games.tick(3);
	}

	private void key(int key) {
		robot.keyPress(key);
		robot.keyRelease(key);
		// Press and release are sent with no frame between them, and three frames then let the
		// game handle both.
		Games.tick(3);
	}

	@Test
	public void closingAChangedMapAsksToSaveThenGoesToTheTitle() throws Exception {
		open();
		GameMap map = editor.getMap();
		assertEquals(40, map.getWidth());
		clickCell(7, 7, 1, 0);
		assertTrue(editor.isModified());

		// The dialog buttons in these tests sit at game y 212, with YES at x 190, NO at 320 and
		// CANCEL at 450.
		key(KeyEvent.VK_ESCAPE);
		assertTrue("the yes/no/cancel dialog is over the editor", editor.isBlocked());
		click(450, 212, 1, 0); // CANCEL: stay
		assertFalse(editor.isClosed());
		assertFalse(editor.isBlocked());

		key(KeyEvent.VK_ESCAPE);
		click(320, 212, 1, 0); // NO: leave without saving
		assertTrue(editor.isClosed());
		assertFalse(TitleScreen.getInstance().isClosed());
	}

	@Test
	public void leftDrawsAndJoinsWallsRightErasesWheelAndChooserPickTiles() throws Exception {
		open();
		GameMap map = editor.getMap();
		assertEquals(tile("floor"), map.getTile(7, 7, 0));

		// The chooser: page through the layers to the items, pick the second
		key(KeyEvent.VK_SPACE);
		TileChooser chooser = editor.getTileChooser();
		assertTrue(chooser.isActive());
		int pages = chooser.getNumPages();
		editor.onClicked("id_next");
		assertEquals(1, chooser.getPage());
		// Slots on the chooser page are 34 pixels apart from x 40, y 80, so the middle of the
		// second slot is at (90,96).
		click(40 + 34 + 16, 80 + 16, 1, 0);
		assertFalse("a pick goes back to drawing", chooser.isActive());
		assertEquals(tile("exclude"), chooser.getSelected());
		assertTrue(pages >= 2);

		// The wheel steps back over the page start to the walls
		robot.mouseMove(Display.getX() + 200, Display.getY() + 200);
		for (int i = 0; i < 3; i ++) {
			robot.mouseWheel(1);
			Games.tick(2);
		}
		assertEquals(tile("wall"), chooser.getSelected());

		clickCell(7, 7, 1, 0);
		clickCell(8, 7, 1, 0);
		assertEquals("walls side by side join", tile("wall.h"), map.getTile(8, 7, 0));

		// Right erases: an item is cleared, a floor goes back to the set's wall
		map.setTile(10, 7, 1, tile("mine"));
		clickCell(10, 7, 3, 0);
		assertEquals(Tile.getEmptyTile(), map.getTile(10, 7, 1));
		clickCell(11, 7, 3, 0);
		assertTrue(map.getTile(11, 7, 0).isSolid());
	}

	@Test
	public void aChooserPickIsMadeOnceWhileTheButtonIsHeld() throws Exception {
		open();
		key(KeyEvent.VK_SPACE);
		robot.mouseMove(Display.getX() + 40 + 34 + 16, Display.getY() + 479 - 80 - 16); // the wall
		Games.tick(2);
		// The button goes down on the wall and moves on over the next slot while still held. Only
		// the first pick counts.
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Games.tick(3);
		robot.mouseMove(Display.getX() + 40 + 68 + 16, Display.getY() + 479 - 80 - 16); // on over the space
		Games.tick(3);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Games.tick(3);
		assertEquals(tile("wall"), editor.getTileChooser().getSelected());
	}

	@Test
	public void aTilePickedOffTheMapFromAnotherSetIsTheChoosersSelection() throws Exception {
		open();
		key(KeyEvent.VK_SPACE);
		editor.onClicked("id_next_set");
		key(KeyEvent.VK_SPACE); // drawing, the grey set shown
		editor.getMap().setTile(10, 7, 1, tile("exit"));
		// Control-click picks up whatever tile is on the cell, even when it comes from a set other
		// than the one shown.
		clickCell(10, 7, 1, KeyEvent.VK_CONTROL); // picks up the base set's exit
		assertEquals(tile("exit"), editor.getTileChooser().getSelected());
	}

	@Test
	public void minimapJumpsTheViewSelectsAndPans() throws Exception {
		open();
		key(KeyEvent.VK_M);
		assertFalse("the map view is hidden", editor.getRenderer().isVisible());
		// The minimap has 4 screen pixels per cell, so (120,60) is cell (30,15).
		click(120, 60, 1, 0); // minimap cell 30,15
		assertTrue("released: back to drawing", editor.getRenderer().isVisible());
		assertTrue(editor.getPosX() > 0);

		key(KeyEvent.VK_M);
		robot.keyPress(KeyEvent.VK_SHIFT);
		Games.tick(2);
		// Shift-dragging from (8,8) to (20,20) at 4 pixels per cell covers cells 2 to 5 on each
		// axis. That is a 4x4 rectangle from (2,2).
		robot.mouseMove(Display.getX() + 8, Display.getY() + 479 - 8);
		Games.tick(2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Games.tick(2);
		robot.mouseMove(Display.getX() + 20, Display.getY() + 479 - 20);
		Games.tick(3);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.keyRelease(KeyEvent.VK_SHIFT);
		Games.tick(3);
		assertEquals(new Rectangle(2, 2, 4, 4), editor.getSelectionArea());
		key(KeyEvent.VK_ESCAPE);
		assertTrue(editor.getRenderer().isVisible());
	}

	@Test
	public void shiftDragSelectsThenCutCopyPasteAndUndo() throws Exception {
		open();
		GameMap map = editor.getMap();
		map.setTile(6, 5, 1, tile("mine"));
		// Both end cells are included, so (5,5) to (6,5) is 2 wide and 1 high.
		select(5, 5, 6, 5);
		assertEquals(new Rectangle(5, 5, 2, 1), editor.getSelectionArea());
		Tile mine = tile("mine");

		editor.onClicked("id_copy");
		assertNull(editor.getSelectionArea());
		select(8, 8, 8, 8);
		// The paste goes to the selection's corner (8,8). The mine sat one cell right of the
		// copy's start, so it lands at (9,8).
		editor.onClicked("id_paste");
		assertEquals(mine, map.getTile(9, 8, 1));

		select(5, 5, 6, 5);
		editor.onClicked("id_cut");
		assertTrue("cut refills with the set's wall", map.getTile(5, 5, 0).isSolid());
		assertEquals(Tile.getEmptyTile(), map.getTile(6, 5, 1));

		// Undo takes back the latest change first, so the cut comes back before the paste is
		// removed.
		editor.onClicked("id_undo");
		assertEquals(tile("floor"), map.getTile(5, 5, 0));
		editor.onClicked("id_undo");
		assertEquals(Tile.getEmptyTile(), map.getTile(9, 8, 1));
	}

	@Test
	public void waypointsAreSetAndGoneToTeleportsTargetedAndRun() throws Exception {
		open();
		GameMap map = editor.getMap();
		// set-waypoint-3 makes the next map click place waypoint 3.
		editor.onClicked("set-waypoint-3");
		Games.tick(2);
		clickCell(10, 10, 1, 0);
		assertEquals(10, map.getWayPoint(3).getX());
		assertEquals(10, map.getWayPoint(3).getY());
		editor.onClicked("goto-waypoint-3");
		// Going to the waypoint sets the view x to (10 - 5) * 32 + 16 = 176.
		assertEquals((10 - 5) * 32 + 16, editor.getPosX());

		editor.setPos(0, 0);
		Games.tick(2);
		// Alt-click on the teleport at (4,13) and then a plain click on (6,10) set the teleport's
		// destination.
		clickCell(4, 13, 1, KeyEvent.VK_ALT);
		clickCell(6, 10, 1, 0);
		TeleportAction action = (TeleportAction) map.getAction(4, 13);
		assertEquals(6, action.getDestination().getX());
		assertEquals(10, action.getDestination().getY());

		editor.setPos(0, 320);
		Games.tick(2);
		clickCell(4, 13, 1, KeyEvent.VK_CONTROL);
		// With the view at y 320, control-click jumps to destination row 10: 10 * 32 - 512 / 2 =
		// 64.
		assertEquals("the view jumps to the destination", 10 * 32 - (480 + 32) / 2, editor.getPosY());
		editor.onClicked("id_undo");
		assertEquals("undo jumps back", 320, editor.getPosY());
	}

	@Test
	public void undoAfterDrawingOverATeleportPutsBackItsDestination() throws Exception {
		open();
		GameMap map = editor.getMap();
		// The mine is placed off to the side only to be picked up. Drawing it over the teleport
		// and undoing must bring back both the tile and its destination.
		ReadablePoint destination = ((TeleportAction) map.getAction(4, 13)).getDestination();
		map.setTile(10, 7, 1, tile("mine"));
		clickCell(10, 7, 1, KeyEvent.VK_CONTROL); // picks up the mine
		clickCell(4, 13, 1, 0);
		assertEquals(tile("mine"), map.getTile(4, 13, 1));
		editor.onClicked("id_undo");
		assertEquals(tile("teleport"), map.getTile(4, 13, 1));
		assertEquals(destination, ((TeleportAction) map.getAction(4, 13)).getDestination());
	}

	@Test
	public void newSaveAsWithOverwriteAndLoadWriteTheFileTheGamePlays() throws Exception {
		open();
		File file = new File(tmp.getRoot(), "my.map");
		// id_new gives a 64-wide map with no file yet, so the first save asks for a name.
		editor.onClicked("id_new");
		assertEquals(64, editor.getMap().getWidth());
		editor.getMap().setTile(10, 10, 0, tile("floor"));

		editor.onClicked("id_save"); // a new map: save as
		EnterFilenameScreen.setFilename(file.getPath());
		key(KeyEvent.VK_ENTER);
		assertTrue(file.exists());
		assertEquals(file.getPath(), Paradroid.getCurrentMap());
		assertFalse(editor.isModified());

		editor.setModified(true);
		editor.onClicked("id_saveas");
		key(KeyEvent.VK_ENTER);
		// Saving again under the same name asks before overwriting.
		assertTrue("asks to overwrite", editor.isBlocked());
		click(190, 212, 1, 0); // YES
		assertFalse(editor.isModified());

		editor.getMap().setTile(10, 10, 0, tile("wall"));
		editor.setModified(true);
		editor.onClicked("id_load");
		click(320, 212, 1, 0); // NO: don't save first
		// The filename screen still holds my.map, so Enter loads the saved file and the wall drawn
		// since is gone.
		key(KeyEvent.VK_ENTER);
		assertEquals(64, editor.getMap().getWidth());
		assertEquals(tile("floor"), editor.getMap().getTile(10, 10, 0));

		GameMap map = editor.getMap();
		editor.onClicked("id_load");
		// Loading a missing file keeps the same map in both the editor and its renderer, and
		// drawing still goes to that map.
		EnterFilenameScreen.setFilename(new File(tmp.getRoot(), "nosuch.map").getPath());
		key(KeyEvent.VK_ENTER);
		assertSame("a failed load keeps the map", map, editor.getRenderer().getMap());
		clickCell(7, 7, 1, 0);
		assertSame(map, editor.getMap());
	}

	@Test
	public void saveAsRightAfterNewAsksForTheNameOnce() throws Exception {
		open();
		File file = new File(tmp.getRoot(), "new.map");
		editor.onClicked("id_new");
		editor.onClicked("id_saveas");
		EnterFilenameScreen.setFilename(file.getPath());
		// After one name and Enter the file exists, and no second dialog blocks the editor.
		key(KeyEvent.VK_ENTER);
		assertTrue(file.exists());
		assertFalse(editor.isBlocked());
	}

	@Test
	public void nextSetThenReplaceWallsTurnsEveryWallIntoThatSetsWall() throws Exception {
		open();
		GameMap map = editor.getMap();
		// A base-set wall piece is placed so the grey set's replace-tiles, confirmed with YES, has
		// something to turn into the grey wall.
		map.setTile(7, 7, 0, tile("wall.h"));
		key(KeyEvent.VK_SPACE);
		editor.onClicked("id_next_set");
		key(KeyEvent.VK_SPACE); // back to drawing, the set kept
		editor.onClicked("replace-tiles");
		click(190, 212, 1, 0); // YES
		assertEquals(tile("wall.grey"), map.getTile(7, 7, 0));
	}

	@Test
	public void testMapPlaysThisMapFromTheSelection() throws Exception {
		open();
		File file = new File(tmp.getRoot(), "test.map");
		// The current map points at the temp file, so the changed map is saved there before it is
		// played.
		Paradroid.setCurrentMap(file.getPath());
		editor.getMap().setTile(9, 9, 1, tile("obstacle"));
		editor.setModified(true);
		// The corner of the selection, (8,8), is where the player starts in the test game.
		editor.setSelectionArea(new Rectangle(8, 8, 1, 1));
		editor.onClicked("test-map"); // changed: saved first
		Games.tick(2);
		assertTrue(file.exists());
		assertFalse(GameScreen.getInstance().isClosed());
		assertEquals(8, Paradroid.getGameState().getPlayer().getTileX());
		assertEquals(8, Paradroid.getGameState().getPlayer().getTileY());
		assertEquals(tile("obstacle"), Paradroid.getGameState().getMap().getTile(9, 9, 1));
	}
}
