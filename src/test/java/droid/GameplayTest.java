package droid;

import static org.junit.Assert.*;

import com.shavenpuppy.jglib.Resources;

import droid.entities.Bullet;
import droid.entities.Crate;
import droid.entities.Gidrah;
import droid.entities.Player;
import droid.entities.Powerup;
import droid.entities.Turret;
import droid.powerups.PowerupFeature;
import droid.tiles.Mine;
import droid.weapons.WeaponFeature;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import net.puppygames.applet.Game;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.opengl.Display;

/**
 * Playing a level of the default map, driven by real key and mouse events (java.awt.Robot under Xvfb).
 */
public class GameplayTest {

	private static Robot robot;

	/** Where the pointer is, on the X screen */
	private static int pointerX, pointerY;

	private DroidGameState game;
	private Player player;

	@BeforeClass
	public static void start() throws Exception {
		Games.start();
		robot = new Robot();
	}

	/** A fresh game on the default map from the title screen, with the pointer over the window */
	private void play() {
		game = Games.play(robot);
		pointerX = Display.getX() + Game.getWidth() / 2;
		pointerY = Display.getY() + Game.getHeight() / 2;
		player = game.getPlayer();
	}

	/** Holds a key down for some frames */
	private static void hold(int key, int frames) {
		robot.keyPress(key);
		robot.delay(40);
		Games.tick(frames);
		robot.keyRelease(key);
		robot.delay(40);
		Games.tick(1);
	}

	/** Moves the mouse so the crosshair lies on a map point */
	private void aim(int mapX, int mapY) {
		GameScreen screen = GameScreen.getInstance();
		for (int i = 0; i < 4; i ++) {
			int wantX = (mapX - player.getMapX() - player.getCentreX() + Game.getWidth()) / 2;
			int wantY = (mapY - player.getMapY() - player.getCentreY() + Game.getHeight()) / 2;
			pointerX += (wantX - screen.getMouseX()) * 10 / Paradroid.getMouseSpeed();
			pointerY -= (wantY - screen.getMouseY()) * 10 / Paradroid.getMouseSpeed();
			robot.mouseMove(pointerX, pointerY);
			robot.delay(40);
			// Input is read at the end of a frame and used in the next
			Games.tick(2);
		}
	}

	private void aim(Entity e) {
		aim(e.getMapX() + e.getCentreX(), e.getMapY() + e.getCentreY());
	}

	/** Holds a mouse button down for some frames */
	private static void button(int mask, int frames) {
		robot.mousePress(mask);
		robot.delay(40);
		Games.tick(frames);
		robot.mouseRelease(mask);
		robot.delay(40);
		Games.tick(1);
	}

	/** Holds a mouse button down while the crosshair is on a point for some frames */
	private void fireAt(Entity e, int frames) {
		aim(e);
		button(InputEvent.BUTTON1_DOWN_MASK, frames);
	}

	/** Spawns an enemy droid of a type on a tile */
	private static Gidrah droid(String type, int tileX, int tileY) {
		Gidrah g = new Gidrah((GidrahFeature) Resources.get(type));
		g.setLocation(tileX * 32, tileY * 32);
		g.spawn(GameScreen.getInstance());
		return g;
	}

	private void removeDroids() {
		for (int i = 0; i < game.getEntities().size(); i ++) {
			if (game.getEntities().get(i) instanceof Gidrah) {
				((Gidrah) game.getEntities().get(i)).remove();
			}
		}
	}

	/** @return the player's bullets in flight */
	private int bullets() {
		int n = 0;
		for (int i = 0; i < game.getEntities().size(); i ++) {
			Object e = game.getEntities().get(i);
			if (e instanceof Bullet && ((Bullet) e).isActive() && ((Bullet) e).getSource() == player) {
				n ++;
			}
		}
		return n;
	}

	/** @return the first entity of a class on a tile */
	private Entity find(Class c, int tileX, int tileY) {
		for (int i = 0; i < game.getEntities().size(); i ++) {
			Entity e = (Entity) game.getEntities().get(i);
			if (c.isInstance(e) && e.getTileX() == tileX && e.getTileY() == tileY) {
				return e;
			}
		}
		return null;
	}

