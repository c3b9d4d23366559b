package droid;

import java.awt.Robot;
import java.nio.ByteBuffer;

import net.puppygames.applet.Game;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;

/**
 * Starts the game once for the whole test run: the real window (under Xvfb), the game's data and the title
 * screen, as the program's main does.
 */
public final class Games {

	private static boolean started;

	private Games() {
	}

	public static void start() throws Exception {
		if (!started) {
			started = true;
			Game.start(new Paradroid("Droid"));
		}
	}

	public static void tick(int frames) {
		for (int i = 0; i < frames; i ++) {
			Game.tick();
		}
	}

	/**
	 * A fresh game on the default map from the title screen. The pointer goes to the window's middle first, so
	 * the game centring the mouse moves nothing.
	 */
	public static DroidGameState play(Robot robot) {
		Game.getPreferences().remove("currentMap");
		TitleScreen.show();
		robot.mouseMove(Display.getX() + Game.getWidth() / 2, Display.getY() + Game.getHeight() / 2);
		robot.delay(50);
		tick(2);
		Game.beginNewGame();
		tick(2);
		return Paradroid.getGameState();
	}

	/** @return how many pixels of a screen row are lit (blue over 64), as last drawn */
	public static int lit(int x0, int x1, int y) {
		ByteBuffer row = BufferUtils.createByteBuffer((x1 - x0) * 3);
		// Under Xvfb the last frame stays in the back buffer after the swap
		GL11.glReadBuffer(GL11.GL_BACK);
		GL11.glReadPixels(x0, y, x1 - x0, 1, GL11.GL_RGB, GL11.GL_UNSIGNED_BYTE, row);
		int n = 0;
		for (int i = 0; i < x1 - x0; i ++) {
			if ((row.get(i * 3 + 2) & 0xFF) > 64) {
				n ++;
			}
		}
		return n;
	}
}
