/*
 * Describes one kind of turret: load reads its decal lists from XML, registration adds it to a
 * shared list when its security is above zero, and the spawn methods create Turret entities from
 * it. Turrets placed on a tile may be swapped for a later entry in that shared list once the level
 * passes 50. Turrets attached to a boss Gidrah never are. Because the swap works by list index,
 * the order in which turrets register sets how they escalate.
 */
package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.util.XMLUtil;

import droid.entities.Gidrah;
import droid.entities.Turret;
import droid.weapons.WeaponFeature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Screen;

import org.lwjgl.util.ReadablePoint;
import org.w3c.dom.Element;

/**
 * A Turret
 */
public class TurretFeature extends Feature implements EntitySpawningFeature {

	public static final int
		FACING			= 0,
		SENTRY			= 1,
		GARGOYLE		= 2;

	/**
	 * Holds every registered turret with security above zero, in registration order; spawn walks
	 * forward through this order to pick a harder turret.
	 */
	private static final ArrayList TURRETS = new ArrayList();

	private int
		type,
		turnRate,
		facing,
		hitPoints,
		armour;
	private Animation
		appearance,
		fireAnimation;
	private String
		weapon,
		colored;
	private ArrayList
		decals,
		fireDecals;
	private float
		radius;
	private int
		points,
		security;

	private transient WeaponFeature weaponFeature;

	/**
	 * Constructor for Turret
	 */
	public TurretFeature(String name) {
		super(name);
	}

	public int getFacing() {
		return facing;
	}

	public Animation getAppearance() {
		return appearance;
	}

	public Animation getFireAnimation() {
		return fireAnimation;
	}

	/**
	 * Spawn entity for a position
	 * @see droid.EntitySpawningFeature#spawn(net.puppygames.applet.Screen, int, int)
	 */
	public Entity spawn(Screen screen, int tileX, int tileY) {
		// Spawn something a bit harder?
		int level = Paradroid.getGameState().getLevel();
		// Integer division means levels 51 to 59 add nothing. For example, at level 73 a turret at
		// index 2 moves to 2 + 23/10 = 4, which is clamped to 3 if the list has four entries.
		if (security > 0 && level > 50) {
			int idx = TURRETS.indexOf(this);
			idx += (level - 50)/10;
			TurretFeature tf = (TurretFeature) TURRETS.get(Math.min(idx, TURRETS.size() - 1));
			return tf.spawn0(screen, tileX, tileY);
		} else {
			return spawn0(screen, tileX, tileY);
		}
	}

	private Turret spawn0(Screen screen, int tileX, int tileY) {
		Turret ret = new Turret(this, tileX, tileY);
		ret.spawn(screen);
		return ret;
	}

	/**
	 * Boss-mounted turrets are always built from this feature itself, with no level-based upgrade.
	 */
	public Turret spawn(Screen screen, Gidrah boss, ReadablePoint offset) {
		Turret ret = new Turret(this, boss, offset);
		ret.spawn(screen);
		return ret;
	}

	public int getType() {
		return type;
	}

	public int getTurnRate() {
		return turnRate;
	}

	public WeaponFeature getWeapon() {
		return weaponFeature;
	}

	public String getColored() {
		return colored;
	}

	public ArrayList getDecals() {
		return decals;
	}

	public ArrayList getFireDecals() {
		return fireDecals;
	}

	/**
	 * @see com.shavenpuppy.jglib.Resource#load(org.w3c.dom.Element, com.shavenpuppy.jglib.Resource.Loader)
	 */
	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);

		// Decals stays null when no decal child is present, so callers of getDecals must handle
		// null.
		List children = XMLUtil.getChildren(element, "decal");
		if (children.size() > 0) {
			decals = new ArrayList(children.size());
			for (Iterator i = children.iterator(); i.hasNext(); ) {
				Element e = (Element) i.next();
				DecalFeature decal = (DecalFeature) loader.load(e);
				decals.add(decal);
			}
		}
		// Fire decals are read only from decal elements nested inside a firedecals element; it
		// stays null if that wrapper is missing or empty.
		Element firedecals = XMLUtil.getChild(element, "firedecals");
		if (firedecals != null) {
			children = XMLUtil.getChildren(firedecals, "decal");
			if (children.size() > 0) {
				fireDecals = new ArrayList(children.size());
				for (Iterator i = children.iterator(); i.hasNext(); ) {
					Element e = (Element) i.next();
					DecalFeature decal = (DecalFeature) loader.load(e);
					fireDecals.add(decal);
				}
			}
		}
	}

	/**
	 * @see com.shavenpuppy.jglib.resources.Feature#doRegister()
	 */
	protected void doRegister() {
		// Uses the same security test as doDeregister, so only turrets that were added are ever
		// removed.
		if (security > 0) {
			TURRETS.add(this);
		}
	}

	/**
	 * @see com.shavenpuppy.jglib.resources.Feature#doDeregister()
	 */
	protected void doDeregister() {
		if (security > 0) {
			TURRETS.remove(this);
		}
	}

	public int getHitPoints() {
		return hitPoints;
	}

	public int getArmour() {
		return armour;
	}

	public float getRadius() {
		return radius;
	}

	public int getPoints() {
		return points;
	}

	public int getSecurity() {
		return security;
	}
}