	/*
	 * Jobs
	 */

	@Test
	public void playMovesThePlayerWithTheKeysScrollsTheMapAndStopsAtWalls() {
		play();
		int x = player.getMapX();
		hold(KeyEvent.VK_RIGHT, 16);
		assertEquals(x + 32, player.getMapX());
		Games.tick(20);
		// The camera has caught up: the player is drawn at the view's centre again, the map moved under it
		assertEquals(-player.getMapX(), GameScreen.getEntityOffset().getX());
		assertEquals(Entity.SCREEN_OFFSET, player.getScreenX());
		// The room's west wall is tile 2
		hold(KeyEvent.VK_A, 120);
		assertEquals(3 * 32, player.getMapX());
		hold(KeyEvent.VK_LEFT, 10);
		assertEquals(3 * 32, player.getMapX());
	}

	@Test
	public void aimAndShootFiresAtTheCrosshairAndBulletsHitWallsAndDroids() {
		play();
		Gidrah sentry = droid("sentry.gidrah", 9, 5);
		// West, the bullet ends in the wall two tiles away
		aim(player.getMapX() - 100, player.getMapY() + 16);
		assertFalse(sentry.isShowingLabel());
		button(InputEvent.BUTTON1_DOWN_MASK, 2);
		assertEquals(1, bullets());
		Games.tick(30);
		assertEquals(0, bullets());

		fireAt(sentry, 2);
		assertTrue(sentry.isShowingLabel());
		assertEquals(1, bullets());
		Games.tick(40);
		assertEquals(0, bullets());
		assertEquals(3, sentry.getHitPoints());
	}

	@Test
	public void enemyDroidsMoveSeeAndShootThePlayerAndTheShieldBarFollows() {
		play();
		Gidrah sentry = droid("sentry.gidrah", 11, 5);
		assertEquals(game.getMaxShields(), game.getShields());
		assertEquals(240, Games.lit(200, 440, 463));
		Games.tick(330);
		assertTrue(game.getShields() < game.getMaxShields());
		assertEquals(240 * game.getShields() / game.getMaxShields(), Games.lit(200, 440, 463), 1);

		// Its brain may stand still for a while, several times running: with the player out of its sight, look
		// at every tick of a span longer than such stops plausibly chain
		player.setLocation(32 * 32, 12 * 32);
		int x = sentry.getMapX(), y = sentry.getMapY();
		for (int i = 0; i < 3000 && sentry.getMapX() == x && sentry.getMapY() == y; i ++) {
			Games.tick(1);
		}
		assertTrue(sentry.getMapX() != x || sentry.getMapY() != y);
	}

	@Test
	public void destroyingDroidsAndTurretsScoresAndCratesHurtWhatIsNear() {
		play();
		// Four shots while the enemy is still frozen
		Gidrah sentry = droid("sentry.gidrah", 8, 5);
		Games.tick(1);
		int bots = game.getTotalGidrahs() - game.getGidrahsKilled();
		fireAt(sentry, 62);
		Games.tick(20);
		assertFalse(sentry.isActive());
		assertEquals(100, game.getScore());
		assertEquals(bots - 1, game.getTotalGidrahs() - game.getGidrahsKilled());
		assertEquals(1, game.getMoney());

		// A crate blown up hurts what is beside it
		player.setLocation(13 * 32, 12 * 32);
		Entity crate = find(Crate.class, 14, 12);
		fireAt(crate, 62);
		Games.tick(20);
		assertFalse(crate.isActive());
		assertEquals(game.getMaxShields() - 4, game.getShields());

		// Once the multiplier has lapsed, a turret (4 hit points) is worth 50
		Games.tick(120);
		player.setLocation(32 * 32, 5 * 32);
		Entity turret = find(Turret.class, 34, 5);
		fireAt(turret, 62);
		Games.tick(40);
		assertFalse(turret.isActive());
		assertEquals(150, game.getScore());
	}

