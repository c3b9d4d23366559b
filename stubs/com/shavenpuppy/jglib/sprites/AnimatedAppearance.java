// Stand-in for the engine's AnimatedAppearance, written from the game's callers: an Animation or a SpriteImage.
package com.shavenpuppy.jglib.sprites;

/**
 * Something a sprite can look like.
 */
public interface AnimatedAppearance {

	/**
	 * Applies this appearance to the sprite: an animation plays, an image is shown.
	 */
	void toAnimated(Sprite sprite);
}
