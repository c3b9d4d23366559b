/*
 * Runs the main play screen: it owns the map renderer, the score, level and bot-count labels, the
 * shield bar, and a row of "rabbits", which are small icons of friendly droids showing their
 * shields and powerups. The static callbacks (onBeginLevel, onGameOver, shake, centreMouse and
 * others) all go through the instance stored by doRegister, so they need the screen to be
 * registered first. doCreateScreen builds the labels, the renderer and the rabbit list, and most
 * other methods use these without checking. Each tick, doTick moves a tenth-pixel mouse position,
 * and postTick advances the game state, renders the map around the player, eases the shown score
 * and drives the power-down and boss tile fades. preRender and postRender then apply any screen
 * shake and draw the labels, the shield bar and the rabbits on top.
 */
package droid;

import com.shavenpuppy.jglib.TextLayout;
import com.shavenpuppy.jglib.interpolators.ColorInterpolator;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.opengl.ColorUtil;
import com.shavenpuppy.jglib.opengl.GLTextArea;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import droid.entities.Gidrah;
import droid.entities.Player;

import java.util.ArrayList;
import java.util.Iterator;

import net.puppygames.applet.Area;
import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.LabelEffect;
import net.puppygames.applet.widgets.PowerDisplay;
import net.puppygames.applet.widgets.PowerDisplayFeature;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.Rectangle;

/**
 * The main game screen.
 */
public class GameScreen extends Screen {

	private static final long serialVersionUID = 1L;

	/** Game over */
	private static final String GAMEOVER = "game_over";

	/** Level complete */
	private static final String LEVELCOMPLETE = "levelcomplete";

	/** Rabbit start x position */
	private static final int RABBITS_X = 90;
	
	/** Rabbit advance x position */
	private static final int RABBITS_ADVANCE = 18;
	
	/** Rabbit shield max */
	private static final int RABBITS_SHIELD = 14;
	
	/** Rabbit start y position */
	private static final int RABBITS_Y = 10;
	
	/** Rabbit x offset */
	private static final int RABBIT_X_OFFSET = -1;
	
	/** Rabbit y offset */
	private static final int RABBIT_Y_OFFSET = 2;
	
	/** Layer to draw rabbits at */
	private static final int RABBITS_LAYER = 11;
	
	/** Alpha of rabbits */
	private static final int RABBITS_ALPHA = 224;

	/**
	 * The rabbit alpha as a 0..1 fraction for glColor4f, about 0.878 for 224.
	 */
	private static final float RABBITS_ALPHAF = RABBITS_ALPHA / 255.0f;
	
	/** Save to drive cycle duration */
	private static final int SAVE_DURATION = 45;
	
	/** Power shutdown time */
	private static final int POWERDOWN_DURATION = 60;
	
	/** The colour of tiles when the power shuts down */
	private static final ReadableColor SHUTDOWN_TILE_COLOR = new Color(64, 64, 64);

	/** The colour of tiles when the there's a boss to kill */
	private static final ReadableColor BOSS_TILE_COLOR = new Color(255, 0, 0);

	/**
	 * One colour per powerup row in Rabbit.render, drawn top to bottom in this order from armour
	 * down to disruptor.
	 */
	private static final ReadableColor ARMOUR_DOT_COLOUR = Color.RED;
	private static final ReadableColor DAMAGE_DOT_COLOUR = Color.ORANGE;
	private static final ReadableColor BATTERY_DOT_COLOUR = Color.YELLOW;
	private static final ReadableColor RECHARGE_DOT_COLOUR = Color.GREEN;
	private static final ReadableColor SPEED_DOT_COLOUR = Color.CYAN;
	private static final ReadableColor BOUNCY_DOT_COLOUR = Color.BLUE;
	private static final ReadableColor SLURPY_DOT_COLOUR = Color.PURPLE;
	private static final ReadableColor LASER_DOT_COLOUR = Color.WHITE;
	private static final ReadableColor DISRUPTOR_DOT_COLOUR = Color.GREY;

	/** Temporary colour */
	private static final Color TEMP = new Color();
	
	// Statics
	
	/** Instance of the game screen */
	private static GameScreen instance;
	
	private static final Color cachedColor = new Color(); 
	
