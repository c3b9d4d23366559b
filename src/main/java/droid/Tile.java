package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.ResourceArray;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.sprites.SpriteImage;
import com.shavenpuppy.jglib.util.Util;
import com.shavenpuppy.jglib.util.XMLUtil;

import droid.tiles.EmptyTile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.effects.EmitterFeature;

import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.w3c.dom.Element;

/**
 * Definition of a tile
 */
public abstract class Tile extends Feature {

	private static final long serialVersionUID = 1L;

	// Statics

	private static final int MAX_TILES = 32767;

	private static final String DEFAULT_FLOOR_COLOR = "floor";
	private static final String DEFAULT_ITEM_COLOR = "item";

	/**
	 * Global registry indexed by tile index. Each tile puts itself in its slot when registered,
	 * and unused slots are null.
	 */
	private static final Tile[] TILES = new Tile[MAX_TILES];

	/**
	 * Highest index registered so far, or -1 when none is. Deregistering never lowers it.
	 */
	private static int maxTileIndex = -1;

	private static final Tile[] TEMP = new Tile[3];

	// Properties

	/** Color modifier (multiply) */
	private Color color;

	/** Layer */
	private int layer;

	/** Sprite layer */
	private int spriteLayer;

	/** Index of tile */
	private short i;

	/** Group name */
	private String group;

	/** Particle emitter */
	private String emitter;

	/** Particle emitter position */
	private Point emitterPos;

	/** Editor image */
	private String editorImage;

	/** Chooser image only (animations only!) */
	private boolean chooserOnly;

	/** Image */
	private String image;

	/** Animation */
	private Animation animation;

	/** Random choice of tiles */
	private ResourceArray random;

	/** Tile transformation rules */
	private String rule;

	/** Whether to show this tile in the tile selector */
	private boolean select = true;

	/** Tile set */
	private String set;

	/** Next tile */
	private String nextTile;

	/** Tooltip text */
	private String tooltip;

	/** Whether only available in basic mode */
	private boolean basic;

	/** Any dependent decals */
	private List decals;

	/** Set the color overlay mode */
	private String colored;

	// Transients

	/** Editor Image  */
	private transient SpriteImage editorImageResource;

	/** The image */
	private transient SpriteImage imageResource;

	/** Rule! */
	private transient Rule ruleResource;

	/** The tile that will replace this feature once we're done here */
	private transient Tile nextTileResource;

	/** The emitter feature */
	private transient EmitterFeature emitterFeature;

	/** The tileset feature */
	private transient TileSetFeature tileSetFeature;

	/**
	 * Out-of-range or unregistered indices give EmptyTile's tile instead of throwing or returning
	 * the null slot.
	 */
	public static Tile getTile(int idx) {
		if (idx < 0 || idx >= TILES.length) {
			return EmptyTile.getEmptyTile();
		}

		Tile ret = TILES[idx];
		if (ret == null) {
			return EmptyTile.getEmptyTile();
		}
		return ret;
	}

	public static int getMaxTileIndex() {
		return maxTileIndex;
	}

	/**
	 * Returns the registry array itself, not a copy. It has 32767 slots with nulls in the gaps,
	 * and writing to it changes the registry.
	 */
	public static Tile[] getAllTiles() {
		return TILES;
	}

	public Tile() {
		setAutoCreated();
	}
	public Tile(String name) {
		super(name);
		setAutoCreated();
	}

