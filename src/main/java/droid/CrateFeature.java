package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.util.XMLUtil;

import droid.entities.Crate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.EmitterFeature;

import org.lwjgl.util.Point;
import org.w3c.dom.Element;

/**
 * Describes a crate and spawns Crate entities
 */
public class CrateFeature extends Feature implements EntitySpawningFeature {

	/** Animation (or appearance) */
	private String animation;

	/** Damaged Animation */
	private String damagedAnimation;
	
	/** Exploding Animation (big explosion) */
	private String explodingAnimation;

	/** Damaged Emitter */
	private String damagedEmitter;
	
	/** Explosion emitter */
	private String explodingEmitter;

	/** Where to attach the damaged emitter */
	private Point damagedEmitterOffset;

	/** Where to attach the explosion emitter */
	private Point explodingEmitterOffset;

	/** How many hitpoints it starts at */
	private int hitPoints;
	
	/** What's the threshold for becomig damaged? */
	private int damagedThreshold;
	
	/** The radius for damage to other things in case it explodes */
	private int damageRadius;
	
	/** How much damage it inflicts when it explodes */
	private int explosionDamage;
	
	/** Coloring when normal */
	private String colored;
	
	/** Coloring when damaged */
	private String damagedColored;

	/** Coloring when exploding */
	private String explodingColored;

	/** Which decals we should put under it when spawned before it explodes */
	private ArrayList decals;

	/** Which decals we should put under it when spawned after it's damaged */
	private ArrayList damagedDecals;

	/** Which decals we should put under it when exploding */
	private ArrayList explodingDecals;

	/** If true, don't render an expl when exploding */
	private boolean dontExplode;
	
	/** Sound for the crate */
	private String sound;
	
	/** Range for sounds */
	private int soundRange;

	/** Whether the crate is a surprise */
	private boolean surprise;

	/** resources */
	private transient Animation animationResource;

	/** Damaged animation */
	private transient Animation damagedAnimationResource;
	
	/** Explosion anim */
	private transient Animation explodingAnimationResource;

	/** Damaged emitter */
	private transient EmitterFeature damagedEmitterResource;
	
	/** Big explosion emitter for when it explodes */
	private transient EmitterFeature explodingEmitterResource;
	
	/** Sound */
	private transient ALBuffer soundResource;

	/**
	 * Constructor for CrateFeature.
	 */
	public CrateFeature(String name) {
		super(name);
		setAutoCreated();
	}

	/**
	 * @return Returns the hitPoints.
	 */
	public int getHitPoints() {
		return hitPoints;
	}
	
	/**
	 * @return Returns the damagedThreshold.
	 */
	public int getDamagedThreshold() {
		return damagedThreshold;
	}
	
	/**
	 * @return Returns the damageRadius.
	 */
	public int getDamageRadius() {
		return damageRadius;
	}
	
	/**
	 * @return How much an explosion knocks off the hp of things in the <code>damageRadius</code>
	 */
	public int getExplosionDamage() {
		return explosionDamage;
	}

	/**
	 * @return Returns the animation.
	 */
	public Animation getAnimation() {
		return animationResource;
	}

	/**
	 * @return Returns the explodingAnimation.
	 */
	public Animation getExplodingAnimation() {
		return explodingAnimationResource;
	}
	
	/**
	 * @return The emitter to show when the crate is being destroyed
	 */
	public EmitterFeature getExplodingEmitter() {
		return explodingEmitterResource;
	}

	/**
	 * @return The damaged emitter, or <code>null</code>
	 */
	public EmitterFeature getDamagedEmitter() {
		return damagedEmitterResource;
	}

	/**
	 * @return Returns the damagedAnimation.
	 */
	public Animation getDamagedAnimation() {
		return damagedAnimationResource;
	}

	/**
	 * @return Returns the damagedEmitterOffset.
	 */
	public Point getDamagedEmitterOffset() {
		return damagedEmitterOffset;
	}
	
	/**
	 * @return Returns the explodingEmitterOffset.
	 */
	public Point getExplodingEmitterOffset() {
		return explodingEmitterOffset;
	}

