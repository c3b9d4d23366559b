package droid;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.sprites.SpriteImage;

import net.puppygames.applet.Game;
import net.puppygames.applet.GameState;
import net.puppygames.applet.Score;
import net.puppygames.applet.screens.HiscoresScreen;
import net.puppygames.applet.screens.NagScreen;

/**
 * Paradroid in Java. Enjoy!
 */
public class Paradroid extends Game {

  private static final long serialVersionUID = 1L;

  /** The quicksave filename */
  public static final String QUICKSAVE_FILENAME = "quicksave.dat";

  /** The slot file */
  private static final String SLOTFILE = "slotinfo";

  /** The slot save filename */
  private static final String SLOT_SAVE_FILENAME = "savedgame";

  /** Maximum attenuation distance */
  public static final float MAX_ATTENUATION_DISTANCE = 600.0f;

  /** Minimum attenuation */
  public static final float MIN_ATTENUATION_GAIN = 0.01f;

  /** The current game instance */
  private static DroidGameState gameState;

  /** Fixed max mouse scale */
  public static final int MOUSE_MAX_SCALE = 10;

  /** Mouse speed */
  private static int mouseSpeed = 5;

  /**
   * Ctor for Droid
   */
  public Paradroid(String title) {
    super(title);
  }

  public static void main(String[] args) throws Exception {
    Game.run(new Paradroid("Droid"));
  }

  /* (non-Javadoc)
   * @see net.puppygames.applet.Game#createGameState()
   */
  @Override
  protected GameState createGameState() {
    return new DroidGameState();
  }

  /* (non-Javadoc)
   * @see net.puppygames.applet.Game#setGameState(net.puppygames.applet.GameState)
   */
  @Override
  protected void setGameState(GameState newGameState) {
    super.setGameState(newGameState);
    // Kept in a static field so the static accessors can reach it. Any state passed in must be a
    // DroidGameState.
    gameState = (DroidGameState) newGameState;
  }

  /**
   * @return the current game state
   */
  public static DroidGameState getGameState() {
    return gameState;
  }

  /* (non-Javadoc)
   * @see net.puppygames.applet.Game#doGameOver()
   */
  @Override
  protected void doGameOver() {
    gameState.onGameOver();
    GameScreen.onGameOver();
  }

  /**
   * Show the options screen
   */
  @Override
  protected void doShowOptions() {
    OptionsScreen.show();
  }

  /* (non-Javadoc)
   * @see net.puppygames.applet.Game#doCreate()
   */
  @Override
  protected void doCreate() throws Exception {
    super.doCreate();
    // Res is registered and instantiated before the missing-image sprite is looked up, since that
    // lookup goes through Resources.
    Resources.put(new Res());
    Res.instantiate();
    Sprite.setMissingImage((SpriteImage) Resources.get("spriteimage.missing"));
    mouseSpeed = getPreferences().getInt("mouseSpeed", 5);
  }

  /**
   * @return the current score
   */
  public static int getScore() {
    return gameState.getScore();
  }

  /**
   * Add to the score
   * @param points
   */
  public static void addScore(int points) {
    gameState.addScore(points);
  }

  /**
   * Asked to end the game
   */
  @Override
  protected void doEndGame() {
    // An expired demo shows the nag screen. A positive score goes to the hiscores, and anything
    // else returns to the title.
    if (Game.isDemoExpired()) {
      NagScreen.show("You know you want to!", true);
    } else if (gameState.getScore() > 0) {
      Score scoreToSubmit = new Score(Game.getTitle(), Game.getVersion(), Game.getScoreGroup(), "",
                                      Game.getInstallation(),
                                      gameState.getScore(),
                                      "", Game.isRegistered()
                                     );

      HiscoresScreen.show(scoreToSubmit);
    } else {
      TitleScreen.show();
    }
  }

  /* (non-Javadoc)
   * @see net.puppygames.applet.Game#doGameTick()
   */
  @Override
  protected void doGameTick() {
  }

  /**
   * @return the current map
   */
  public static String getCurrentMap() {
    return getPreferences().get("currentMap", DroidGameState.getDefaultMap());
  }

  /**
   * @param currentMap the current map to set
   */
  public static void setCurrentMap(String currentMap) {
    getPreferences().put("currentMap", currentMap);
  }

  public static float calcGain(int x, int y) {
    // Distance is measured from the player in map coordinates and needs a current game state with
    // a player.
    double ddx = getGameState().getPlayer().getMapX() - x;
    double ddy = getGameState().getPlayer().getMapY() - y;
    double dist = Math.sqrt(ddx * ddx + ddy * ddy);
    // Gain falls linearly from 1.0 at the player to MIN_ATTENUATION_GAIN at
    // MAX_ATTENUATION_DISTANCE. Example: 300 gives 0.505.
    return LinearInterpolator.instance.interpolate(1.0f, MIN_ATTENUATION_GAIN, (float) dist / MAX_ATTENUATION_DISTANCE);
  }

  /**
   * @return the mouse speed
   */
  public static int getMouseSpeed() {
    return mouseSpeed;
  }

  /**
   * @param newSpeed
   */
  public static void setMouseSpeed(int newSpeed) {
    mouseSpeed = newSpeed;
    // Saved to preferences straight away, so the speed survives a restart.
    getPreferences().putInt("mouseSpeed", newSpeed);
  }

}