	/**
	 * @see com.shavenpuppy.jglib.resources.Feature#load(org.w3c.dom.Element, com.shavenpuppy.jglib.Resource.Loader)
	 */
	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);

		// Decals are optional. decals stays null when there are none, so getDecals can return
		// null.
		final List decalChildren = XMLUtil.getChildren(element, "decal");
		if (decalChildren.size() > 0) {
			decals = new ArrayList(decalChildren.size());
			for (Iterator it = decalChildren.iterator(); it.hasNext(); ) {
				Element decalChild = (Element) it.next();
				DecalFeature decal = (DecalFeature) loader.load(decalChild);
				decals.add(decal);
			}
		}

		// Without an explicit colored value, layer 0 gets "floor" and layer 1 gets "item". Other
		// layers keep null.
		if (colored == null) {
			if (layer == 0) {
				colored = DEFAULT_FLOOR_COLOR;
			} else if (layer == 1) {
				colored = DEFAULT_ITEM_COLOR;
			}
		}
	}

	/**
	 * @see com.shavenpuppy.jglib.Resource#doCreate()
	 */
	protected void doCreate() throws Exception {
		super.doCreate();

		// The decals loaded in load() are created along with this tile.
		if (decals != null) {
			for (Iterator it = decals.iterator(); it.hasNext(); ) {
				DecalFeature decal = (DecalFeature) it.next();
				decal.create();
			}
		}
	}

	/**
	 * @return true if this tile always prevents entities from being on this tile
	 */
	public boolean isSolid() {
		return false;
	}

	/**
	 * @return true if nothing can step on this tile
	 */
	public boolean isImpassable() {
		return false;
	}

	/**
	 * @return true if you can step on this tile
	 */
	public boolean canStepOn(Entity entity, int heading) {
		// Either solid or impassable makes the tile unsteppable. Subclasses may override this to
		// use the entity or heading, which this base version ignores.
		if (isSolid()) {
			return false;
		}
		return !isImpassable();
	}

	/**
	 * Called when an entity steps on the given tile
	 */
	public void onSteppedOn(Entity entity, int heading) {
		// Nothing
	}

	/**
	 * Called when an entity steps off a tile
	 * @param entity
	 * @param oldTileX
	 * @param oldTileY
	 */
	public void onSteppedOff(Entity entity, int oldTileX, int oldTileY) {
		// Nothing
	}

	/**
	 * @return The animation we will show on the map
	 */
	public final Animation getAnimation() {
		return animation;
	}

	/**
	 * @return The image for this tile
	 */
	public final SpriteImage getImage() {
		return imageResource;
	}

	public void toSprite(Sprite sprite) {
		// A static image takes precedence over an animation. The sprite's animation is cleared
		// before the image is set.
		if (imageResource != null) {
			sprite.setAnimation(null);
			sprite.setImage(imageResource);
			sprite.setVisible(true);
		} else if (animation != null) {
			// Set only when it differs, so a sprite already showing this animation is left
			// untouched.
			if (sprite.getAnimation() != animation) {
				sprite.setAnimation(animation);
			}
			sprite.setVisible(true);
		} else {
			sprite.setVisible(false);
		}
		// A sprite layer of 0 keeps the sprite's current layer.
		if (spriteLayer != 0) {
			sprite.setLayer(spriteLayer);
		}
		// Applied in every branch, including when the sprite is hidden.
		sprite.setYSortOffset(1);
	}

	public void toEditSprite(Sprite sprite) {
		// An editor image, when present, replaces the normal look in the editor. Otherwise the
		// editor shows the same sprite as the game.
		if (editorImageResource != null) {
			sprite.setAnimation(null);
			sprite.setImage(editorImageResource);
			sprite.setVisible(true);
		} else {
			toSprite(sprite);
		}
	}

	/**
	 * @return The index of this tile
	 */
	public final short getIndex() {
		return i;
	}

	/**
	 * @return The map layer that the tile uses. 0 typically means a floor tile, and 1 typically
	 * means an item tile.
	 */
	public final int getLayer() {
		return layer;
	}

	protected void doRegister() {
		// Each index holds one tile, and a second registration at the same index throws. Because i
		// is a short, any non-negative value fits the 32767-slot array, while a negative one
		// throws ArrayIndexOutOfBoundsException.
		if (TILES[i] != null) {
			throw new RuntimeException("Tile "+i+" is already defined as "+TILES[i]);
		}
		TILES[i] = this;
		maxTileIndex = Math.max(i, maxTileIndex);
	}

	protected void doDeregister() {
		// maxTileIndex is not lowered here.
		TILES[i] = null;
	}

	/**
	 * Callback for sub-classes, to prep anything that is needed when the tile is drawn for the first time.
	 * @param map
	 * @param x
	 * @param y
	 */
	public void onDrawn(GameMap map, int x, int y) {
		// Nothing.
	}

	/**
	 * Called on all the tiles when they are cleared
	 * @param map
	 * @param x
	 * @param y
	 */
	public void onCleared(GameMap map, int x, int y) {
		// Nothing.
	}

	/**
	 * Tile drawn on map
	 * @param x
	 * @param y
	 * @param useRandom whether to use the random tiling or not. Should be false when it's being animated, for example.
	 * @return new tile
	 */
	public Tile toMap(GameMap map, int x, int y, boolean useRandom) {
		// A rule replacement takes over completely. The replacement is placed on its own layer,
		// which may differ from this tile's, and null is returned since there is nothing to
		// animate.
		if (ruleResource != null) {
			Tile replacement = ruleResource.getReplacement(map, group, x, y);
			if (replacement != null) {
				// Clear the item beneath?
				if (replacement.getLayer() == 0 && replacement.isSolid()) {
					// A solid floor replacement removes any item at that spot.
					map.clearItem(x, y);
				}
				map.setTile(x, y, replacement.getLayer(), replacement);
				return null; // Rule applied, don't do anything else.
			}
		}

		// Clear the item beneath?
		if (getLayer() == 0 && isSolid()) {
			map.clearItem(x, y);
		}

		Tile next = getNextTile();
		// Random choice wins over a next-tile chain, and both apply only when useRandom is true.
		if (random != null && useRandom) {
			// Each random pick goes on the picked tile's own layer.
			Tile t = (Tile) random.getResource(Util.random(0, random.getNumResources() - 1));
			map.setTile(x, y, t.getLayer(), t);
		} else if (next != null && useRandom) {
			Tile old = map.getTile(x, y, getLayer());
			// If this tile is already at this spot, the next tile is placed instead. The recursive
			// call passes false, so that tile is placed without advancing its own chain or picking
			// randomly. It is returned so the caller can keep stepping the chain.
			if (old == this) {
				next.toMap(map, x, y, false);
				return next; // Might need to be animated
			}
			// First placement puts down this tile itself, and nothing is returned to animate.
			map.setTile(x, y, getLayer(), this);
		} else {
			map.setTile(x, y, getLayer(), this);
		}
		return null; // Won't need to be animated again
	}

	public final EmitterFeature getEmitter() {
		return emitterFeature;
	}

	/**
	 * @return Returns the emitterPos.
	 */
	public final Point getEmitterPos() {
		return emitterPos;
	}

	/**
	 * @return Returns the group.
	 */
	public final String getGroup() {
		return group;
	}

	/**
	 * @return Returns the select.
	 */
	public boolean isSelect() {
		return select;
	}

	/**
	 * @return Returns the color.
	 */
	public Color getColor() {
		return color;
	}

	/**
	 * @return true if this tile is available in "basic" mode only
	 */
	public boolean isBasic() {
		return basic;
	}

	/**
	 * @return Returns the empty tile
	 */
	public static Tile getEmptyTile() {
		// Index 0 falls back to EmptyTile's tile when nothing is registered there.
		return getTile(0);
	}

	/**
	 * @return Returns the editorImage.
	 */
	public SpriteImage getEditorImage() {
		return editorImageResource;
	}

	/**
	 * @return the next animation
	 */
	public Tile getNextTile() {
		// When no resource was resolved, nextTile is read as a numeric tile index. A non-numeric
		// value throws NumberFormatException.
		if (nextTile != null && nextTileResource == null) {
			return getTile(Integer.parseInt(nextTile));
		}
		return nextTileResource;
	}

	/**
	 * @return the tooltip text for this item in the tile chooser
	 */
	public String getTooltip() {
		if (tooltip == null) {
			// Defaults to the resource tag of the concrete subclass.
			return Resources.getTag(getClass());
		}
		return tooltip;
	}

	/**
	 * @param tileSet
	 */
	void setTileSet(TileSetFeature tileSet) {
		this.tileSetFeature = tileSet;
	}

	/**
	 * @return the tileset
	 */
	public TileSetFeature getTileSet() {
		return tileSetFeature;
	}

	/**
	 * @return the sprite layer
	 */
	public int getSpriteLayer() {
		return spriteLayer;
	}

	/**
	 * @return the decals
	 */
	public List getDecals() {
		return decals;
	}

	public boolean isChooserOnly() {
		return chooserOnly;
	}

	/**
	 * @return What mode to use to colorise this tile
	 */
	public String getColored() {
		return colored;
	}

	/**
	 * @return true if this tile does something
	 */
	public boolean hasAction() {
		return false;
	}

	/**
	 * Create an action related to this tile. Note callers should not assume that
	 * when a tile's hasAction() method returns true, it will definitely return an
	 * action, due to the contextual nature of actions.
	 * @return the action, or null if there isn't one here right now.
	 */
	public Action createAction() {
		return null;
	}

	/**
	 * @return true if the tile is a teleporter
	 */
	public boolean isTeleport() {
		return false;
	}

	/**
	 * Called by a MapProcessor to apply a processing task to the map tile.
	 * By default, nothing happens.
	 * @param processor the MapProcessor
	 * @param x the mx location at which the processor is being applied
	 * @param y the my location at which the processor is being applied
	 */
	public void process(MapProcessor processor, int x, int y) {
		// Nothing
	}
}