	/**
	 * Scratch colour that postTick fills with the boss-red to shutdown-grey blend while both fades
	 * are active.
	 */
	private static final Color doubleFade = new Color();
	
	private static final Rectangle tempRect = new Rectangle();
	
	/** Temp entity offset point */
	private static final Point entityOffset = new Point();
	
	/** Temp effect offset point */
	private static final Point effectOffset = new Point();
	
	/*
	 * Properties
	 */
	
	/** Score area */
	private Rectangle scoreBounds;
	
	/** Level area */
	private Rectangle levelBounds;

	/** Shield area */
	private Rectangle shieldBounds;
	
	/** Bots area */
	private Rectangle botsBounds;
	
	/** Money display area */
	private PowerDisplayFeature moneyDisplay;
	
	/** Flashing money display area */
	private PowerDisplayFeature flashingMoneyDisplay;
	
	/*
	 * Transients
	 */
	
	/** The score display */
	private transient GLTextArea scoreLabel;
	
	/** The level display */
	private transient GLTextArea levelLabel;
	
	/** The bots display */
	private transient GLTextArea botsLabel;

	/** The actual score we're showing */
	private transient int actualDisplayedScore;
	
	/** The score being counted towards the real score */
	private transient int displayedScore;

	/** The actual bots we're showing */
	private transient int displayedBots;
	
	/** The money display for normal funds */
	private transient PowerDisplay moneyDisplayInstance;
	
	/** The money display for crazy funds */
	private transient PowerDisplay flashingMoneyDisplayInstance;
	
	/** The shields empty area */
	private transient Area shieldsEmpty;
	
	/** The map renderer */
	private transient MapRenderer renderer;
	
	/** Screen shake ticks remaining */
	private transient int shakeTick;
	
	/** Whether the screen was shaken this frame */
	private transient boolean shook;
	
	/* Power down tick */
	private transient int powerDownTick;
	
	/* Are we doing a power down? */
	private transient boolean powerDown;
	
	/* Have bosses been spawned? */
	private transient boolean bossesSpawned;
	
	/** The host */
	private transient Rabbit host;
	
	/** The rabbits */
	private transient ArrayList rabbits;
	
	/**
	 * A rabbit shows a friendly droid's shields and powerups
	 */
	private class Rabbit {

		/** The droid sprite */
		Sprite sprite;
		
		/** The friendly ring */
		Sprite ring;
		
		/** The gidrah */
		Gidrah gidrah;
		
		/** Rabbit x */
		int x;
		
		/** Rabbit y */
		int y;
		
		/**
		 * @param gidrah 
		 */
		Rabbit(Gidrah gidrah) {
			// No sprites exist until spawn is called, so spawn must come before setLocation or
			// tick.
			this.gidrah = gidrah;
		}
		
		/**
		 * Tick
		 */
		void tick() {
			// The ring sprite shows only while the droid is showing its label.
			ring.setVisible(gidrah.isShowingLabel());
		}

		/**
		 * Render shieldometer
		 */
		void render() {
			// The fill width is the hit point ratio scaled to RABBITS_SHIELD pixels, so 10 of 20
			// hit points gives 0.5 * 14 = 7 pixels.
			int shieldsPos = (int) LinearInterpolator.instance.interpolate(0.0f, RABBITS_SHIELD, (float) gidrah.getHitPoints() / (float) gidrah.getMaxHitPoints());
			// Every quad for the bar and the powerup dots goes into this single glBegin/glEnd
			// block; drawPowerups emits only vertices, so it has to be called between the two.
			GL11.glBegin(GL11.GL_QUADS);
			ColorUtil.setGLColor(Res.CYANDARK, RABBITS_ALPHA);
			GL11.glVertex2i(x, y);
			ColorUtil.setGLColor(Res.CYAN, RABBITS_ALPHA);
			GL11.glVertex2i(x + shieldsPos, y);
			GL11.glVertex2i(x + shieldsPos, y + 3);
			ColorUtil.setGLColor(Res.CYANDARK, RABBITS_ALPHA);
			GL11.glVertex2i(x, y + 3);
			// The empty part of the bar, from the fill edge to the full 14-pixel width, is drawn
			// in dark red.
			GL11.glColor4f(0.5f, 0, 0, RABBITS_ALPHAF);
			GL11.glVertex2i(x + shieldsPos, y);
			GL11.glVertex2i(x + RABBITS_SHIELD, y);
			GL11.glVertex2i(x + RABBITS_SHIELD, y + 3);
			GL11.glVertex2i(x + shieldsPos, y + 3);
			
			// Powerup rows start 4 pixels below the 3-pixel-high bar; each drawn row moves yy down
			// 3, and rows with a count of zero are skipped without leaving a gap.
			int xx = x;
			int yy = y + 4;
			yy = drawPowerups(ARMOUR_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().getExtraArmour());
			yy = drawPowerups(DAMAGE_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().getExtraDamage());
			yy = drawPowerups(BATTERY_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().getExtraBattery());
			yy = drawPowerups(RECHARGE_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().getExtraRecharge());
			yy = drawPowerups(SPEED_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().getExtraSpeed());
			yy = drawPowerups(BOUNCY_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().isBouncyBullets() ? 1 : 0);
			yy = drawPowerups(SLURPY_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().isSlurpyBullets() ? 1 : 0);
			yy = drawPowerups(LASER_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().isLaserProof() ? 1 : 0);
			yy = drawPowerups(DISRUPTOR_DOT_COLOUR, xx, yy, gidrah.getPowerupStats().isDisruptorProof() ? 1 : 0);
			
			GL11.glEnd();
		}

