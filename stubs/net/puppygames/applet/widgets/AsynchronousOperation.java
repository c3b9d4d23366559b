// Stand-in for the engine's AsynchronousOperation, written from the game's callers: work run by an
// AsynchronousPanel.
package net.puppygames.applet.widgets;

/**
 * An operation run by an AsynchronousPanel.
 */
public interface AsynchronousOperation {

	void run() throws Exception;

	void onCompleted();

	boolean cancel();

	int getDuration();

	int getProgress();

	String getErrorMessage();

	String getTitle();

	String getMessage();
}
