// Stand-in for the engine's particle Emitter, written from the game's callers: lives its feature's duration
// in ticks (or until removed when looped) and draws nothing.
package net.puppygames.applet.effects;

/**
 * A particle emitter (no particles in the stand-in).
 */
public class Emitter extends Effect {

	private final EmitterFeature feature;
	private int tick;

	Emitter(EmitterFeature feature) {
		this.feature = feature;
	}

	protected void doTick() {
		tick ++;
	}

	public boolean isActive() {
		return super.isActive() && (feature.isLooped() || tick < feature.getDuration());
	}

	public void setLocation(float x, float y) {
	}

	public void setAngle(float degrees) {
	}

	public void setGain(float gain) {
	}

	public void setVisible(boolean visible) {
	}
}