		/**
		 * Emits a translucent black backing quad, then num 2x2 dots spaced 3 pixels apart, and
		 * returns the y of the next row; for num 2 the backing spans xx-1 to xx+7 and the dots
		 * start at xx and xx+3.
		 */
		int drawPowerups(ReadableColor color, int xx, int yy, int num) {
			if (num == 0) {
				return yy;
			}
			GL11.glColor4f(0.0f, 0.0f, 0.0f, 0.25f);
			GL11.glVertex2i(xx - 1, yy - 1);
			GL11.glVertex2i(xx + 1 + num * 3, yy - 1);
			GL11.glVertex2i(xx + 1 + num * 3, yy + 3);
			GL11.glVertex2i(xx - 1, yy + 3);
			ColorUtil.setGLColor(color, 128);
			for (int i = 0; i < num; i++) {
				GL11.glVertex2i(xx, yy);
				GL11.glVertex2i(xx + 2, yy);
				GL11.glVertex2i(xx + 2, yy + 2);
				GL11.glVertex2i(xx, yy + 2);
				xx += 3;
			}
			return yy + 3;
		}

		/**
		 * Set location
		 * @param x
		 * @param y
		 */
		void setLocation(int x, int y) {
			// The sprite is drawn 1 pixel left of and 2 pixels below the bar origin, and the ring
			// a further 8 pixels along in each direction.
			this.x = x;
			this.y = y;
			sprite.setLocation(x + RABBIT_X_OFFSET, y + RABBIT_Y_OFFSET, 0);
			ring.setLocation(x + RABBIT_X_OFFSET + 8, y + RABBIT_Y_OFFSET + 8, 0);
		}
		
		/**
		 * Spawn all sprites
		 */
		void spawn() {
			// Sprites come from the static instance, so the screen must be registered; the ring
			// goes one layer above the droid so that it draws over it.
			sprite = instance.allocateSprite(this);
			sprite.setLayer(RABBITS_LAYER);
			sprite.setAnimation(gidrah.getFeature().getPlayerStillAnimation());
			sprite.setScale(FPMath.HALF);
			sprite.setAlpha(RABBITS_ALPHA);

			ring = instance.allocateSprite(this);
			ring.setLayer(RABBITS_LAYER + 1);
			ring.setAppearance(Res.getFriendlyIndicator());
			ring.setAlpha(RABBITS_ALPHA);
			ring.setScale(FPMath.HALF);
			ring.setVisible(false);
		}
		
		/**
		 * Remove all sprites
		 */
		void remove() {
			// The null checks make remove harmless before spawn or when called twice.
			if (sprite != null) {
				sprite.deallocate();
				sprite = null;
			}
			if (ring != null) {
				ring.deallocate();
				ring = null;
			}
		}
	}

	/**
	 * Constructor for GameScreen
	 * @param name 
	 */
	public GameScreen(String name) {
		super(name);
	}
	
