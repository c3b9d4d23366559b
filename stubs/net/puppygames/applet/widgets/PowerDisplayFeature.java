// Stand-in for the engine's PowerDisplayFeature, written from the game's callers:
// <powerdisplay name bounds="x,y,w,h" bars="n"/> spawns PowerDisplays onto a screen.
package net.puppygames.applet.widgets;

import org.lwjgl.util.Rectangle;

import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.Screen;

/**
 * Describes a bar display: equal bars laid left to right over the bounds.
 */
public class PowerDisplayFeature extends Feature {

	private static final long serialVersionUID = 1L;

	private Rectangle bounds;
	private int bars;

	private PowerDisplayFeature(String name) {
		super(name);
	}

	/**
	 * @return a new display on the screen
	 */
	public PowerDisplay spawn(Screen screen) {
		PowerDisplay display = new PowerDisplay(bounds, bars);
		display.spawn(screen);
		return display;
	}
}
