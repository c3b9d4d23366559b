package droid;

import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.opengl.GLTexture;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.sprites.Animation;

import droid.entities.Bullet;

import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.EmitterFeature;

/**
 * Bullet description
 *
 */
public class BulletFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/**
	 * Only spawn() applies this animation, after the bullet has been spawned.
	 */
	private Animation animation;
	private Animation background1;
	private Animation background2;
	private int backgroundLayer1;
	private int backgroundLayer2;
	private Range speed;
	private float deceleration;
	private String trailEmitter;
	private String ricochetEmitter;
	private int damage;
	/**
	 * The armour piercing factor.
	 */
	private int ap;
	private int explosionDelay;
	private boolean bouncy;
	private boolean exploding;
	private int explosionRadius;
	private int explosionDuration;
	private int explosionFadeDuration;
	private String explosionTexture;
	private String detonationSound;

	private boolean flamethrower;

	/**
	 * Transient, so not serialised. The getters below return these resources rather than the name
	 * strings above.
	 */
	private transient EmitterFeature trailEmitterResource;
	private transient EmitterFeature ricochetEmitterResource;
	private transient GLTexture explosionTextureResource;
	private transient ALBuffer detonationSoundResource;

	/**
	 * Constructor
	 */
	public BulletFeature() {
		super();
	}

	/**
	 * Constructor
	 * @param name
	 */
	public BulletFeature(String name) {
		super(name);
	}

	/**
	 * @return Returns the animation.
	 */
	public Animation getAnimation() {
		return animation;
	}

	/**
	 * @return Returns the background 1
	 */
	public Animation getBackground1() {
		return background1;
	}

	/**
	 * @return Returns the background 2
	 */
	public Animation getBackground2() {
		return background2;
	}

	/**
	 * @return Returns the backgroundLayer1.
	 */
	public int getBackgroundLayer1() {
		return backgroundLayer1;
	}

	/**
	 * @return Returns the backgroundLayer2.
	 */
	public int getBackgroundLayer2() {
		return backgroundLayer2;
	}

	/**
	 * @return Returns the speed.
	 */
	public float getSpeed() {
		return speed.getValue();
	}

	/**
	 * @return Returns the damage.
	 */
	public int getDamage() {
		return damage;
	}

	/**
	 * @return Returns the armour piercing factor
	 */
	public int getArmourPiercing() {
		return ap;
	}

	/**
	 * @return Returns the trailEmitter.
	 */
	public EmitterFeature getTrailEmitter() {
		return trailEmitterResource;
	}

	/**
	 * @return Returns the ricochetEmitter.
	 */
	public EmitterFeature getRicochetEmitter() {
		return ricochetEmitterResource;
	}

	/**
	 * Fire!
	 * @param screen
	 * @param host
	 * @param sx
	 * @param sy
	 * @param tx
	 * @param ty
	 * @return Bullet
	 */
	public Bullet spawn(Screen screen, IEntity host, int sx, int sy, int tx, int ty, boolean bouncy, boolean slurpy, int extraDamage) {
		// The bullet is bouncy if either the feature or the caller asks for it.
		Bullet b = new Bullet(host, sx, sy, tx, ty, this.bouncy || bouncy, slurpy, extraDamage, this);
		b.spawn(screen);
		b.setAnimation(animation);
		return b;
	}

	/**
	 * @return the explosionDuration
	 */
	public int getExplosionDuration() {
		return explosionDuration;
	}

	/**
	 * @return the exploding
	 */
	public boolean isExploding() {
		return exploding;
	}

	/**
	 * Kick off an explosion for this bullet
	 * @param x
	 * @param y
	 */
	public BlastEffect createBlastEffect(int x, int y) {
		// The same explosionRadius is passed for both radius arguments. The effect is offset and
		// spawned on the current GameScreen, and the screen is shaken by 10, so a GameScreen
		// instance must exist.
		BlastEffect e = new BlastEffect(x, y, explosionDuration, explosionFadeDuration, explosionRadius, explosionRadius, explosionTextureResource);
		e.setOffset(GameScreen.getEffectOffset());
		e.setSound(detonationSoundResource);
		e.spawn(GameScreen.getInstance());
		GameScreen.shake(10);
		return e;
	}

	/**
	 * @return the explosionDelay
	 */
	public int getExplosionDelay() {
		return explosionDelay;
	}

	/**
	 * @return Returns the deceleration.
	 */
	public float getDeceleration() {
		return deceleration;
	}

	/**
	 * @return the flamethrower
	 */
	public boolean isFlameThrower() {
		return flamethrower;
	}

}
