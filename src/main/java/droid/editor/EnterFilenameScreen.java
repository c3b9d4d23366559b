package droid.editor;

import com.shavenpuppy.jglib.opengl.GLTextArea;

import droid.Res;
import droid.SFX;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;

import org.lwjgl.input.Keyboard;

/**
 * Asks for a file name, over the editor. Areas: "title" and "filename" (text), "ok" and "cancel"
 * (buttons). Letters, digits, '.', '-', '_' and '/' are typed in; BACKSPACE deletes, RETURN is OK
 * and ESCAPE cancels. The editor reads the result when it is reopened.
 */
public class EnterFilenameScreen extends Screen {

	private static final long serialVersionUID = 1L;

	private static final String ID_TITLE = "title";
	private static final String ID_FILENAME = "filename";
	private static final String ID_OK = "ok";
	private static final String ID_CANCEL = "cancel";

	/** The registered instance */
	private static EnterFilenameScreen instance;

	/** The file name typed so far */
	private transient String filename = "";

	/** Whether OK closed the screen */
	private transient boolean okClicked;

	/** Text */
	private transient GLTextArea titleText, filenameText;

	public EnterFilenameScreen(String name) {
		super(name);
	}

	protected void doRegister() {
		instance = this;
	}

	protected void doDeregister() {
		instance = null;
	}

	protected boolean isModal() {
		return true;
	}

	protected void doCreateScreen() throws Exception {
		titleText = new GLTextArea();
		titleText.setFont(Res.getSmallFont());
		titleText.setBounds(getArea(ID_TITLE).getBounds());
		filenameText = new GLTextArea();
		filenameText.setFont(Res.getSmallFont());
		filenameText.setBounds(getArea(ID_FILENAME).getBounds());
	}

	/**
	 * Opens the screen over the current one
	 */
	public static void show() {
		instance.okClicked = false;
		instance.open();
	}

	/**
	 * @param filename the file name to start with
	 */
	public static void setFilename(String filename) {
		instance.filename = filename == null ? "" : filename;
		instance.filenameText.setText(instance.filename);
	}

	/**
	 * @return the file name entered
	 */
	public static String getFilename() {
		return instance.filename;
	}

	/**
	 * @param title the title to show
	 */
	public static void setTitle(String title) {
		instance.titleText.setText(title);
	}

	/**
	 * @return true if the screen was closed with OK
	 */
	public static boolean isOKClicked() {
		return instance.okClicked;
	}

	protected void doTick() {
		for (int key = 0; key < Keyboard.KEYBOARD_SIZE; key ++) {
			if (!Game.wasKeyPressed(key)) {
				continue;
			}
			if (key == Keyboard.KEY_RETURN || key == Keyboard.KEY_NUMPADENTER) {
				onClicked(ID_OK);
				return;
			}
			if (key == Keyboard.KEY_ESCAPE) {
				onClicked(ID_CANCEL);
				return;
			}
			if (key == Keyboard.KEY_BACK) {
				if (filename.length() > 0) {
					filename = filename.substring(0, filename.length() - 1);
				}
			} else {
				char c = toChar(key);
				if (c == 0) {
					continue;
				}
				filename += c;
			}
			filenameText.setText(filename);
			SFX.keyTyped();
		}
	}

	/**
	 * @return the character a key types, or 0 if it types none allowed in a file name
	 */
	private static char toChar(int key) {
		boolean shift = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT);
		switch (key) {
			case Keyboard.KEY_PERIOD:
				return '.';
			case Keyboard.KEY_MINUS:
				return shift ? '_' : '-';
			case Keyboard.KEY_SLASH:
				return '/';
		}
		String name = Keyboard.getKeyName(key);
		if (name != null && name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
			return shift ? name.charAt(0) : Character.toLowerCase(name.charAt(0));
		}
		return 0;
	}

	protected void onClicked(String id) {
		if (ID_OK.equals(id) || ID_CANCEL.equals(id)) {
			okClicked = ID_OK.equals(id);
			close();
		}
	}

	protected void postRender() {
		titleText.render();
		filenameText.render();
	}

}