	@Test
	public void powerupsDropAndCollectedDoWhatEachSays() {
		play();
		// While the enemy is still frozen
		player.setLocation(32 * 32, 12 * 32);
		Gidrah patrol = droid("patrol.gidrah", 30, 5);
		game.addShields(-10);
		int speed = player.getMoveSpeed();
		collect("slurpy.powerup");
		assertTrue(game.getPowerupStats().isSlurpyBullets());
		collect("speed.powerup");
		assertEquals(speed + 16, player.getMoveSpeed());
		collect("superhealth.powerup");
		assertEquals(game.getMaxShields(), game.getShields());
		collect("smartbomb.powerup");
		assertFalse(patrol.isActive());

		player.setLocation(32 * 32, 5 * 32);
		fireAt(find(Turret.class, 34, 5), 70);
		Games.tick(40);
		assertNotNull(find(Powerup.class, 34, 5));
	}

	/** Walks onto a powerup dropped just south of the player */
	private void collect(String powerup) {
		Powerup p = ((PowerupFeature) Resources.get(powerup)).spawn(player.getMapX(), player.getMapY() - 40, GameScreen.getInstance());
		hold(KeyEvent.VK_DOWN, 10);
		assertFalse(p.isActive());
	}

	@Test
	public void transferModeOnADroidTakesItOverAsAFriendlyRabbit() {
		play();
		Gidrah patrol = droid("patrol.gidrah", 9, 5);
		game.addMoney(3);
		Games.tick(1);
		// The host is shown bottom left; the next slot is empty
		assertEquals(0, Games.lit(108, 122, 11));
		aim(patrol);
		button(InputEvent.BUTTON3_DOWN_MASK, 70);
		assertTrue(patrol.isRabbit());
		assertEquals(3 - patrol.getTransferCost(), game.getMoney());
		assertTrue(game.getRabbits().contains(patrol));
		assertTrue(Games.lit(108, 122, 11) > 0);
	}

	@Test
	public void minesHurtAndTeleportsCarryThePlayer() {
		play();
		// The mine is at (6,20), the teleport at (4,13) leads to (34,24)
		player.setLocation(5 * 32, 20 * 32);
		hold(KeyEvent.VK_RIGHT, 20);
		assertEquals(game.getMaxShields() - Mine.DAMAGE, game.getShields());
		player.setLocation(4 * 32, 12 * 32);
		robot.keyPress(KeyEvent.VK_UP);
		for (int i = 0; i < 30 && player.getTileY() < 20; i ++) {
			robot.delay(5);
			Games.tick(1);
		}
		robot.keyRelease(KeyEvent.VK_UP);
		assertEquals(34, player.getTileX());
		assertEquals(24, player.getTileY());
	}

	/*
	 * Rules
	 */

	@Test
	public void solidDroidsBlockThePlayer() {
		play();
		Gidrah sentry = droid("sentry.gidrah", 8, 5);
		hold(KeyEvent.VK_RIGHT, 60);
		assertTrue(player.getMapX() < sentry.getMapX() - 16);
	}

	@Test
	public void armourStopsWeakBulletsButNotExplosions() {
		play();
		// While the enemy is still frozen: a bullet bounces off a hunter's armour, a crate's blast does not
		Gidrah hunter = droid("hunter.gidrah", 14, 11);
		player.setLocation(13 * 32, 11 * 32);
		fireAt(hunter, 2);
		Games.tick(10);
		assertEquals(8, hunter.getHitPoints());

		player.setLocation(13 * 32, 12 * 32);
		fireAt(find(Crate.class, 14, 12), 62);
		Games.tick(20);
		assertEquals(8 - 4, hunter.getHitPoints());

		// Only what gets through hurts: armour 1 takes 1 off a laser's 2
		hunter.laserDamage(2);
		assertEquals(8 - 4 - 1, hunter.getHitPoints());
		Turret gun = (Turret) find(Turret.class, 25, 25);
		for (int i = 0; i < 3; i ++) {
			gun.laserDamage(2);
		}
		assertTrue(gun.isActive());
	}

