package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.util.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.lwjgl.util.Color;
import org.w3c.dom.Element;

/**
 * The colours of a level, keyed by the "colored" names of tiles, decals, crates and turrets, and
 * the named values that SyncCommands wait on:
 * <pre>
 * &lt;levelcolors name="levelcolors.0" level="0"&gt;
 *   &lt;color id="floor" value="r,g,b"/&gt; (or "r,g,b,a", 0-255)
 *   &lt;value id="x" i="2"/&gt;
 * &lt;/levelcolors&gt;
 * </pre>
 * A level with none of its own uses the highest level below it that has some.
 */
public class LevelColorsFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** All the registered level colours */
	private static final List LEVELCOLORS = new ArrayList();

	/** The first level these colours are for */
	private int level;

	/** Colour key to ReadableColor */
	private Map colors;

	/** Value id to Integer */
	private Map values;

	/**
	 * C'tor
	 */
	public LevelColorsFeature(String name) {
		super(name);
	}

	/**
	 * @param level the level, from 0
	 * @return the colours for the level: those of the highest level defined at or below it
	 */
	public static LevelColorsFeature getColors(int level) {
		LevelColorsFeature ret = null;
		for (Iterator it = LEVELCOLORS.iterator(); it.hasNext(); ) {
			LevelColorsFeature lc = (LevelColorsFeature) it.next();
			if (lc.level <= level && (ret == null || lc.level > ret.level)) {
				ret = lc;
			}
		}
		return ret;
	}

	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);

		colors = new HashMap();
		for (Iterator it = XMLUtil.getChildren(element, "color").iterator(); it.hasNext(); ) {
			Element child = (Element) it.next();
			String[] rgba = XMLUtil.getString(child, "value").split(",");
			colors.put(XMLUtil.getString(child, "id"), new Color(
					Integer.parseInt(rgba[0].trim()),
					Integer.parseInt(rgba[1].trim()),
					Integer.parseInt(rgba[2].trim()),
					rgba.length > 3 ? Integer.parseInt(rgba[3].trim()) : 255));
		}

		values = new HashMap();
		for (Iterator it = XMLUtil.getChildren(element, "value").iterator(); it.hasNext(); ) {
			Element child = (Element) it.next();
			values.put(XMLUtil.getString(child, "id"), Integer.valueOf(XMLUtil.getInt(child, "i")));
		}
	}

	protected void doRegister() {
		LEVELCOLORS.add(this);
	}

	protected void doDeregister() {
		LEVELCOLORS.remove(this);
	}

	/**
	 * @return a Map of colour key to ReadableColor
	 */
	public Map getColors() {
		return colors;
	}

	/**
	 * @param id
	 * @return the named value, or 0 if there is none
	 */
	public int getValue(String id) {
		Integer ret = (Integer) values.get(id);
		return ret == null ? 0 : ret.intValue();
	}

	/**
	 * Colours a renderer with these colours
	 * @param renderer
	 */
	public void init(MapRenderer renderer) {
		renderer.setColors(colors);
	}

}
