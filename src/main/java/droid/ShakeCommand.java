/*
 * Animation command that shakes the game screen when its sprite belongs to a Gidrah. The
 * configured amount is scaled down by the Gidrah's distance from the player, and the animation
 * then moves to the next sequence step.
 */
package droid;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.sprites.Animated;
import com.shavenpuppy.jglib.sprites.Command;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.XMLUtil;

import droid.entities.Gidrah;

import org.w3c.dom.Element;

/**
 * Shake command
 */
public class ShakeCommand extends Command {

	private static final float ATTENUATION_DISTANCE = 320f;

	private int amount;

	/**
	 * @see com.shavenpuppy.jglib.sprites.Command#execute(com.shavenpuppy.jglib.sprites.Animated, int)
	 */
	public boolean execute(Animated animated, int animationDirection) {
		if (((Sprite) animated).getOwner() instanceof Gidrah) {
			Gidrah boss = (Gidrah) ((Sprite) animated).getOwner();

			float dist = boss.getDistanceTo(Paradroid.getGameState().getPlayer());
			// Linear falloff from amount at distance 0 toward 0 at 320 units; for example, amount
			// 10 at distance 160 gives a fraction of 0.5 and a shake of 5.
			int shakeAmount = (int) LinearInterpolator.instance.interpolate(amount, 0f, dist / ATTENUATION_DISTANCE);
			GameScreen.shake(shakeAmount);
		}
		// Runs whatever the owner is, so sprites not owned by a Gidrah skip straight past this
		// step without shaking.
		animated.setSequence(animated.getSequence() + 1);
		return true;
	}

	/**
	 * @see com.shavenpuppy.jglib.sprites.Command#load(org.w3c.dom.Element, com.shavenpuppy.jglib.Resource.Loader)
	 */
	public void load(Element element, Resource.Loader loader) throws Exception {
		amount = XMLUtil.getInt(element, "amount");
	}
}
