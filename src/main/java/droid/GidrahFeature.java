package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.util.XMLUtil;

import droid.entities.Gidrah;
import droid.weapons.WeaponFeature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Screen;

import org.lwjgl.util.Point;
import org.w3c.dom.Element;

/**
 * A type of droid ("Gidrah"): what it looks like, how tough it is, how it thinks and what it fires
 */
public class GidrahFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** All registered droid types, in the order they are registered */
	private static final ArrayList GIDRAHS = new ArrayList();

	/** Base hit points; a droid's maximum is twice this */
	private int hitPoints;

	/** Armour class, 0..6 */
	private int armour;

	/** Move speed: pixels moved every 32 ticks */
	private int speed;

	/** Brains approach to within minRange and start chasing within maxRange (map pixels) */
	private int minRange, maxRange;

	/** Points for destroying one */
	private int points;

	/** Transfer security: the transfer points one at its base hit points costs */
	private int security = 1;

	/** Bosses come out at the boss spawn points once the ordinary droids are gone */
	private boolean boss;

	/** Size in pixels, and collision radius */
	private int width = 32, height = 32, radius = 15;

	/** Weapon */
	private String weapon;
	private transient WeaponFeature weaponFeature;

	/** Brain; none means a remote drone */
	private String brain;
	private transient BrainFeature brainFeature;

	/** Blurb */
	private String blurb;
	private transient BlurbFeature blurbFeature;

	/** Sound played when selected */
	private String startle;
	private transient ALBuffer startleResource;

	/** Animations as an enemy or rabbit */
	private String stillAnimation, moveAnimation;
	private transient Animation stillAnimationResource, moveAnimationResource;

	/** Animations as the player's host */
	private String playerStillAnimation, playerMoveAnimation;
	private transient Animation playerStillAnimationResource, playerMoveAnimationResource;

	/** Blurb screen animation (optional) */
	private String blurbAnimation;
	private transient Animation blurbAnimationResource;

	/** Turrets mounted on a boss: <mount turret="name" offset="x,y"/> children */
	private ArrayList mountTurrets, mountOffsets;
	private transient ArrayList mountTurretFeatures;

	/**
	 * C'tor
	 */
	public GidrahFeature() {
		setAutoCreated();
	}

	/**
	 * @return all registered droid types, in order
	 */
	public static List getGidrahs() {
		return GIDRAHS;
	}

	protected void doRegister() {
		super.doRegister();
		GIDRAHS.add(this);
	}

	protected void doDeregister() {
		super.doDeregister();
		GIDRAHS.remove(this);
	}

	public void load(Element element, Resource.Loader loader) throws Exception {
		super.load(element, loader);
		List mounts = XMLUtil.getChildren(element, "mount");
		if (mounts.size() > 0) {
			mountTurrets = new ArrayList(mounts.size());
			mountOffsets = new ArrayList(mounts.size());
			for (Iterator i = mounts.iterator(); i.hasNext(); ) {
				Element mount = (Element) i.next();
				mountTurrets.add(XMLUtil.getString(mount, "turret"));
				String[] xy = XMLUtil.getString(mount, "offset").split(",");
				mountOffsets.add(new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())));
			}
		}
	}

	protected void doCreate() throws Exception {
		super.doCreate();
		if (mountTurrets != null) {
			mountTurretFeatures = new ArrayList(mountTurrets.size());
			for (int i = 0; i < mountTurrets.size(); i ++) {
				mountTurretFeatures.add(Resources.get((String) mountTurrets.get(i)));
			}
		}
	}

	/**
	 * Spawn the turrets mounted on a boss
	 * @param screen
	 * @param boss
	 */
	public void spawnMounts(Screen screen, Gidrah boss) {
		if (mountTurretFeatures == null) {
			return;
		}
		for (int i = 0; i < mountTurretFeatures.size(); i ++) {
			TurretFeature tf = (TurretFeature) mountTurretFeatures.get(i);
			if (tf != null) {
				tf.spawn(screen, boss, (Point) mountOffsets.get(i));
			}
		}
	}

	public int getHitPoints() {
		return hitPoints;
	}

	public int getArmour() {
		return armour;
	}

	public int getSpeed() {
		return speed;
	}

	public int getMinRange() {
		return minRange;
	}

	public int getMaxRange() {
		return maxRange;
	}

	public int getPoints() {
		return points;
	}

	public int getSecurity() {
		return security;
	}

	public boolean isBoss() {
		return boss;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRadius() {
		return radius;
	}

	public WeaponFeature getWeapon() {
		return weaponFeature;
	}

	public BrainFeature getBrain() {
		return brainFeature;
	}

	public BlurbFeature getBlurb() {
		return blurbFeature;
	}

	public ALBuffer getStartle() {
		return startleResource;
	}

	public Animation getStillAnimation() {
		return stillAnimationResource;
	}

	public Animation getMoveAnimation() {
		return moveAnimationResource;
	}

	public Animation getPlayerStillAnimation() {
		return playerStillAnimationResource;
	}

	public Animation getPlayerMoveAnimation() {
		return playerMoveAnimationResource;
	}

	public Animation getBlurbAnimation() {
		return blurbAnimationResource;
	}
}
