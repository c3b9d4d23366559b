// Stand-in for the engine's EmitterFeature, written from the game's callers: <emitter name duration looped/>
// spawns Emitters.
package net.puppygames.applet.effects;

import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.Screen;

/**
 * Describes an emitter.
 */
public class EmitterFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** Ticks an emitter lives unless looped */
	private int duration;

	/** Looped emitters live until removed */
	private boolean looped;

	private EmitterFeature(String name) {
		super(name);
	}

	/**
	 * @return a new emitter spawned into the screen
	 */
	public Emitter spawn(Screen screen) {
		Emitter e = new Emitter(this);
		e.spawn(screen);
		return e;
	}

	int getDuration() {
		return duration;
	}

	boolean isLooped() {
		return looped;
	}
}
