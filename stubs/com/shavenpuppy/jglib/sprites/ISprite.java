// Stand-in for the engine's ISprite, written from the game's callers: the sprite methods entities use.
package com.shavenpuppy.jglib.sprites;

import org.lwjgl.util.ReadableColor;

/**
 * A sprite as seen by an entity.
 */
public interface ISprite {

	void deallocate();

	void setLocation(float x, float y, float z);

	void setVisible(boolean visible);

	void setFlash(boolean flash);

	void setScale(int xscale, int yscale);

	void setAngle(int angle);

	int getAngle();

	int getEvent();

	void setEvent(int event);

	void setLayer(int layer);

	void setAlpha(int alpha);

	void setAnimation(Animation animation);

	Animation getAnimation();

	boolean isMirrored();

	void setColors(ReadableColor color);

	void setFlipped(boolean flipped);

	void setMirrored(boolean mirrored);

	void setPaused(boolean paused);
}
