/*
 * Animation command that advances past its step only when the current level color value named by
 * id equals the configured value i. Otherwise it returns false and leaves the sequence where it
 * is.
 */
package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.XMLResourceWriter;
import com.shavenpuppy.jglib.sprites.Animated;
import com.shavenpuppy.jglib.sprites.Command;
import com.shavenpuppy.jglib.util.XMLUtil;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * Sync command
 */
public class SyncCommand extends Command {

	private String id;
	private int value;
	
	/**
	 * @see com.shavenpuppy.jglib.sprites.Command#execute(com.shavenpuppy.jglib.sprites.Animated, int)
	 */
	public boolean execute(Animated animated, int animationDirection) {
		// Without a game state, for example outside gameplay, there are no level colors to test,
		// so the step does not advance.
		if (Paradroid.getGameState() == null) {
			return false;
		}
		
		// See if the level color has the given value
		int test = Paradroid.getGameState().getLevelColors().getValue(id);

		if (test != value) {
			return false;
		}
		
		animated.setSequence(animated.getSequence() + 1);
		return true;
	}

	/**
	 * @see com.shavenpuppy.jglib.sprites.Command#load(org.w3c.dom.Element, com.shavenpuppy.jglib.Resource.Loader)
	 */
	public void load(Element element, Resource.Loader loader) throws Exception {
		id = XMLUtil.getString(element, "id");
		// The attribute names "id" and "i" must match those written in doToXML, or a saved command
		// will not load back with the same values.
		value = XMLUtil.getInt(element, "i");
	}
	
	/**
	 * @see com.shavenpuppy.jglib.sprites.Command#doToXML(com.shavenpuppy.jglib.XMLResourceWriter)
	 */
	protected void doToXML(XMLResourceWriter out) throws IOException {
		out.writeAttribute("id", id);
		out.writeAttribute("i", value);
	}

}
