// Stand-in for the engine's GameState, written from the game's callers: a serializable base with a
// no-arg constructor and one hook, begin(), that Game.beginNewGame() calls to start the game.
package net.puppygames.applet;

import java.io.Serializable;

/**
 * The state of one game. Subclassed by the game's own state.
 */
public abstract class GameState implements Serializable {

	private static final long serialVersionUID = 1L;

	public GameState() {
	}

	/**
	 * Called by Game.beginNewGame() after createGameState() and setGameState(): start the game here
	 * (build the first level, open the game screen). Does nothing by default.
	 */
	protected void begin() {
	}
}