	/**
	 * Spawn a Crate.
	 * @param mapX
	 * @param mapY
	 * @return the Crate
	 */
	public Entity spawn(Screen screen, int mapX, int mapY) {
		// The Crate keeps this feature as its definition. It is only placed on the screen after
		// construction.
		Crate crate = new Crate(this, mapX, mapY);
		crate.spawn(screen);
		return crate;
	}

	/**
	 * @return Returns the colored.
	 */
	public String getColored() {
		return colored;
	}

	/**
	 * @see com.shavenpuppy.jglib.resources.Feature#load(org.w3c.dom.Element, com.shavenpuppy.jglib.Resource.Loader)
	 */
	public void load(Element xml, Resource.Loader loader) throws Exception {
		// Base attributes load first, then the decal child elements are read.
		super.load(xml, loader);
		
		// Only direct "decal" children count here. Those inside the damaged and exploding groups
		// are read separately below.
		List decalXML = XMLUtil.getChildren(xml, "decal");
		// With no decal children the list stays null, so getDecals() returns null rather than an
		// empty list. The same holds for the damaged and exploding lists.
		if (decalXML.size() > 0) {
			
			decals = new ArrayList(decalXML.size());
			
			Iterator iter = decalXML.iterator();
			while (iter.hasNext()) {
				Element decalChild = (Element) iter.next();
				
				// Each decal element goes through the loader. A result that is not a DecalFeature
				// throws ClassCastException and aborts the load.
				DecalFeature decal = (DecalFeature) loader.load(decalChild);
				
				decals.add(decal);
								
			}
			
		}

		// An optional wrapper element. Without it, or with no decal children inside it,
		// damagedDecals stays null.
		Element damagedDecalsXML = XMLUtil.getChild(xml, "damageddecals");
		if (damagedDecalsXML != null) {
			decalXML = XMLUtil.getChildren(damagedDecalsXML, "decal");
			if (decalXML.size() > 0) {
				
				damagedDecals = new ArrayList(decalXML.size());
				
				Iterator iter = decalXML.iterator();
				while (iter.hasNext()) {
					Element decalChild = (Element) iter.next();
					
					DecalFeature decal = (DecalFeature) loader.load(decalChild);
					
					damagedDecals.add(decal);
				}
				
			}

		}
		
		// Same rule as the damaged group. A missing or empty "explodingdecals" leaves
		// explodingDecals null.
		Element explodingDecalsXML = XMLUtil.getChild(xml, "explodingdecals");
		if (explodingDecalsXML != null) {
			decalXML = XMLUtil.getChildren(explodingDecalsXML, "decal");
			if (decalXML.size() > 0) {
				
				explodingDecals = new ArrayList(decalXML.size());
				
				Iterator iter = decalXML.iterator();
				while (iter.hasNext()) {
					Element decalChild = (Element) iter.next();
					
					DecalFeature decal = (DecalFeature) loader.load(decalChild);
					
					explodingDecals.add(decal);
								
				}
				
			}

		}
	}

	/**
	 * @return Returns the decals.
	 */
	public ArrayList getDecals() {
		// May be null when the XML had no decal children.
		return decals;
	}

	/**
	 * @return Returns the dontExplode.
	 */
	public boolean getDontExplode() {
		return dontExplode;
	}

	/**
	 * @return Returns the damagedColored.
	 */
	public String getDamagedColored() {
		return damagedColored;
	}
	
	/**
	 * @return Returns the explodingColored.
	 */
	public String getExplodingColored() {
		return explodingColored;
	}

	/**
	 * @return Returns the damagedDecals.
	 */
	public ArrayList getDamagedDecals() {
		// May be null when "damageddecals" was absent or empty.
		return damagedDecals;
	}

	/**
	 * @return Returns the explodingDecals.
	 */
	public ArrayList getExplodingDecals() {
		// May be null when "explodingdecals" was absent or empty.
		return explodingDecals;
	}

	/**
	 * @return Returns the sound.
	 */
	public ALBuffer getSound() {
		return soundResource;
	}

	/**
	 * @return Returns the soundRange.
	 */
	public int getSoundRange() {
		return soundRange;
	}

	/**
	 * @return Returns the surprise.
	 */
	public boolean isSurprise() {
		return surprise;
	}
}
