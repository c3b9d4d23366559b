/*
 * Plays whole levels and a whole game on the running window. Each test starts a fresh game from
 * the title screen through Games.play. It then destroys droids through their damage, moves the
 * player, sends real keys and reads back pixels and printed texts to see what the game did. The
 * game moves on only as the test ticks it with Games.tick, so each wait is a number of frames. The
 * robot is shared by all tests, while game is replaced by play at the start of each test.
 */
package droid;

import static org.junit.Assert.*;

import com.shavenpuppy.jglib.Resources;

import droid.entities.Bullet;
import droid.entities.Crate;
import droid.entities.Gidrah;
import droid.entities.Turret;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadablePoint;

/**
 * A level from its start to the next level, and a game to its end, on the default map (exit (35,13),
 * boss spawn point (34,20)), with real key and mouse events (java.awt.Robot under Xvfb).
 */
public class LevelFlowTest {

	/**
	 * Made once in start, after the game has been started.
	 */
	private static Robot robot;

	private DroidGameState game;

	/**
	 * Games.start starts the game only on its first call, so this class can run after other test
	 * classes in the same run.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Games.start();
		robot = new Robot();
	}

	/** A fresh game on the default map from the title screen, with the pointer over the window */
	private void play() {
		game = Games.play(robot);
	}

	/** Presses a key for one frame */
	private static void key(int key) {
		// Each event is followed by a short delay and one frame, so the game sees the key down for
		// one frame and then up.
		robot.keyPress(key);
		robot.delay(20);
		Games.tick(1);
		robot.keyRelease(key);
		robot.delay(20);
		Games.tick(1);
	}

	/** The active entities of a class */
	private List all(Class c) {
		// The entity list is read by index and only active instances of c are kept. The result is
		// a new list and does not follow later changes to the game.
		List ret = new ArrayList();
		for (int i = 0; i < game.getEntities().size(); i ++) {
			Entity e = (Entity) game.getEntities().get(i);
			if (c.isInstance(e) && e.isActive()) {
				ret.add(e);
			}
		}
		return ret;
	}

	/** Destroys every enemy droid there is now, through its damage */
	private void destroyDroids() {
		// Rabbits are skipped so a droid marked as one survives to be chosen. The tests call this
		// twice because the first round can bring out a boss, which the second round destroys.
		List droids = all(Gidrah.class);
		for (int i = 0; i < droids.size(); i ++) {
			Gidrah g = (Gidrah) droids.get(i);
			if (!g.isRabbit()) {
				g.disruptorDamage(1000);
			}
		}
		// Two frames let the game act on the damage before the caller looks at its state.
		Games.tick(2);
	}

	/** Walks east onto the exit from the tile before it, until the game screen closes */
	private void walkOntoExit() {
		// Tile coordinates times 32 give map pixels, and 40 pixels less puts the player on the
		// tile before the exit. For exit (35,13) that is (1080,416).
		ReadablePoint exit = (ReadablePoint) game.getMap().getExits().get(0);
		game.getPlayer().setLocation(exit.getX() * 32 - 40, exit.getY() * 32);
		robot.keyPress(KeyEvent.VK_RIGHT);
		robot.delay(20);
		// The loop stops as soon as the game screen closes, or after 60 frames if the exit stays
		// shut, which theExitIsShutUntilTheLevelIsCleared relies on.
		for (int i = 0; i < 60 && !GameScreen.getInstance().isClosed(); i ++) {
			Games.tick(1);
		}
		robot.keyRelease(KeyEvent.VK_RIGHT);
		robot.delay(20);
	}