	/**
	 * @see net.puppygames.applet.Screen#doRegister()
	 */
	protected void doRegister() {
		// Every static method here dereferences this field, so they fail while no screen is
		// registered.
		instance = this;
	}

	/**
	 * @see net.puppygames.applet.Screen#doDeregister()
	 */
	protected void doDeregister() {
		instance = null;
	}
	
	/** The real mouse position in 1/10th px */
	private transient int mouseX;
	
	/** The real mouse position in 1/10th px */
	private transient int mouseY;
	
	/**
	 * @see net.puppygames.applet.Screen#doTick()
	 */
	protected void doTick() {
		// The position is kept in tenths of a pixel, with mouse speed as the multiplier, so a
		// speed of 10 moves one pixel per mouse count; it is clamped to 0..width*10-1, which is
		// 0..6399 for a width of 640.
		mouseX = Math.max(0, Math.min(Game.getWidth() * 10 - 1, mouseX + Mouse.getDX() * Paradroid.getMouseSpeed()));
		mouseY = Math.max(0, Math.min(Game.getHeight() * 10 - 1, mouseY + Mouse.getDY() * Paradroid.getMouseSpeed()));
	}
	
	/**
	 * Get the mouse X
	 * @return int
	 */
	public int getMouseX() {
		// Integer division drops the tenths, so 6399 reads as 639.
		return mouseX / 10;
	}
	
	/**
	 * Get the mouse Y
	 * @return int
	 */
	public int getMouseY() {
		return mouseY / 10;
	}
	
	/**
	 * @see net.puppygames.applet.Screen#postTick()
	 */
	protected void postTick() {
		// While paused, nothing advances: no game state tick, no map render and no rabbit ticks.
		if (Paradroid.isPaused()) {
			return;
		}
		
		Paradroid.onTicked();
		
		DroidGameState gameState = Paradroid.getGameState();
		gameState.tick();

		Player player = gameState.getPlayer();
		// The map view follows the player's zoomed position less Entity.SCREEN_OFFSET, plus the
		// renderer origin of -32,-32 set in doCreateScreen.
		int mapx = player.getZoomCurrentX() - Entity.SCREEN_OFFSET;
		int mapy = player.getZoomCurrentY() - Entity.SCREEN_OFFSET;
		
		renderer.render(mapx + renderer.getOriginX(), mapy + renderer.getOriginY());
	
		// The area is toggled only when its visibility has to change, and both branches skip it if
		// the area is null.
		if (gameState.getShields() == 0 && shieldsEmpty != null && !shieldsEmpty.isVisible()) {
			shieldsEmpty.setVisible(true);
		} else if (shieldsEmpty != null && shieldsEmpty.isVisible() && gameState.getShields() > 0) {
			shieldsEmpty.setVisible(false);
		}
		
		int money = gameState.getMoney();
		
		// Below 10 money the ordinary display shows and from 10 up the flashing one does; both
		// always get the same value, so switching between them needs no resync.
		boolean showOrdinaryMoney = money < 10;
		
		moneyDisplayInstance.setVisible(showOrdinaryMoney);
		flashingMoneyDisplayInstance.setVisible(!showOrdinaryMoney);
		
		moneyDisplayInstance.setUsed(money);
		flashingMoneyDisplayInstance.setUsed(money);
		
		int currentScore = gameState.getScore();
		
		// Update the displayed score
		if (displayedScore > currentScore + 1000) {
			// The step grows with the gap and is clamped so the count never overshoots. For
			// example, counting from 0 to 1500 steps by 100 up to 500, by 10 up to 1400, then by
			// 1, which takes 5 + 90 + 100 ticks.
			displayedScore = Math.max(currentScore, displayedScore - 100);
		} else if (displayedScore > currentScore + 100) {
			displayedScore = Math.max(currentScore, displayedScore - 10);
		} else if (displayedScore > currentScore) {
			displayedScore = Math.max(currentScore, displayedScore - 1);
		} else if (displayedScore < currentScore - 1000) {
			displayedScore = Math.min(currentScore, displayedScore + 100);
		} else if (displayedScore < currentScore - 100) {
			displayedScore = Math.min(currentScore, displayedScore + 10);
		} else if (displayedScore < currentScore) {
			displayedScore = Math.min(currentScore, displayedScore + 1);
		}				

		// With both bosses and power-down active, the tint shifts from boss red to shutdown grey
		// at full fade; with bosses alone it fades toward red; with power-down alone it fades
		// toward grey. Each fade stops once powerDownTick reaches 60, so at tick 30 the ratio is
		// 0.5.
		if (bossesSpawned && powerDown) {
			if (powerDownTick < POWERDOWN_DURATION) {
				powerDownTick++;
				float ratio = (float) powerDownTick / (float) POWERDOWN_DURATION;
				ColorInterpolator.interpolate(BOSS_TILE_COLOR, SHUTDOWN_TILE_COLOR, ratio, LinearInterpolator.instance, doubleFade);
				renderer.setFade(1.0f, doubleFade);
			}
		} else if (bossesSpawned) {
			if (powerDownTick < POWERDOWN_DURATION) {
				powerDownTick++;
				float ratio = (float) powerDownTick / (float) POWERDOWN_DURATION;
				renderer.setFade(ratio, BOSS_TILE_COLOR);
			}
		} else if (powerDown && powerDownTick < POWERDOWN_DURATION) {
			powerDownTick++;
			float ratio = (float) powerDownTick / (float) POWERDOWN_DURATION;
			renderer.setFade(ratio, SHUTDOWN_TILE_COLOR);
		}
		
		// Rabbit ticks only update ring visibility.
		int n = rabbits.size();
		for (int i = 0; i < n; i++) {
			((Rabbit) rabbits.get(i)).tick();
		}
	}

