// Stand-in for the engine's AsynchronousPanel, written from the game's callers: runs its operation on the game
// thread in the screen's next frame, then calls onCompleted(); its texts are printed to stdout.
package net.puppygames.applet.widgets;

import org.lwjgl.util.Dimension;

import net.puppygames.applet.Screen;
import net.puppygames.applet.Tickable;

/**
 * A progress panel for an operation.
 */
public class AsynchronousPanel implements Tickable {

	private final AsynchronousOperation operation;

	private boolean done;

	public AsynchronousPanel(Dimension size, boolean modal, AsynchronousOperation operation) {
		this.operation = operation;
	}

	/**
	 * Shows the panel; the operation runs in the screen's next frame.
	 */
	public void spawn(Screen screen) {
		System.out.println("[text] " + operation.getTitle());
		System.out.println("[text] " + operation.getMessage());
		screen.addTickable(this);
	}

	/**
	 * Runs the operation (synchronously), then onCompleted(), which is called even when run() throws.
	 */
	public void tick() {
		done = true;
		try {
			operation.run();
		} catch (Exception e) {
			String error = operation.getErrorMessage();
			System.out.println("[text] " + (error != null ? error : String.valueOf(e.getMessage())));
		}
		operation.onCompleted();
	}

	public void update() {
	}

	public boolean isActive() {
		return !done;
	}

	public void remove() {
		done = true;
	}
}