	/** The colour of a pixel of the last frame, 0xRRGGBB */
	private static int pixel(int x, int y) {
		// Reads one RGBA pixel from the back buffer, as lit does, and drops the alpha. OpenGL
		// counts y up from the bottom of the window.
		ByteBuffer buf = BufferUtils.createByteBuffer(4);
		GL11.glReadBuffer(GL11.GL_BACK);
		GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buf);
		// The & 0xff turns each signed byte into 0..255 before the shift, so bytes 0x40, 0x40,
		// 0x40 give 0x404040.
		return (buf.get(0) & 0xff) << 16 | (buf.get(1) & 0xff) << 8 | (buf.get(2) & 0xff);
	}

	/** The texts shown while some frames run */
	private static String texts(int frames) {
		// System.out is swapped for an in-memory stream while the frames run, and the finally
		// block puts it back even if a tick throws. The tests search the captured output for the
		// game's "[text] ..." lines.
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true));
		try {
			Games.tick(frames);
		} finally {
			System.setOut(out);
		}
		return shown.toString();
	}

	private static BlurbScreen blurb() {
		return (BlurbScreen) Resources.get("blurb.screen");
	}

	/*
	 * Jobs
	 */

	@Test
	public void levelStartShowsItsNumberAndColoursAndTheFifthIsADangerStage() {
		play();
		assertEquals(0, game.getLevel());
		assertFalse(GameScreen.getInstance().getArea("levelcomplete").isVisible());
		// This is the colour of the first level at the middle of the view. It is compared once
		// level 1 has started, to show that the level colours changed.
		int colour = pixel(240, 240);
		for (int level = 1; level <= 4; level ++) {
			destroyDroids();
			destroyDroids();
			walkOntoExit();
			blurb().onClicked("close");
			// Captures what is printed during the 70 frames after the blurb closes and the new
			// level starts.
			String shown = texts(70);
			assertEquals(level, game.getLevel());
			// The level is shown one-based with a leading zero, so getLevel 1 prints "02".
			assertTrue(shown, shown.contains("[text] 0" + (level + 1) + "\n"));
			// Only getLevel 4, the fifth level, prints DANGER STAGE.
			assertEquals(level == 4, shown.contains("[text] DANGER STAGE"));
			if (level == 1) {
				assertTrue(pixel(240, 240) != colour);
			}
		}
	}

	@Test
	public void destroyingTheLastDroidShutsTheLevelDownAndOpensTheExits() {
		play();
		destroyDroids();
		destroyDroids();
		// The first round brings out the boss and the second destroys it, and only then is the
		// level shut down.
		assertTrue(game.isShutdown());
		ReadablePoint exit = (ReadablePoint) game.getMap().getExits().get(0);
		assertSame(Res.getOpenExit(), game.getMap().getTile(exit.getX(), exit.getY(), 1));
		// After 62 frames the level-complete area shows and the view has faded, read at two points
		// far apart.
		Games.tick(62);
		assertTrue(GameScreen.getInstance().getArea("levelcomplete").isVisible());
		// The whole map has faded to grey
		assertEquals(0x404040, pixel(240, 240));
		assertEquals(0x404040, pixel(100, 380));
	}

	@Test
	public void bossesComeOutWithTheirTurretsWhenTheDroidsAreGoneAndSmashCrates() {
		play();
		int turrets = all(Turret.class).size();
		destroyDroids();
		// One round of destruction brings out the boss but does not shut the level down.
		assertTrue(game.isBossTime());
		assertFalse(game.isShutdown());
		List bosses = all(Gidrah.class);
		assertEquals(1, bosses.size());
		Gidrah boss = (Gidrah) bosses.get(0);
		assertTrue(boss.isBoss());
		// The boss comes out at spawn tile (34,20), which is map pixels 1088 and 640.
		assertEquals(34 * 32, boss.getMapX());
		assertEquals(20 * 32, boss.getMapY());
		// The boss brings two mounted turrets with it.
		assertEquals(turrets + 2, all(Turret.class).size());
		String shown = texts(62);
		assertTrue(shown.contains("[text] EXTREME DANGER"));
		// During boss time the sampled pixel is pure red.
		assertEquals(0xff0000, pixel(240, 240));

		Crate crate = (Crate) all(Crate.class).get(0);
		// The boss is moved onto the crate's spot, and two frames later the crate is smashed.
		boss.setLocation(crate.getMapX(), crate.getMapY());
		Games.tick(2);
		assertFalse(crate.isActive());

		// The mounted turrets go with their boss
		boss.disruptorDamage(1000);
		Games.tick(2);
		assertEquals(turrets, all(Turret.class).size());
		assertTrue(game.isShutdown());
	}

	@Test
	public void theOpenExitLeadsThroughTheBlurbToTheNextLevelAsTheChosenDroid() {
		play();
		Gidrah patrol = (Gidrah) all(Gidrah.class).get(0);
		// The patrol is marked as a rabbit both on the droid and in the game's list. This keeps
		// destroyDroids away from it and makes it a choice on the blurb.
		patrol.setRabbit(true);
		game.addRabbit(patrol);
		destroyDroids();
		destroyDroids();
		walkOntoExit();
		assertTrue(GameScreen.getInstance().isClosed());
		assertFalse(blurb().isClosed());

		// The host first, then the rabbit; past either end it wraps round
		blurb().onClicked("prev");
		blurb().onClicked("next");
		blurb().onClicked("next");
		// The old host is kept so the test can check that it becomes the rabbit on the next level.
		GidrahFeature oldHost = game.getHost();
		blurb().onClicked("close");
		Games.tick(2);
		assertTrue(blurb().isClosed());
		assertFalse(GameScreen.getInstance().isClosed());
		assertEquals(1, game.getLevel());
		// The choice swaps the two. The patrol's feature becomes the host, and the old host's
		// feature is carried by the one rabbit.
		assertSame(patrol.getFeature(), game.getHost());
		assertEquals(1, game.getNumRabbits());
		Gidrah rabbit = (Gidrah) game.getRabbits().get(0);
		assertSame(oldHost, rabbit.getFeature());
		assertTrue(rabbit.isActive());
		assertFalse(game.isShutdown());
	}

	@Test
	public void whenTheShieldsAreGoneAndTheHostDiesTheGameEndsOnTheNagScreen() {
		play();
		// The first 1000 of damage empties the shields. The second, with no rabbit to jump into,
		// ends the game.
		game.getPlayer().laserDamage(1000);
		Games.tick(1);
		assertEquals(0, game.getShields());
		game.getPlayer().laserDamage(1000);
		Games.tick(1);
		assertTrue(GameScreen.getInstance().getArea("game_over").isVisible());
		assertFalse(game.getPlayer().isActive());
		// The nag screen is expected to be open 180 frames after game over.
		Games.tick(180);
		Screen nag = (Screen) Resources.get("nag.screen");
		assertFalse(nag.isClosed());
		assertEquals("You know you want to!", nag.getArea("message").getText());
		// Back leads to the title
		robot.mouseMove(Display.getX() + 320, Display.getY() + 480 - 172);
		robot.delay(20);
		Games.tick(1);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(20);
		Games.tick(1);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.delay(20);
		Games.tick(2);
		assertTrue(nag.isClosed());
		assertFalse(TitleScreen.getInstance().isClosed());
	}

	@Test
	public void pauseStopsTheGameAndTheBlurbScreenTurnsItBackOnWhenItCloses() {
		play();
		int tick = game.getTick();
		key(KeyEvent.VK_P);
		Games.tick(20);
		assertTrue(Game.isPaused());
		// At most one tick may slip through around the key press.
		assertTrue(game.getTick() - tick <= 1);
		key(KeyEvent.VK_P);
		assertFalse(Game.isPaused());
		assertTrue(game.getTick() > tick + 1);

		destroyDroids();
		destroyDroids();
		walkOntoExit();
		// Over the blurb screen P does not pause. Once the blurb closes, P pauses again, and the
		// last press unpauses so the game is left running.
		key(KeyEvent.VK_P);
		assertFalse(Game.isPaused());
		blurb().onClicked("close");
		key(KeyEvent.VK_P);
		assertTrue(Game.isPaused());
		key(KeyEvent.VK_P);
	}

	/*
	 * Rules
	 */

	@Test
	public void theExitIsShutUntilTheLevelIsCleared() {
		play();
		walkOntoExit();
		// It has walked over the exit
		assertTrue(game.getPlayer().getTileX() >= 35);
		assertFalse(GameScreen.getInstance().isClosed());
		assertTrue(blurb().isClosed());
	}

	@Test
	public void aHostWithARabbitLeftJumpsIntoItInsteadOfDying() {
		play();
		Gidrah patrol = (Gidrah) all(Gidrah.class).get(0);
		patrol.setRabbit(true);
		game.addRabbit(patrol);
		game.getPlayer().laserDamage(1000);
		game.getPlayer().laserDamage(1000);
		Games.tick(2);
		assertSame(patrol.getFeature(), game.getHost());
		assertFalse(patrol.isActive());
		assertEquals(0, game.getNumRabbits());
		assertTrue(game.getShields() > 0);
		assertTrue(game.getPlayer().isActive());
		assertFalse(GameScreen.getInstance().getArea("game_over").isVisible());
	}

	@Test
	public void afterShutdownTurretsStandIdleAndScoreNothing() {
		play();
		List turrets = all(Turret.class);
		Turret first = (Turret) turrets.get(0), second = (Turret) turrets.get(1);
		first.disruptorDamage(1000);
		Games.tick(2);
		assertFalse(first.isActive());
		// A turret destroyed before shutdown adds to the score.
		assertTrue(game.getScore() > 0);

		destroyDroids();
		destroyDroids();
		// Once the enemy would have woken, two tiles from the turret the player is not shot at
		Games.tick(120);
		game.getPlayer().setLocation(second.getMapX() - 64, second.getMapY());
		int shields = game.getShields(), score = game.getScore();
		Games.tick(120);
		// There are no bullets and no shields lost, and destroying the turret afterwards adds
		// nothing to the score.
		assertEquals(0, all(Bullet.class).size());
		assertEquals(shields, game.getShields());
		second.disruptorDamage(1000);
		Games.tick(2);
		assertFalse(second.isActive());
		assertEquals(score, game.getScore());
	}
}
