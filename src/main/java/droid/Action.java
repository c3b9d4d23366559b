package droid;

import java.io.Serializable;

/**
 * Something a map cell does, such as a teleport. Stored with the map.
 */
public interface Action extends Serializable {

	/**
	 * Do the action
	 * @param listener
	 */
	public void doAction(ActionListener listener);

	/**
	 * @return true if the action does nothing
	 */
	public boolean isEmpty();

}