	/*
	 * Methods
	 */
	
	/**
	 * Sets the target's colours from the level colours, faded like the map
	 */
	public void updateColors(Colored target, String key) {
		// An unknown key leaves the target's colours unchanged.
		ReadableColor ret = (ReadableColor) Paradroid.getGameState().getLevelColors().getColors().get(key);
		if (ret == null) {
			return;
		}
		// Blends the level colour toward the renderer's fade colour by the same amount as the map,
		// so a tinted map and its coloured parts match; TEMP is shared and is overwritten by the
		// next call.
		ColorInterpolator.interpolate(ret, renderer.getFadeColor(), renderer.getFade(), LinearInterpolator.instance, TEMP);
		target.setColors(TEMP);
	}
	
	/**
	 * @see net.puppygames.applet.Screen#doCleanup()
	 */
	protected void doCleanup() {
		// The displays are nulled so that onOpen spawns fresh ones, and host is cleared so that a
		// later onSetHost doesn't try to remove an already removed rabbit.
		if (moneyDisplayInstance != null) {
			moneyDisplayInstance.cleanup();
			moneyDisplayInstance = null;
		}
		if (flashingMoneyDisplayInstance != null) {
			flashingMoneyDisplayInstance.cleanup();
			flashingMoneyDisplayInstance = null;
		}
		Iterator i = rabbits.iterator();
		while (i.hasNext()) {
			((Rabbit) i.next()).remove();
		}
		rabbits.clear();
		host = null;
	}

	/**
	 * @see net.puppygames.applet.Screen#onOpen()
	 */
	protected void onOpen() {
		// Setting actualDisplayedScore to -1 marks the score label as stale, so postRender
		// rewrites it as soon as the eased score differs.
		moneyDisplayInstance = moneyDisplay.spawn(this);
		flashingMoneyDisplayInstance = flashingMoneyDisplay.spawn(this);
		instance.actualDisplayedScore = -1;
		instance.displayedScore = -1;
	}
	
	/**
	 * Called when the map changes
	 */
	private void onMapChanged() {
		// A new map starts unfaded with both fade flags cleared, so the effects of a previous
		// level's shutdown or bosses don't carry over.
		renderer.setMap(Paradroid.getGameState().getMap());
		renderer.setFade(0.0f, SHUTDOWN_TILE_COLOR);
		powerDown = false;
		bossesSpawned = false;

		int levelNumber = Paradroid.getGameState().getLevel();
		Paradroid.getGameState().getLevelColors().init(renderer);

		// Levels are numbered from 0 but shown from 1 in at least two digits: level 0 shows "01"
		// and level 9 shows "10".
		if (levelNumber < 9) {
			levelLabel.setText("0" + (levelNumber + 1));
		} else {
			levelLabel.setText(String.valueOf(levelNumber + 1));
		}
		
		// The shown score jumps straight to the real score, so it doesn't count up at the start of
		// each level.
		displayedScore = Paradroid.getScore();

		// Play music
		Game.playMusic(Res.getAmbient(levelNumber), 180);

		// Danger stage
		if (levelNumber % 10 == 4) {
			// Applies to levels 4, 14, 24 and so on, shown as 05, 15, 25; the label appears after
			// a 60-tick delay.
			LabelEffect le = new LabelEffect(Res.getBigFont(), "DANGER STAGE", Color.RED, Color.RED, 180, 180);
			le.setLocation(Game.getWidth() / 2, Game.getHeight() * 0.66f);
			le.setSound(Res.getDangerStageSound());
			le.setDelay(60);
			le.spawn(this);
		}
	}

