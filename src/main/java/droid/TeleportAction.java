package droid;

import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;

/**
 * Teleport inside a map
 */
public class TeleportAction implements Action {

	private static final long serialVersionUID = 1L;

	/** Destination where the droid will go */
	private final ReadablePoint destination;

	/** The type of teleporter */
	private final int type;

	/**
	 * Constructor for a teleporter entry point
	 * @param type
	 */
	public TeleportAction(int type) {
		// An entry point has no destination, so doAction does nothing and isEmpty reports true.
		this.destination = null;
		this.type = type;
	}

	/**
	 * Constructor for a teleporter exit point
	 * @param destination
	 */
	public TeleportAction(ReadablePoint destination, int type) {
		// Copied into a new Point, so later changes to the caller's point don't move the
		// destination.
		this.destination = new Point(destination);
		this.type = type;
	}

	/**
	 * @see droid.Action#doAction(droid.ActionListener)
	 */
	public void doAction(ActionListener listener) {
		if (destination != null) {
			listener.teleport(destination, type);
		}
	}

	/**
	 * @return true if the action is useless
	 */
	public boolean isEmpty() {
		if (destination == null) {
			return true;
		}

		return false;
	}

	/**
	 * @return Returns the destination.
	 */
	public ReadablePoint getDestination() {
		return destination;
	}
}
