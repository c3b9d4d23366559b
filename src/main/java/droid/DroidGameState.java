package droid;

import droid.entities.Gidrah;
import droid.entities.Player;
import droid.tiles.Exit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import com.shavenpuppy.jglib.util.Util;

import net.puppygames.applet.Game;
import net.puppygames.applet.GameState;
import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.Emitter;

import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.Rectangle;

/**
 * The state of a game of Droid: the current level, its map and entities, the player's host droid,
 * shields, transfer points, score and friendly droids ("rabbits").
 * <p>
 * A level is built from the map: every tile is processed (crates and turrets are spawned from their
 * tiles), the player appears at the entrance, and an enemy droid at every spawn point. When the
 * enemy droids are all gone the bosses come out at the boss spawn points, if the map has any; when
 * they are gone too the level shuts down and the exits open. Walking into an open exit ends the
 * level, and the blurb screen picks the droid to carry on as.
 */
public class DroidGameState extends GameState implements MapProcessor {

	private static final long serialVersionUID = 1L;

	/** The map that ships with the game */
	private static final String DEFAULT_MAP = "default.map";

	/** Ticks the enemy stands still at the start of a level */
	private static final int FREEZE_DURATION = 120;

	/** Ticks within which another kill raises the score multiplier */
	private static final int KILL_WINDOW = 120;

	/** Highest score multiplier */
	private static final int MAX_MULTIPLIER = 8;

	/** Number of droid types that can appear on level 0; one more joins every level */
	private static final int FIRST_LEVEL_TYPES = 2;

	/** How far from the entrance (in tiles) rabbits may be placed */
	private static final int RABBIT_PLACEMENT_RANGE = 6;

	/** Set by the editor before it starts a game to test the current map */
	private static boolean testMap;

	/** The last game begun, whose entities are cleared when a new one begins */
	private static DroidGameState current;

	/** Whether this game is an editor test */
	private final boolean testing;

	/** The level map */
	private GameMap map;

	/** The level colours */
	private LevelColorsFeature levelColors;

	/** Every entity on the level */
	private final ArrayList entities = new ArrayList();

	/** The player */
	private Player player;

	/** The droid type the player inhabits */
	private GidrahFeature host;

	/** Shields (the host's hit points) */
	private int shields;

	/** Transfer points */
	private int money;

	/** The host's powerups */
	private PowerupStats powerupStats = new PowerupStats();

	/** Friendly droids */
	private final ArrayList rabbits = new ArrayList();

	/** Score, multiplier, and ticks left to raise it */
	private int score, multiplier = 1, killTick;

	/** Enemy droids this level, and how many of them are gone */
	private int totalGidrahs, gidrahsKilled;

	/** Level (from 0), ticks in this level, ticks since last asked */
	private int level, tick, totalTicks;

	/** Ticks left of the enemy's freeze */
	private int frozenTick;

	/** State flags */
	private boolean playing, shutdown, bossTime, gameOver;

	/** The map layer being processed */
	private transient int processLayer;

	/**
	 * C'tor
	 */
	public DroidGameState() {
		testing = testMap;
		testMap = false;
	}

	/**
	 * @return the name of the map file that ships with the game
	 */
	public static String getDefaultMap() {
		return DEFAULT_MAP;
	}

	/**
	 * @param test true if the next game is an editor test of the current map
	 */
	public static void setTestMap(boolean test) {
		testMap = test;
	}

	/*
	 * Game and level flow
	 */

	/**
	 * Begin the game as the default droid on level 0
	 * @see net.puppygames.applet.GameState#begin()
	 */
	protected void begin() {
		if (current != null) {
			current.removeEntities();
		}
		current = this;
		host = Res.getDefaultGidrah();
		shields = getMaxShields();
		SFX.newGame();
		GameScreen.onBeginGame();
		beginLevel();
	}