	/**
	 * Called when the level is shut down
	 * @param showMessage 
	 */
	protected void onShutdownLevel(boolean showMessage) {
		// Starts the grey power-down fade, which postTick then advances over POWERDOWN_DURATION
		// ticks.
		powerDown = true;
		powerDownTick = 0;
		instance.setVisible(LEVELCOMPLETE, showMessage);
		renderer.setFade(0.0f, SHUTDOWN_TILE_COLOR);
	}

	/**
	 * Called when bosses are spawned 
	 * @param showMessage 
	 */
	protected void onBossesSpawned(boolean showMessage) {
		// Restarts the fade counter toward red; if a power-down is already active, postTick takes
		// the combined red-to-grey branch instead.
		bossesSpawned = true;
		powerDownTick = 0;
		renderer.setFade(0.0f, BOSS_TILE_COLOR);
		
		if (showMessage) {
			LabelEffect le = new LabelEffect(Res.getBigFont(), "EXTREME DANGER", Color.RED, Color.RED, 160, 16) {
						
						// Visible only while bit 4 of the counter is set, so the label shows for
						// ticks 16-31, hides for 32-47, and so on, a 32-tick flash cycle.
						int visibilityTick = 0;
						
						protected void doSimpleTick() {
							visibilityTick++;
							setVisible((visibilityTick & 16) == 16);
						}
					};
					
			le.setLocation(Game.getWidth() / 2, Game.getHeight() * 0.66f);
			le.setSound(Res.getExtremeDangerSound());
			le.setDelay(60);
			le.spawn(this);
		}
	}
	
	/**
	 * Get the current game tick
	 * @return int
	 */
	public static int getTick() {
		return Paradroid.getGameState().getTick();
	}

	/**
	 * Get the total game ticks, resetting the count
	 * @return int
	 */
	public static int getTotalTicks() {
		// The count is reset on each read, so each call reports the ticks since the previous call.
		DroidGameState gameState = Paradroid.getGameState();
		int oldTotalTicks = gameState.getTotalTicks();
		gameState.resetTotalTicks();
		return oldTotalTicks;
	}
	
	/**
	 * Called when we begin the game
	 */
	public static void onBeginGame() {
		instance.setVisible(GAMEOVER, false);
	}

	/**
	 * Called when we begin a level
	 */
	public static void onBeginLevel() {
		instance.doOnBeginLevel();
	}
	
	private void doOnBeginLevel() {
		// Opens the screen, then resets the map, fade flags, level label and score for the new
		// level, and hides any level-complete message.
		open();
		onMapChanged();

		setVisible(LEVELCOMPLETE, false);
	}
	
	/**
	 * Called when the game is over
	 */
	public static void onGameOver() {
		// Stop music
		Paradroid.playMusic((ALBuffer) null, 180);
		instance.setVisible(GAMEOVER, true);
	}
	
	/*
	 * 
	 * 
	 * GUI
	 * 
	 * 
	 */

