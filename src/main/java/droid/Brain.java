package droid;

/**
 * A Gidrah's brain, spawned by a BrainFeature
 */
public interface Brain {

	/**
	 * Think for one tick
	 */
	public void think();

	/**
	 * Called when the brain's Gidrah is removed
	 */
	public void remove();

}