	/**
	 * Build the level and open the game screen on it
	 */
	private void beginLevel() {
		removeEntities();
		map = loadMap();
		levelColors = LevelColorsFeature.getColors(level);
		playing = true;
		shutdown = false;
		bossTime = false;
		tick = 0;
		frozenTick = FREEZE_DURATION;
		totalGidrahs = 0;
		gidrahsKilled = 0;
		multiplier = 1;
		killTick = 0;

		GameScreen.onBeginLevel();
		Screen screen = GameScreen.getInstance();

		// Crates, turrets and other things that live in tiles
		for (int y = 0; y < map.getHeight(); y ++) {
			for (int x = 0; x < map.getWidth(); x ++) {
				for (int z = 0; z < GameMap.LAYERS; z ++) {
					Tile t = map.getTile(x, y, z);
					if (t != null) {
						processLayer = z;
						t.process(this, x, y);
					}
				}
			}
		}

		// The player, at the entrance (or where the editor's test starts)
		player = new Player();
		Rectangle testStart = testing ? Player.getSpawnPoint() : null;
		if (testStart != null) {
			player.setLocation(testStart.getX() * MapRenderer.TILE_SIZE, testStart.getY() * MapRenderer.TILE_SIZE);
		} else {
			player.setLocation(map.getStartX() * MapRenderer.TILE_SIZE, map.getStartY() * MapRenderer.TILE_SIZE);
		}
		player.spawn(screen);
		SFX.beamIn();

		// The enemy
		List spawnPoints = map.getSpawnPoints();
		if (spawnPoints != null) {
			for (int i = 0; i < spawnPoints.size(); i ++) {
				ReadablePoint p = (ReadablePoint) spawnPoints.get(i);
				spawnGidrah(chooseGidrah(false), p.getX(), p.getY());
			}
		}

		// Our rabbits come along
		for (int i = 0; i < rabbits.size(); i ++) {
			placeRabbit((Gidrah) rabbits.get(i));
		}

		GameScreen.getInstance().onSetHost();
		for (int i = 0; i < rabbits.size(); i ++) {
			GameScreen.getInstance().addRabbit((Gidrah) rabbits.get(i));
		}
		GameScreen.centreMouse();
	}

	/**
	 * Load the level map: the current map file if there is one, else the map that ships with the game
	 */
	private static GameMap loadMap() {
		try {
			File file = new File(Paradroid.getCurrentMap());
			InputStream in = file.exists() ? new FileInputStream(file) : DroidGameState.class.getResourceAsStream("/" + DEFAULT_MAP);
			if (in == null) {
				throw new Exception("No map file " + file + " nor /" + DEFAULT_MAP + " on the classpath");
			}
			ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(in));
			try {
				return (GameMap) ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to load the map", e);
		}
	}

	/**
	 * Spawn the entity a tile holds; the spawner tile itself is cleared so the spot is free once the
	 * entity is gone
	 * @see droid.MapProcessor#spawnEntity(droid.EntitySpawningFeature, int, int)
	 */
	public void spawnEntity(EntitySpawningFeature feature, int x, int y) {
		if (feature == null) {
			return;
		}
		feature.spawn(GameScreen.getInstance(), x, y);
		if (processLayer > 0) {
			map.setTile(x, y, processLayer, Tile.getEmptyTile());
		}
	}

	/**
	 * Pick a droid type at random: a boss, or an ordinary enemy from the first types registered (one
	 * more type every level). Never the default droid.
	 * @return the droid type, or null if there is none
	 */
	private GidrahFeature chooseGidrah(boolean boss) {
		List all = GidrahFeature.getGidrahs();
		ArrayList pool = new ArrayList();
		for (int i = 0; i < all.size(); i ++) {
			GidrahFeature gf = (GidrahFeature) all.get(i);
			if (gf.isBoss() == boss && gf != Res.getDefaultGidrah()) {
				pool.add(gf);
			}
		}
		if (pool.isEmpty()) {
			return null;
		}
		int n = boss ? pool.size() : Math.min(pool.size(), FIRST_LEVEL_TYPES + level);
		return (GidrahFeature) pool.get(Util.random(0, n - 1));
	}

	/**
	 * Spawn an enemy droid on a tile
	 */
	private void spawnGidrah(GidrahFeature feature, int tileX, int tileY) {
		if (feature == null) {
			return;
		}
		Gidrah g = new Gidrah(feature);
		g.setLocation(tileX * MapRenderer.TILE_SIZE, tileY * MapRenderer.TILE_SIZE);
		g.spawn(GameScreen.getInstance());
		totalGidrahs ++;
	}

	/**
	 * Put a rabbit on a free tile near the player
	 */
	private void placeRabbit(Gidrah g) {
		int sx = player.getTileX();
		int sy = player.getTileY();
		for (int r = 1; r <= RABBIT_PLACEMENT_RANGE; r ++) {
			for (int y = sy - r; y <= sy + r; y ++) {
				for (int x = sx - r; x <= sx + r; x ++) {
					if ((Math.abs(x - sx) == r || Math.abs(y - sy) == r) && isFree(x, y)) {
						g.setLocation(x * MapRenderer.TILE_SIZE, y * MapRenderer.TILE_SIZE);
						g.spawn(GameScreen.getInstance());
						return;
					}
				}
			}
		}
	}

