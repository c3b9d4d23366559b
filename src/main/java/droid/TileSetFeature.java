package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.util.XMLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A set of tiles for the editor's tile chooser, with the wall that fills new maps:
 * <pre>
 * &lt;tileset name="tileset.grey" description="GREY" defaultTile="wall.grey"&gt;
 *   &lt;tile name="wall.grey"/&gt; ...
 * &lt;/tileset&gt;
 * </pre>
 * Tiles in no set are "floating" and show in every set.
 */
public class TileSetFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** All the registered tile sets, in order of registration */
	private static final List TILESETS = new ArrayList();

	/** Description */
	private String description;

	/** The default tile (a layer 0 wall) */
	private String defaultTile;

	/** Names of the tiles in the set */
	private List tileNames;

	/** The default tile */
	private transient Tile defaultTileResource;

	/** The tiles, resolved from tileNames */
	private transient List tiles;

	/**
	 * C'tor
	 */
	public TileSetFeature(String name) {
		super(name);
		// Created with the tiles, so tiles know their set before the editor looks
		setAutoCreated();
	}

	/**
	 * @return all the tile sets, in order of registration
	 */
	public static List getTileSets() {
		return TILESETS;
	}

	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);

		List children = XMLUtil.getChildren(element, "tile");
		tileNames = new ArrayList(children.size());
		for (Iterator it = children.iterator(); it.hasNext(); ) {
			tileNames.add(XMLUtil.getString((Element) it.next(), "name"));
		}
	}

	protected void doRegister() {
		TILESETS.add(this);
	}

	protected void doDeregister() {
		TILESETS.remove(this);
	}

	protected void doCreate() throws Exception {
		super.doCreate();

		// A name that is not a tile leaves a null in the list
		tiles = new ArrayList(tileNames.size());
		for (Iterator it = tileNames.iterator(); it.hasNext(); ) {
			Tile t = (Tile) Resources.get((String) it.next());
			if (t != null) {
				t.setTileSet(this);
			}
			tiles.add(t);
		}
	}

	/**
	 * @return the Tiles of the set (may hold nulls)
	 */
	public List getTiles() {
		return tiles;
	}

	/**
	 * @return the default tile: the wall that fills new maps and erases
	 */
	public Tile getDefault() {
		return defaultTileResource;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

}
