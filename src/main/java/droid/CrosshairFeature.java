package droid;

import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Animation;

/**
 * A crosshair target for the player when transferring or assuming a control
 */
public class CrosshairFeature extends Feature {

	/** SVUID */
	private static final long serialVersionUID = 1L;

	/** The names of the animations */
	private String onTarget;
	private String offTarget;
	private String invalid;
	
	/** And the resources */
	private transient Animation onTargetResource;
	private transient Animation offTargetResource;
	private transient Animation invalidResource;
	
	/**
	 * Constructor for CrosshairFeature
	 */
	public CrosshairFeature() {
		super();
		setAutoCreated();
	}

	/**
	 * Constructor for CrosshairFeature
	 */
	public CrosshairFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/**
	 * Spawn
	 * @return the Crosshair
	 */
	public Crosshair spawn() {
		// A null invalid resource puts the Crosshair into plain targeting mode. It then has no
		// transfer sprite and uses first-match targeting with the invulnerable label.
		Crosshair ret = new Crosshair(offTargetResource, onTargetResource, invalidResource);
		ret.spawn();
		return ret;
	}
	
	/**
	 * @return the offtarget
	 */
	public Animation getOffTargetAnimation() {
		// Offered for callers that need the animation itself rather than a spawned Crosshair.
		return offTargetResource;
	}
	
	/**
	 * @return the ontarget
	 */
	public Animation getOnTargetAnimation() {
		return onTargetResource;
	}
	
	
}