	protected void doCreateScreen() throws Exception {
		// All three labels are right-aligned within their configured bounds.
		scoreLabel = new GLTextArea();
		scoreLabel.setBounds(scoreBounds);
		scoreLabel.setFont(Res.getSmallFont());
		scoreLabel.setHorizontalAlignment(TextLayout.RIGHT);
		levelLabel = new GLTextArea();
		levelLabel.setBounds(levelBounds);
		levelLabel.setFont(Res.getSmallFont());
		levelLabel.setHorizontalAlignment(TextLayout.RIGHT);
		botsLabel = new GLTextArea();
		botsLabel.setBounds(botsBounds);
		botsLabel.setFont(Res.getSmallFont());
		botsLabel.setHorizontalAlignment(TextLayout.RIGHT);

		shieldsEmpty = getArea("shields_empty");

		renderer = new MapRenderer(this, 13, 13);
		renderer.setEffectOffset(effectOffset);
		// postTick adds this origin to the player-based map position on every render.
		renderer.setOrigin(-32, -32);
		
		// Holds the host rabbit at index 0, followed by added rabbits in slot order.
		rabbits = new ArrayList(7);
		
		setDefaultScreen();
	}
	
	/*
	 * 
	 * 
	 * RENDERING
	 * 
	 * 
	 */
	
	protected void preRender() {
		// Each shaken frame offsets the view vertically by a random amount up to the remaining
		// ticks, so the shake dies down linearly; shook records that a matrix was pushed so that
		// postRender pops it in the same frame.
		if (shakeTick > 0) {
			shakeTick--;
			shook = true;
			GL11.glPushMatrix();
			GL11.glTranslatef(0, Util.random(-shakeTick, shakeTick), 0);
		} else {
			shook = false;
		}
	}
	
	protected void postRender() {
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);

		GL11.glEnable(GL11.GL_TEXTURE_2D);

		cachedColor.set(0xff, 0xff, 0xff, 0xff);
		ColorUtil.setGLColor(Color.WHITE);

		DroidGameState gameState = Paradroid.getGameState();
		
		// Labels are rewritten only when their value changes, not every frame.
		if (displayedScore != actualDisplayedScore) {
			actualDisplayedScore = displayedScore;
			scoreLabel.setText(String.valueOf(actualDisplayedScore));
		}

		// Bots left is the total number of droids minus those killed.
		int botsLeft = gameState.getTotalGidrahs() - gameState.getGidrahsKilled();
		if (displayedBots != botsLeft) {
			displayedBots = botsLeft;
			botsLabel.setText(String.valueOf(botsLeft));
		}
		
		scoreLabel.render();
		levelLabel.render();
		botsLabel.render();

		GL11.glDisable(GL11.GL_TEXTURE_2D);

		// The bar's full width stands for twice the host's hit points: with a width of 100, 50
		// host hit points and 25 shields, the fill is 25 pixels; the half-alpha dark section
		// beyond it extends to the current maximum shields.
		int shieldsPos = (int) LinearInterpolator.instance.interpolate(0.0f, shieldBounds.getWidth(), (float) gameState.getShields() / (float) (gameState.getHost().getHitPoints() * 2));
		int maxShieldsPos = (int) LinearInterpolator.instance.interpolate(0.0f, shieldBounds.getWidth(), (float) gameState.getMaxShields() / (float) (gameState.getHost().getHitPoints() * 2));
		
		GL11.glBegin(GL11.GL_QUADS);
		ColorUtil.setGLColor(Res.CYANDARK);
		GL11.glVertex2i(shieldBounds.getX(), shieldBounds.getY());
		ColorUtil.setGLColor(Res.CYAN);
		GL11.glVertex2i(shieldBounds.getX() + shieldsPos, shieldBounds.getY());
		GL11.glVertex2i(shieldBounds.getX() + shieldsPos, shieldBounds.getY() + shieldBounds.getHeight());
		ColorUtil.setGLColor(Res.CYANDARK);
		GL11.glVertex2i(shieldBounds.getX(), shieldBounds.getY() + shieldBounds.getHeight());
		ColorUtil.setGLColor(Res.CYANDARK, 128);
		GL11.glVertex2i(shieldBounds.getX() + shieldsPos, shieldBounds.getY());
		GL11.glVertex2i(shieldBounds.getX() + maxShieldsPos, shieldBounds.getY());
		GL11.glVertex2i(shieldBounds.getX() + maxShieldsPos, shieldBounds.getY() + shieldBounds.getHeight());
		GL11.glVertex2i(shieldBounds.getX() + shieldsPos, shieldBounds.getY() + shieldBounds.getHeight());
		GL11.glEnd();
		
		// Rabbits are drawn after the shield bar with texturing still disabled.
		int n = rabbits.size();
		for (int i = 0; i < n; i++) {
			((Rabbit) rabbits.get(i)).render();
		}
		