	/**
	 * @return true if a tile can be walked on and nothing stands on it
	 */
	private boolean isFree(int x, int y) {
		for (int z = 0; z < GameMap.LAYERS; z ++) {
			Tile t = map.getTile(x, y, z);
			if (t == null || t.isSolid() || t.isImpassable()) {
				return false;
			}
		}
		for (int i = 0; i < entities.size(); i ++) {
			Entity e = (Entity) entities.get(i);
			if (e.isActive() && e.isSolid() && e.getTileX() == x && e.getTileY() == y) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Remove every entity
	 */
	private void removeEntities() {
		ArrayList copy = new ArrayList(entities);
		entities.clear();
		for (int i = 0; i < copy.size(); i ++) {
			((Entity) copy.get(i)).remove();
		}
	}

	/**
	 * Called every frame by the game screen
	 */
	public void tick() {
		tick ++;
		totalTicks ++;

		Entity.clearCanSeeCaches();

		if (gameOver && player.isActive()) {
			player.remove();
		}

		// Prune the dead
		for (int i = entities.size(); --i >= 0; ) {
			if (!((Entity) entities.get(i)).isActive()) {
				entities.remove(i);
			}
		}

		// Collisions: each of a touching pair hears about the other
		int n = entities.size();
		for (int i = 0; i < n; i ++) {
			Entity a = (Entity) entities.get(i);
			for (int j = i + 1; j < n && a.isActive() && a.canCollide(); j ++) {
				Entity b = (Entity) entities.get(j);
				if (b.isActive() && b.canCollide() && a.isTouching(b)) {
					a.onCollision(b);
					if (a.isActive() && b.isActive()) {
						b.onCollision(a);
					}
				}
			}
		}

		if (killTick > 0) {
			killTick --;
			if (killTick == 0) {
				multiplier = 1;
			}
		}
		if (frozenTick > 0) {
			frozenTick --;
		}

		// Count the enemy left; when it's gone, bring out the bosses or shut the level down
		int enemies = 0;
		for (int i = 0; i < entities.size(); i ++) {
			Object e = entities.get(i);
			if (e instanceof Gidrah && ((Gidrah) e).isActive() && !((Gidrah) e).isRabbit()) {
				enemies ++;
			}
		}
		gidrahsKilled = totalGidrahs - enemies;
		if (playing && !shutdown && enemies == 0) {
			if (!bossTime && map.getBossSpawnPoints() != null && !map.getBossSpawnPoints().isEmpty() && chooseGidrah(true) != null) {
				spawnBosses();
			} else {
				shutdownLevel();
			}
		}
	}

	/**
	 * Boss time: a boss at every boss spawn point
	 */
	private void spawnBosses() {
		bossTime = true;
		List points = map.getBossSpawnPoints();
		for (int i = 0; i < points.size(); i ++) {
			ReadablePoint p = (ReadablePoint) points.get(i);
			spawnGidrah(chooseGidrah(true), p.getX(), p.getY());
		}
		GameScreen.getInstance().onBossesSpawned(true);
	}

	/**
	 * The level is cleared: power down and open the exits
	 */
	private void shutdownLevel() {
		shutdown = true;
		GameScreen.getInstance().onShutdownLevel(true);
		Tile openExit = Res.getOpenExit();
		if (map.getExits() == null || openExit == null) {
			return;
		}
		ArrayList exits = new ArrayList(map.getExits());
		for (int i = 0; i < exits.size(); i ++) {
			ReadablePoint p = (ReadablePoint) exits.get(i);
			for (int z = 0; z < GameMap.LAYERS; z ++) {
				if (map.getTile(p.getX(), p.getY(), z) instanceof Exit) {
					map.setTile(p.getX(), p.getY(), z, openExit);
				}
			}
		}
	}

	/**
	 * The player has gone through an open exit: on to the blurb screen to choose the next host
	 */
	public void onExitLevel() {
		if (!playing || !shutdown) {
			return;
		}
		// The level's entities are cleared when the next level begins
		playing = false;
		Game.setPauseEnabled(false);
		BlurbScreen.show();
	}

	/**
	 * Carry on into the next level as the chosen droid (from the blurb screen). The droids not
	 * chosen, including the old host, stay friendly.
	 * @param chosen
	 */
	public void nextLevel(Gidrah chosen) {
		rabbits.remove(chosen);
		takeHost(chosen);
		level ++;
		beginLevel();
	}

	/**
	 * Inhabit a droid: its type, hit points and powerups become ours
	 */
	private void takeHost(Gidrah g) {
		host = g.getFeature();
		shields = Math.max(0, Math.min(getMaxShields(), g.getHitPoints()));
		powerupStats = g.getPowerupStats();
	}

	/**
	 * The host droid has been destroyed with no shields left. The player jumps into the nearest
	 * rabbit on the level if there is one; otherwise the game is over.
	 */
	public void onPlayerKilled() {
		if (!playing) {
			return;
		}
		Gidrah nearest = null;
		float nearestDist = Float.MAX_VALUE;
		for (int i = 0; i < rabbits.size(); i ++) {
			Gidrah g = (Gidrah) rabbits.get(i);
			if (g.isActive() && player.getDistanceTo(g) < nearestDist) {
				nearestDist = player.getDistanceTo(g);
				nearest = g;
			}
		}
		if (Res.getDeathEmitter() != null) {
			Emitter e = Res.getDeathEmitter().spawn(GameScreen.getInstance());
			e.setOffset(GameScreen.getEffectOffset());
			e.setLocation(player.getMapX() + player.getCentreX(), player.getMapY() + player.getCentreY());
		}
		if (nearest != null) {
			removeRabbit(nearest);
			nearest.remove();
			takeHost(nearest);
			player.setLocation(nearest.getMapX(), nearest.getMapY());
			GameScreen.getInstance().onSetHost();
			SFX.transferComplete();
			return;
		}
		// The player is removed on the next tick, not in the middle of its own
		shields = 0;
		playing = false;
		gameOver = true;
		Game.gameOver();
	}

	/**
	 * Called by the game when the game is over
	 */
	public void onGameOver() {
		playing = false;
	}

	/**
	 * A destroyed crate sometimes had a droid in it
	 * @param tileX
	 * @param tileY
	 */
	public void surprise(int tileX, int tileY) {
		if (!playing || shutdown || bossTime) {
			return;
		}
		spawnGidrah(chooseGidrah(false), tileX, tileY);
	}

	/*
	 * Entities
	 */

	/**
	 * Called by Entity.spawn
	 * @param entity
	 */
	public void addEntity(Entity entity) {
		entities.add(entity);
	}

	public ArrayList getEntities() {
		return entities;
	}

	public Player getPlayer() {
		return player;
	}

	public GameMap getMap() {
		return map;
	}

	public LevelColorsFeature getLevelColors() {
		return levelColors;
	}

	/*
	 * Host, shields, transfer points, powerups
	 */

	public GidrahFeature getHost() {
		return host;
	}

	public int getShields() {
		return shields;
	}

	/**
	 * @return the most shields the host can have: twice its hit points
	 */
	public int getMaxShields() {
		return host.getHitPoints() * 2;
	}

	/**
	 * @param amount shields to add (negative to take away); kept within 0..max
	 */
	public void addShields(int amount) {
		shields = Math.max(0, Math.min(getMaxShields(), shields + amount));
	}

	/**
	 * @return transfer points
	 */
	public int getMoney() {
		return money;
	}

	/**
	 * @param amount transfer points to add (negative to spend)
	 */
	public void addMoney(int amount) {
		money = Math.max(0, money + amount);
	}

	public PowerupStats getPowerupStats() {
		return powerupStats;
	}

	/*
	 * Rabbits
	 */

	public List getRabbits() {
		return rabbits;
	}

	/**
	 * A droid has come over to our side
	 * @param g
	 */
	public void addRabbit(Gidrah g) {
		rabbits.add(g);
		GameScreen.getInstance().addRabbit(g);
	}

	/**
	 * A friendly droid has gone
	 * @param g
	 */
	public void removeRabbit(Gidrah g) {
		rabbits.remove(g);
		GameScreen.getInstance().removeRabbit(g);
	}

	public int getNumRabbits() {
		return rabbits.size();
	}

	/*
	 * Score
	 */

	public int getScore() {
		return score;
	}

	public void addScore(int points) {
		score += points;
	}

	public int getScoreMultiplier() {
		return multiplier;
	}

	/**
	 * Something worth points was destroyed: earns a transfer point, and a kill soon after the last
	 * one raises the score multiplier
	 */
	public void flagKill() {
		if (killTick > 0 && multiplier < MAX_MULTIPLIER) {
			multiplier ++;
		}
		killTick = KILL_WINDOW;
		money ++;
	}

	public int getGidrahsKilled() {
		return gidrahsKilled;
	}

	public int getTotalGidrahs() {
		return totalGidrahs;
	}

	/*
	 * Level and time
	 */

	/**
	 * @return the level, from 0
	 */
	public int getLevel() {
		return level;
	}

	public int getTick() {
		return tick;
	}

	public int getTotalTicks() {
		return totalTicks;
	}

	public void resetTotalTicks() {
		totalTicks = 0;
	}

	/**
	 * @return true once the level is cleared and the exits are open
	 */
	public boolean isShutdown() {
		return shutdown;
	}

	/**
	 * @return true once the bosses are out
	 */
	public boolean isBossTime() {
		return bossTime;
	}

	/**
	 * @return true while the enemy waits at the start of a level
	 */
	public boolean areGidrahsFrozen() {
		return frozenTick > 0;
	}

	/**
	 * @return true while a level is being played
	 */
	public boolean isPlaying() {
		return playing;
	}
}
