// Stand-in for the engine's AsynchronousPanel, written from the game's callers: runs its operation at once
// on the game thread when spawned, then calls onCompleted(); its texts are printed to stdout.
package net.puppygames.applet.widgets;

import org.lwjgl.util.Dimension;

import net.puppygames.applet.Screen;

/**
 * A progress panel for an operation.
 */
public class AsynchronousPanel {

	private final AsynchronousOperation operation;

	public AsynchronousPanel(Dimension size, boolean modal, AsynchronousOperation operation) {
		this.operation = operation;
	}

	/**
	 * Runs the operation (synchronously), then onCompleted(), which is called even when run() throws.
	 */
	public void spawn(Screen screen) {
		System.out.println("[text] " + operation.getTitle());
		System.out.println("[text] " + operation.getMessage());
		try {
			operation.run();
		} catch (Exception e) {
			String error = operation.getErrorMessage();
			System.out.println("[text] " + (error != null ? error : String.valueOf(e.getMessage())));
		}
		operation.onCompleted();
	}
}
