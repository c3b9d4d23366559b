// Stand-in for the engine's Res, written from the game's callers: resolves the engine's fonts (tiny.font,
// small.font, big.font) and the yes/no/cancel dialog (yesnocancel.dialog) by name when created.
package net.puppygames.applet;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.opengl.GLFont;
import com.shavenpuppy.jglib.resources.Feature;

import net.puppygames.applet.screens.DialogScreen;

/**
 * The engine's shared resources. Subclassed by the game's Res.
 */
public class Res extends Feature {

	private static final long serialVersionUID = 1L;

	/** The registered instance */
	private static Res instance;

	private transient GLFont tinyFont, smallFont, bigFont;
	private transient DialogScreen yesNoCancelDialog;

	public Res() {
	}

	protected void doRegister() {
		super.doRegister();
		instance = this;
	}

	protected void doDeregister() {
		instance = null;
		super.doDeregister();
	}

	protected void doCreate() throws Exception {
		super.doCreate();
		tinyFont = (GLFont) Resources.get("tiny.font");
		smallFont = (GLFont) Resources.get("small.font");
		bigFont = (GLFont) Resources.get("big.font");
		yesNoCancelDialog = (DialogScreen) Resources.get("yesnocancel.dialog");
	}

	public static GLFont getTinyFont() {
		return instance.tinyFont;
	}

	public static GLFont getSmallFont() {
		return instance.smallFont;
	}

	public static GLFont getBigFont() {
		return instance.bigFont;
	}

	public static DialogScreen getYesNoCancelDialog() {
		return instance.yesNoCancelDialog;
	}
}
