// Stand-in for the engine's Game, written from the game's callers: the loop (run/start/tick) on a real LWJGL
// Display 640x480 with Mouse and Keyboard, the game hooks and statics. No sound; licence checks always refuse.
package net.puppygames.applet;

import java.io.InputStream;
import java.util.prefs.Preferences;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.openal.ALStream;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sound.SoundEffect;

import net.puppygames.applet.screens.TitleScreen;

/**
 * The game: a resource created by the engine at start, subclassed by the game.
 */
public abstract class Game extends Feature {

	private static final long serialVersionUID = 1L;

	/** Logical game resolution */
	private static final int WIDTH = 640, HEIGHT = 480;

	/** Ticks the game over message stays up before the game ends by itself (about 3 s) */
	private static final int GAME_OVER_DURATION = 180;

	/** The running game */
	private static Game game;

	/** Keys pressed in this frame (edge-triggered) */
	private static final boolean[] pressed = new boolean[Keyboard.KEYBOARD_SIZE];

	/** Pause */
	private static boolean paused, pauseEnabled = true;

	/** From beginNewGame until the game has ended: P pauses only then, not in the editor or a typed file name */
	private static boolean inGame;

	/** Set when exit is chosen */
	private static boolean finished;

	/** Ticks left of the game over wait; 0 when not over */
	private static int gameOverTick;

	/** Game title */
	private final String title;

	/**
	 * C'tor
	 * @param title the game's title (window title and preferences node)
	 */
	public Game(String title) {
		super(title);
		this.title = title;
	}

	/*
	 * Engine entry points
	 */

	/**
	 * Start the game, tick about 60 times a second until the window is closed or exit is chosen, then
	 * destroy the Display.
	 */
	public static void run(Game newGame) throws Exception {
		start(newGame);
		try {
			while (!finished && !Display.isCloseRequested()) {
				tick();
				Display.sync(60);
			}
		} finally {
			Display.destroy();
		}
	}

	/**
	 * Open the Display 640x480 with Mouse and Keyboard, load /resources.xml, register and create the
	 * game, then show the title screen.
	 */
	public static void start(Game newGame) throws Exception {
		game = newGame;
		Display.setDisplayMode(new DisplayMode(WIDTH, HEIGHT));
		Display.setTitle(newGame.title);
		Display.create();
		if (!Mouse.isCreated()) {
			Mouse.create();
		}
		if (!Keyboard.isCreated()) {
			Keyboard.create();
		}
		InputStream in = Game.class.getResourceAsStream("/resources.xml");
		if (in == null) {
			throw new Exception("/resources.xml not found on the classpath");
		}
		try {
			Resources.load(in);
		} finally {
			in.close();
		}
		Resources.put(newGame);
		newGame.create();
		TitleScreen.show();
	}

	/**
	 * One frame: input, screens, the game tick unless paused, render, Display.update().
	 */
	public static void tick() {
		// Keyboard: edge-triggered presses for wasKeyPressed
		java.util.Arrays.fill(pressed, false);
		while (Keyboard.next()) {
			if (Keyboard.getEventKeyState() && Keyboard.getEventKey() >= 0 && Keyboard.getEventKey() < pressed.length) {
				pressed[Keyboard.getEventKey()] = true;
			}
		}
		// A click is the left button let go, so a modal screen that closes on it leaves no button held down
		boolean clicked = false;
		while (Mouse.next()) {
			if (Mouse.getEventButton() == 0 && !Mouse.getEventButtonState()) {
				clicked = true;
			}
		}
		if (pauseEnabled && inGame && wasKeyPressed(Keyboard.KEY_P)) {
			paused = !paused;
		}

		if (gameOverTick > 0) {
			// Game over: a click or the wait ends the game
			if (clicked || --gameOverTick == 0) {
				gameOverTick = 0;
				clicked = false;
				inGame = false;
				game.doEndGame();
			}
		}

		Screen.processInput(clicked);
		Screen.tickScreens();
		if (!paused) {
			game.doGameTick();
		}

		// Render
		GL11.glViewport(0, 0, WIDTH, HEIGHT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0, WIDTH, 0, HEIGHT, -1000, 1000);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glClearColor(0f, 0f, 0f, 1f);
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		Screen.renderScreens();
		Display.update();
	}

