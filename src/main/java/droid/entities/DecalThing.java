/*
 * Keeps one sprite tied to an entity and styled from a DecalFeature, which supplies its layer,
 * appearance, offset, colouring and rotation mode. The constructor allocates the sprite. update
 * moves it to the entity's screen position. tick copies the entity's flashing state and applies
 * the feature's colours. The angle field lets adjustAngle turn relative decals by the change in
 * facing. After remove the sprite is null; setAnimation, setAngle and adjustAngle check for that.
 */
package droid.entities;

import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.sprites.Sprite;

import droid.Colored;
import droid.DecalFeature;
import droid.GameScreen;
import droid.IEntity;

import java.io.Serializable;

import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;

class DecalThing implements Colored, Serializable {

	/** SUID */
	private static final long serialVersionUID = 1L;

	private final IEntity entity;

	private DecalFeature df;

	private Sprite sprite;

	/**
	 * Last facing given to setAngle or adjustAngle; adjustAngle needs it to work out the change in
	 * facing.
	 */
	private int angle;

	/** Whether to turn off colors */
	private boolean disableColors;

	/**
	 * Constructor for DecalThing
	 */
	DecalThing(IEntity entity, DecalFeature df, int layer) {
		this.entity = entity;
		this.df = df;

		sprite = GameScreen.getInstance().allocateSprite(this);
		// The feature's layer is a base, and the caller's layer is added to it.
		sprite.setLayer(df.getLayer() + layer);
		sprite.setAppearance(df.getAppearance());

		ReadablePoint p = df.getOffset();
		if (p != null) {
			sprite.setOffset(p.getX(), p.getY(), 0);
		}
		
	}

	/**
	 * @see droid.Colored#setDisableColors(boolean)
	 */
	public void setDisableColors(boolean disableColors) {
		this.disableColors = disableColors;
	}

	/**
	 * @see droid.Colored#setColors(org.lwjgl.util.ReadableColor)
	 */
	public void setColors(ReadableColor color) {
		sprite.setColors(color);
	}

	void update() {
		sprite.setLocation(entity.getScreenX(), entity.getScreenY(), 0);
	}

	void remove() {
		if (sprite != null) {
			sprite.deallocate();
			sprite = null;
		}
	}

	void tick() {
		// setFlash is called only when the two flashing states differ.
		if (sprite.isFlashing() != entity.isFlashing()) {
			sprite.setFlash(entity.isFlashing());
		}
		if (df.getColored() != null && !disableColors) {
			GameScreen.getInstance().updateColors(this, df.getColored());
		}
	}

	void setAnimation(Animation anim) {
		if (sprite != null) {
			if (sprite.getAnimation() != anim) {
				sprite.setAnimation(anim);
			}
		}
	}

	/**
	 * The angle is stored even when the sprite is gone, so a later adjustAngle still has the old
	 * facing.
	 */
	void setAngle(int angle) {
		this.angle = angle;
		if (sprite != null) {
			sprite.setAngle(angle);
		}
	}

	/**
	 * Set the angle the decal is "facing". Decals with relative rotation are
	 * turned by the change in angle; others are set to the new angle directly.
	 */
	void adjustAngle(int newAngle) {
		if (sprite != null) {
			if (df.isRelativeRotation()) {
				// For example, sprite at 30, old facing 10, new facing 50 gives 30 + 50 - 10 = 70.
				sprite.setAngle(sprite.getAngle() + newAngle - angle);
			} else {
				sprite.setAngle(newAngle);
			}
			angle = newAngle;
		}
	}

}
