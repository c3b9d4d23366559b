// Stand-in for the engine's SpriteImage, written from the game's callers: a size and hotspot, no pixels
// (sprites draw it as a blank quad).
package com.shavenpuppy.jglib.sprites;

import com.shavenpuppy.jglib.Resource;

/**
 * A sprite image (tag <spriteimage name=".." w="16" h="16" hotspotx="8" hotspoty="8"/>).
 */
public class SpriteImage extends Resource implements AnimatedAppearance {

	private static final long serialVersionUID = 1L;

	int w, h, hotspotx, hotspoty;

	private SpriteImage() {
	}

	/**
	 * Stops any animation and shows this image.
	 */
	public void toAnimated(Sprite sprite) {
		sprite.setAnimation(null);
		sprite.setImage(this);
	}
}
