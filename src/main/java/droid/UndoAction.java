package droid;

/**
 * An undoable edit
 */
public interface UndoAction {

	/**
	 * Undo the edit
	 */
	public void doUndo();

}
