/*
 * Checks the title screen once the game has started, and the options screen's mouse speed bars, on
 * the window that Games.start opens once. The speed test moves the cursor through LWJGL's Mouse
 * instead of the robot and calls onClicked directly. Then it reopens the options and counts lit
 * pixels to see that the chosen speed is drawn.
 */
package droid;

import static org.junit.Assert.*;

import com.shavenpuppy.jglib.Resources;

import net.puppygames.applet.Game;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Mouse;

public class StartTest {

	@BeforeClass
	public static void start() throws Exception {
		Games.start();
	}

	@Test
	public void startShowsTitleWithRegisteredAreaHidden() throws Exception {
		TitleScreen.show();
		Games.tick(2);
		net.puppygames.applet.screens.TitleScreen title = TitleScreen.getInstance();
		assertFalse(title.isClosed());
		assertFalse(Game.isRegistered());
		assertFalse(title.getArea("titlescreen_registered").isVisible());
		assertTrue(title.getArea("editor").isVisible());
	}

	@Test
	public void clickOnAMouseSpeedBarSetsAndKeepsTheSpeed() throws Exception {
		TitleScreen title = (TitleScreen) TitleScreen.getInstance();
		title.open();
		title.onClicked("options");
		OptionsScreen options = (OptionsScreen) Resources.get("options.screen");
		assertFalse(options.isClosed());

		// Bar 3 of the ten over 220..420 sets speed 4; a click beside the bars changes nothing
		Mouse.setCursorPosition(290, 250);
		Games.tick(1);
		options.onClicked("mousespeed");
		assertEquals(4, Paradroid.getMouseSpeed());
		// The speed is also written to the preferences under mouseSpeed.
		assertEquals(4, Game.getPreferences().getInt("mouseSpeed", 0));
		// x 500 is past 420, outside every bar.
		Mouse.setCursorPosition(500, 250);
		Games.tick(1);
		options.onClicked("mousespeed");
		assertEquals(4, Paradroid.getMouseSpeed());

		// Shown again on reopening: four of the ten 18-pixel bars lit
		title.open();
		title.onClicked("options");
		Games.tick(1);
		assertEquals(4 * 18, Games.lit(220, 420, 250));
	}
}