	@Test
	public void aFriendlyTurretShootsAHostileOne() {
		play();
		removeDroids();
		((Turret) find(Turret.class, 34, 5)).setRabbit(true);
		Turret foe = (Turret) ((TurretFeature) Resources.get("turret")).spawn(GameScreen.getInstance(), 30, 5);
		for (int i = 0; i < 1000 && foe.isActive(); i ++) {
			Games.tick(1);
		}
		assertFalse(foe.isActive());
	}

	@Test
	public void droidsInTheWayHideADroidButNotTheFloorUnderIt() {
		play();
		droid("sentry.gidrah", 8, 5);
		Gidrah far = droid("sentry.gidrah", 11, 5);
		assertFalse(player.canSee(far, true));
		assertTrue(player.canSee(far.getMapX() + far.getCentreX(), far.getMapY() + far.getCentreY()));
	}

	@Test
	public void shotgunPelletsSpreadAroundTheAim() {
		play();
		Gidrah patrol = droid("patrol.gidrah", 12, 10);
		int x = patrol.getMapX() + patrol.getCentreX();
		int y = patrol.getMapY() + patrol.getCentreY();
		// Close by, due west of its centre: each pellet heads within 0.2 radians of west
		((WeaponFeature) Resources.get("shotgun.weapon")).spawn(patrol).fire(x - 20, y);
		Games.tick(30);
		int pellets = 0;
		for (int i = 0; i < game.getEntities().size(); i ++) {
			Object e = game.getEntities().get(i);
			if (e instanceof Bullet && ((Bullet) e).getSource() == patrol) {
				assertTrue(Math.abs(Math.atan2(((Bullet) e).getMapY() - y, x - ((Bullet) e).getMapX())) < 0.25);
				pellets ++;
			}
		}
		assertEquals(3, pellets);
	}

	@Test
	public void patrolDroidsChaseAPlayerInSightAndRange() {
		play();
		// Three tiles east and two north: it closes in on the player until it bumps into it
		Gidrah patrol = droid("patrol.gidrah", 8, 7);
		float nearest = Float.MAX_VALUE;
		for (int i = 0; i < 450; i ++) {
			Games.tick(1);
			nearest = Math.min(nearest, patrol.getDistanceTo(player));
		}
		assertTrue(nearest < 40);
	}

	@Test
	public void homingDroidsFindTheirWayRoundWalls() {
		play();
		// Alone, so no other droid blocks the corridor: from the lower room, up the corridor at (9..10, 15..17)
		// into the player's room
		removeDroids();
		Gidrah hunter = droid("hunter.gidrah", 10, 22);
		for (int i = 0; i < 800 && hunter.getTileY() > 14; i ++) {
			Games.tick(1);
		}
		assertTrue(hunter.getTileY() <= 14);
	}

	@Test
	public void gunTurretsShootAHostOnAnySide() {
		play();
		// Turrets leave the first droid alone; carry on as a hunter
		game.nextLevel(new Gidrah((GidrahFeature) Resources.get("hunter.gidrah")));
		player = game.getPlayer();
		// North of the gun turret at (25,25)
		player.setLocation(25 * 32, 22 * 32);
		Entity turret = find(Turret.class, 25, 25);
		boolean fired = false;
		for (int i = 0; i < 200 && !fired; i ++) {
			Games.tick(1);
			for (int j = 0; j < game.getEntities().size(); j ++) {
				Object e = game.getEntities().get(j);
				fired |= e instanceof Bullet && ((Bullet) e).getSource() == turret;
			}
		}
		assertTrue(fired);
	}

	@Test
	public void transferNeedsTheTargetsCostInPoints() {
		play();
		// The gun turret at (25,25) has security 4
		player.setLocation(23 * 32, 25 * 32);
		Turret turret = (Turret) find(Turret.class, 25, 25);
		game.addMoney(3);
		aim(turret);
		button(InputEvent.BUTTON3_DOWN_MASK, 70);
		assertFalse(turret.isRabbit());
		assertEquals(3, game.getMoney());

		game.addMoney(1);
		button(InputEvent.BUTTON3_DOWN_MASK, 70);
		assertTrue(turret.isRabbit());
		assertEquals(0, game.getMoney());
	}
}