		// Balances the glPushMatrix from preRender only in frames that were shaken.
		if (shook) {
			GL11.glPopMatrix();
		}		
	}
	
	/**
	 * Get the GameScreen instance
	 * @return GameScreen
	 */
	public static GameScreen getInstance() {
		return instance;
	}

	/**
	 * @return Returns the entityOffset.
	 */
	public static Point getEntityOffset() {
		// Returns the shared point itself, which every caller sees.
		return entityOffset;
	}

	/**
	 * @return Returns the effectOffset.
	 */
	public static Point getEffectOffset() {
		// The same point object is handed to the renderer in doCreateScreen.
		return effectOffset;
	}
	
	/**
	 * Shake
	 * @param amount
	 */
	public static void shake(int amount) {
		// Replaces rather than adds to the current shake, so a later small shake cuts short a
		// larger one.
		instance.shakeTick = amount;
	}

	/*
	 * Rabbits
	 */

	public void addRabbit(Gidrah gidrah) {
		// Rabbits added while the screen is closing or closed are ignored.
		if (isClosing() || isClosed()) return;
		Rabbit rabbit = new Rabbit(gidrah);
		rabbits.add(rabbit);
		rabbit.spawn();
		// Slot k sits at x = 90 + 18k, so the third rabbit in the list is placed at x = 126.
		rabbit.setLocation(RABBITS_X + (rabbits.size() - 1) * RABBITS_ADVANCE, RABBITS_Y);
	}
	
	/**
	 * Removes the rabbit for this droid and moves each rabbit after it one slot left; if the droid
	 * has no rabbit, nothing changes.
	 */
	public void removeRabbit(Gidrah gidrah) {
		boolean found = false;
		Iterator i = rabbits.iterator();
		while (i.hasNext()) {
			Rabbit rabbit = (Rabbit) i.next();
			if (rabbit.gidrah == gidrah) {
				rabbit.remove();
				i.remove();
				found = true;
			} else if (found) {
				rabbit.setLocation(rabbit.x - RABBITS_ADVANCE, rabbit.y);
			}
		}
	}
	
	/**
	 * Called when a new host is set
	 */
	public void onSetHost() {
		// The previous host rabbit is removed so that only one host stays at the front.
		if (host != null) {
			host.remove();
			rabbits.remove(host);
		}
		DroidGameState gameState = Paradroid.getGameState();
		// Wraps the host droid so that its rabbit shows the player's shields against twice the
		// droid type's hit points, along with the game state's powerup stats.
		Gidrah ghost = new Gidrah(gameState.getHost()) {
			private static final long serialVersionUID = 1L;

			/**
			 * @see droid.entities.Gidrah#getHitPoints()
			 */
			public int getHitPoints() {
				return Paradroid.getGameState().getShields();
			}
			
			/**
			 * @see droid.entities.Gidrah#getMaxHitPoints()
			 */
			public int getMaxHitPoints() {
				return getFeature().getHitPoints() * 2;
			}
			
			/**
			 * @see droid.entities.Gidrah#getPowerupStats()
			 */
			public PowerupStats getPowerupStats() {
				return Paradroid.getGameState().getPowerupStats();
			}
		};
		ghost.setRabbit(gameState.getShields());
		ghost.setPowerupStats(gameState.getPowerupStats());
		
		// The host's ring follows the player's label rather than the wrapped droid's.
		host = new Rabbit(ghost) {
			void tick() {
				ring.setVisible(Paradroid.getGameState().getPlayer().isShowingLabel());
			}
		};
		// The host goes at index 0 and is always placed at the first slot position.
		rabbits.add(0, host);
		host.spawn();
		host.setLocation(RABBITS_X, RABBITS_Y);
	}

	/**
	 * Centre the mouse
	 */
	public static void centreMouse() {
		// Centres both the hardware cursor and the tenth-pixel position; for a width of 640 the
		// latter becomes 3200, which getMouseX reads as 320.
		DisplayMode dm = Display.getDisplayMode();
		Mouse.setCursorPosition(dm.getWidth() / 2, dm.getHeight() / 2);
		instance.mouseX = Game.getWidth() * 10 / 2;
		instance.mouseY = Game.getHeight() * 10 / 2;
	}
}