	/**
	 * Quit the loop (the title screen's exit button).
	 */
	public static void exit() {
		finished = true;
	}

	/**
	 * Ask the game to show its options (the title screen's options button).
	 */
	public static void showOptions() {
		game.doShowOptions();
	}

	/*
	 * Game flow
	 */

	/**
	 * Begin a new game: createGameState(), setGameState(), then the state's begin().
	 */
	public static void beginNewGame() {
		gameOverTick = 0;
		paused = false;
		inGame = true;
		GameState newState = game.createGameState();
		game.setGameState(newState);
		newState.begin();
	}

	/**
	 * The game is over: doGameOver(), then doEndGame() after a click or about 3 seconds.
	 */
	public static void gameOver() {
		if (gameOverTick > 0) {
			return;
		}
		game.doGameOver();
		gameOverTick = GAME_OVER_DURATION;
	}

	/*
	 * Hooks
	 */

	/**
	 * @return a new game state
	 */
	protected abstract GameState createGameState();

	/**
	 * @param newGameState the game state from now on (the game keeps it; nothing to keep here)
	 */
	protected void setGameState(GameState newGameState) {
	}

	/** Called when the game is over */
	protected void doGameOver() {
	}

	/** Called when the game has ended (after game over) */
	protected void doEndGame() {
		TitleScreen.show();
	}

	/** Show the options screen */
	protected void doShowOptions() {
	}

	/** Called every frame unless paused */
	protected void doGameTick() {
	}

	/*
	 * Statics
	 */

	public static int getWidth() {
		return WIDTH;
	}

	public static int getHeight() {
		return HEIGHT;
	}

	/**
	 * @return true if the key was pressed in this frame
	 */
	public static boolean wasKeyPressed(int key) {
		return key >= 0 && key < pressed.length && pressed[key];
	}

	public static boolean isPaused() {
		return paused;
	}

	/**
	 * Called once per unpaused game tick. Nothing to keep in the stand-in.
	 */
	public static void onTicked() {
	}

	/**
	 * @param enabled whether the P key toggles pause; disabling also unpauses
	 */
	public static void setPauseEnabled(boolean enabled) {
		pauseEnabled = enabled;
		if (!enabled) {
			paused = false;
		}
	}

	/** Always false: the licence check always refuses */
	public static boolean isRegistered() {
		return false;
	}

	/** Always true: the licence check always refuses */
	public static boolean isDemoExpired() {
		return true;
	}

	public static String getTitle() {
		return game.title;
	}

	public static String getVersion() {
		return "1.0";
	}

	public static String getScoreGroup() {
		return game.title;
	}

	/** No installation id in the stand-in */
	public static long getInstallation() {
		return 0L;
	}

	/**
	 * @return the preferences node of this game's title
	 */
	public static Preferences getPreferences() {
		return Preferences.userRoot().node(game.title);
	}

	public static float getSFXVolume() {
		return 1.0f;
	}

	/*
	 * Sound: nothing audible
	 */

	public static SoundEffect allocateSound(ALBuffer buffer) {
		return allocateSound(buffer, 1.0f, 1.0f, Game.class);
	}

	public static SoundEffect allocateSound(ALBuffer buffer, float gain, float pitch) {
		return allocateSound(buffer, gain, pitch, Game.class);
	}

	public static SoundEffect allocateSound(ALBuffer buffer, float gain, float pitch, Object owner) {
		return new SoundEffect(buffer, owner);
	}

	/** Music: does nothing */
	public static void playMusic(ALStream stream, int fadeTicks) {
	}

	/** Music: does nothing (null stops the music) */
	public static void playMusic(ALBuffer buffer, int fadeTicks) {
	}
}
