package droid;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.AnimatedAppearance;

import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;

/**
 * A sprite drawn over a tile, crate or turret. Loaded from a nested element:
 * <pre>
 * &lt;decal appearance="x.animation" layer="1" offset="0,0" colored="item" relativeRotation="false"/&gt;
 * </pre>
 */
public class DecalFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** Name of the Animation or SpriteImage to show */
	private String appearance;

	/** Sprite layer */
	private int layer;

	/** Offset from the owner's position */
	private Point offset = new Point(0, 0);

	/** Level colour key to tint with, or null */
	private String colored;

	/** Whether the decal turns with its owner rather than taking its angle */
	private boolean relativeRotation;

	/** The appearance, looked up by name when first wanted */
	private transient AnimatedAppearance appearanceResource;

	/**
	 * @return the appearance (an Animation or a SpriteImage)
	 */
	public AnimatedAppearance getAppearance() {
		// Crate and turret decals are never created, so the name is resolved here
		if (appearanceResource == null) {
			appearanceResource = (AnimatedAppearance) Resources.get(appearance);
		}
		return appearanceResource;
	}

	/**
	 * @return the sprite layer
	 */
	public int getLayer() {
		return layer;
	}

	/**
	 * @return the offset from the owner's position
	 */
	public ReadablePoint getOffset() {
		return offset;
	}

	/**
	 * @return the level colour key, or null
	 */
	public String getColored() {
		return colored;
	}

	/**
	 * @return whether the decal turns with its owner
	 */
	public boolean isRelativeRotation() {
		return relativeRotation;
	}

}
