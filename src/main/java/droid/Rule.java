/*
 * Chooses a replacement map tile from which of its four neighbours share a group. load reads each
 * "r" child into a 16-entry table of tile names indexed by a north/east/south/west bitmask.
 * doCreate resolves those names to Tile objects, and getReplacement builds the same bitmask from
 * the map and looks it up, so getReplacement needs doCreate to have run first.
 */
package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.util.XMLUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A set of boolean rules for map tiles
 */
public class Rule extends Feature {

	// Serialization UID
	private static final long serialVersionUID = 1L;
	
	/**
	 * One scratch array, passed to every getTile call from every rule, so each neighbour's result
	 * is checked before the next call reuses it.
	 */
	private static final Tile[] TEMP = new Tile[GameMap.LAYERS];

	/**
	 * Indexed by the 4-bit mask. A null slot means no replacement exists for that combination of
	 * neighbours.
	 */
	private String[] replace;
	private transient Tile[] replaceResource;

	public Rule() {
		super();
	}

	public Rule(String name) {
		super(name);
	}
	
    public void load(Element element, Resource.Loader loader) throws Exception {
        super.load(element, loader);
        List children = XMLUtil.getChildren(element, "r");
        replace = new String[16];
        for (Iterator i = children.iterator(); i.hasNext(); ) {

        	Element child = (Element) i.next();
        	int pat = 0;
        	String pattern = XMLUtil.getString(child, "pattern");
        	// The letters may appear in any order and case. For example, "NE" sets bits 0 and 1,
        	// giving index 3. A pattern containing none of the letters maps to index 0.
        	if (pattern.indexOf('n') != -1 || pattern.indexOf('N') != -1) {
        		pat = pat | (1 << 0);
        	}
        	if (pattern.indexOf('e') != -1 || pattern.indexOf('E') != -1) {
        		pat = pat | (1 << 1);
        	}
        	if (pattern.indexOf('s') != -1 || pattern.indexOf('S') != -1) {
        		pat = pat | (1 << 2);
        	}
        	if (pattern.indexOf('w') != -1 || pattern.indexOf('W') != -1) {
        		pat = pat | (1 << 3);
        	}
        	// Each mask may be declared only once. A second "r" element producing the same mask,
        	// such as "ne" and then "EN", aborts loading.
        	if (replace[pat] != null) {
        		throw new Exception("Pattern "+pattern+" already declared for "+this);
        	}
        	replace[pat] = XMLUtil.getString(child, "replace");
        }
    }

	/**
	 * @see com.shavenpuppy.jglib.Resource#doCreate()
	 */
	protected void doCreate() throws Exception {
		super.doCreate();
		
		// Slots with no declared name stay null, and getReplacement returns null for them.
		this.replaceResource = new Tile[16];
		for (int i = 0; i < 16; i ++) {
			if (replace[i] != null) {
				replaceResource[i] = (Tile)Resources.get(replace[i]);
			}
		}
	}

	protected void doDestroy() {
		super.doDestroy();
		
		this.replaceResource = null;
	}

	/**
	 * Get replacement if there is one
	 * @param map
	 * @param group
	 * @param tX
	 * @param tY
	 * @return a Tile, or null if no replacement
	 */
	public Tile getReplacement(GameMap map, String group, int tX, int tY) {
		int pattern = 0;
		
		// North means tY+1: bit 0 is set when layer 0 of the tile there has an equal group. The
		// bits match those in load: east is tX+1, south is tY-1, west is tX-1.
		Tile[] tiles = map.getTile(tX, tY+1, TEMP);
		if (tiles != null && tiles[0] != null && tiles[0].getGroup() != null && tiles[0].getGroup().equals(group)) {
			pattern |= (1 << 0);
		}

		tiles = map.getTile(tX+1, tY, TEMP);
		if (tiles != null && tiles[0] != null && tiles[0].getGroup() != null && tiles[0].getGroup().equals(group)) {
			pattern |= (1 << 1);
		}

		tiles = map.getTile(tX, tY-1, TEMP);
		if (tiles != null && tiles[0] != null && tiles[0].getGroup() != null && tiles[0].getGroup().equals(group)) {
			pattern |= (1 << 2);
		}

		tiles = map.getTile(tX-1, tY, TEMP);
		if (tiles != null && tiles[0] != null && tiles[0].getGroup() != null && tiles[0].getGroup().equals(group)) {
			pattern |= (1 << 3);
		}

		// For example, matching neighbours to the north and west give 1|8 = 9.
		return replaceResource[pattern];
	}

}
