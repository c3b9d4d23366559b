package droid.powerups;

import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.util.Util;

import droid.GameScreen;
import droid.Paradroid;
import droid.Res;
import droid.SFX;
import droid.entities.Player;
import droid.entities.Powerup;

import java.util.ArrayList;

import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.Emitter;

/**
 * Base class of the powerups dropped by destroyed turrets and droids
 */
public abstract class PowerupFeature extends Feature {

	private static final long serialVersionUID = 1L;

	/** All registered powerups */
	private static final ArrayList POWERUPS = new ArrayList();

	/** The look of the powerup on the map */
	private String animation;
	private transient Animation animationResource;

	/**
	 * C'tor
	 */
	public PowerupFeature() {
		setAutoCreated();
	}

	/**
	 * @return a powerup picked at random from the registered ones, or null if there are none
	 */
	public static PowerupFeature getPowerup() {
		if (POWERUPS.isEmpty()) {
			return null;
		}
		return (PowerupFeature) POWERUPS.get(Util.random(0, POWERUPS.size() - 1));
	}

	protected void doRegister() {
		super.doRegister();
		POWERUPS.add(this);
	}

	protected void doDeregister() {
		super.doDeregister();
		POWERUPS.remove(this);
	}

	/**
	 * @return the powerup's animation
	 */
	public Animation getAnimation() {
		return animationResource;
	}

	/**
	 * Spawn a powerup entity on the map
	 * @param mapX
	 * @param mapY
	 * @param screen
	 * @return the new Powerup
	 */
	public Powerup spawn(int mapX, int mapY, Screen screen) {
		Powerup ret = new Powerup(this);
		ret.setLocation(mapX, mapY);
		ret.spawn(screen);
		return ret;
	}

	/**
	 * The player has collected the powerup: sparkle, sound, then the powerup's own action
	 */
	public void doPowerup() {
		Player player = Paradroid.getGameState().getPlayer();
		if (Res.getPowerupEmitter() != null) {
			Emitter e = Res.getPowerupEmitter().spawn(GameScreen.getInstance());
			e.setOffset(GameScreen.getEffectOffset());
			e.setLocation(player.getMapX() + player.getCentreX(), player.getMapY() + player.getCentreY());
		}
		SFX.pickupAmmo();
		doPowerupAction();
	}

	/**
	 * Do whatever the powerup does
	 */
	protected abstract void doPowerupAction();

}
