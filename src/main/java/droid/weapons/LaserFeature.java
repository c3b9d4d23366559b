package droid.weapons;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.opengl.ColorUtil;
import com.shavenpuppy.jglib.resources.Range;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.sprites.SpriteImage;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import droid.DroidGameState;
import droid.Entity;
import droid.GameMap;
import droid.GameScreen;
import droid.Heading;
import droid.Paradroid;
import droid.Tile;
import droid.entities.Turret;

import java.io.Serializable;
import java.util.ArrayList;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.Effect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;

import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadablePoint;

/**
 * Use laser beams to dismantle opponents
 * 
 */
public class LaserFeature extends WeaponFeature {

	/**
	 * Laser beam
	 */
	private class LaserBeam extends Effect implements Serializable {
		
		/**
		 * Segment of beam
		 */
		class Segment implements Serializable {
			private static final long serialVersionUID = 1L;
			
			/**
			 * Start and end of one straight run of the beam. A new segment begins at each bounce.
			 */
			double x0, y0, x1, y1;
		}
		
		/** Segments */
		ArrayList segments = new ArrayList();
		
		/** Weapon that spawned me */
		final LaserInstance weapon;
		
		/** Tick counter, restarted when fading begins */
		int tick;
		
		/** Starting point */
		double sx, sy;
		
		/** Target point */
		double tx, ty;
		
		/** Starting point emitter */
		transient Emitter beamStartEmitter;
		
		/** Are we fading out? */
		boolean fading;
		
		/** Is the beam "petering out", i.e. has run out of steam? */
		boolean peterOut;
		
		/** The beam emitter overlay sprite. */
		private Sprite beamEmitterOverlaySprite;

		/**
		 * Constructor for LaserBeam
		 */
		private LaserBeam(LaserInstance weapon) {
			this.weapon = weapon;
			// The start emitter field is transient, so a deserialized beam has none, and doUpdate
			// then returns early.
			beamStartEmitter = beamEmitter.spawn(GameScreen.getInstance());
			beamStartEmitter.setOffset(GameScreen.getEffectOffset());
		}

		/**
		 * @see net.puppygames.applet.effects.Effect#doSpawn()
		 */
		@Override
		protected void doSpawn() {
			// Allocated here and released in doRemove.
			beamEmitterOverlaySprite = getScreen().allocateSprite(this);
			beamEmitterOverlaySprite.setImage(beamEmitterOverlayResource);
			beamEmitterOverlaySprite.setLayer(6);
			beamEmitterOverlaySprite.setColors(color);
			beamEmitterOverlaySprite.setAlpha(128);
		}

		/**
		 * @see net.puppygames.applet.effects.Effect#doRender()
		 */
		@Override
		protected void doRender() {
			ReadablePoint offset = getOffset();
			final int ox, oy;
			if (offset == null) {
				ox = 0;
				oy = 0;
			} else {
				ox = offset.getX();
				oy = offset.getY();
			}
			
			float alpha;
			if (fading) {
				// After fading begins, alpha falls from 1 to 0 over fadeDuration ticks. For
				// example, fadeDuration 20 and tick 5 give 0.75 before the flicker.
				alpha = LinearInterpolator.instance.interpolate(1f, 0f, (float)tick / fadeDuration);
			} else {
				alpha = 1;
			}
			
			// Flicker
			alpha *= Math.random();
			
			// The overlay is rescaled at random each frame, between three eighths and five
			// eighths.
			beamEmitterOverlaySprite.setScale(Util.random(FPMath.HALF - FPMath.EIGHTH, FPMath.HALF + FPMath.EIGHTH));
			ColorUtil.setGLColor(color, (int)(alpha*255f));
			GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
			GL11.glEnable(GL11.GL_BLEND);
			GL11.glHint(GL11.GL_LINE_SMOOTH_HINT, GL11.GL_NICEST);
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			// Width is scaled by display height over game height so the beam looks the same at any
			// resolution. For example, width 2 on a 1200-pixel display for a 600-pixel game draws
			// 4-pixel lines.
			GL11.glLineWidth(width * Display.getDisplayMode().getHeight() / Game.getHeight());
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glBegin(GL11.GL_LINES);
			for (int i=0; i<segments.size(); i++) {
				Segment segment = (Segment) segments.get(i);
				GL11.glVertex2d(segment.x0 + ox, segment.y0 + oy);
				// Only the last segment of a beam that ran its full length gets a transparent far
				// end.
				if (i == segments.size() - 1 && peterOut) {
					// Fade to transparent
					ColorUtil.setGLColor(color, 0);
				}
				GL11.glVertex2d(segment.x1 + ox, segment.y1 + oy);
			}
			GL11.glEnd();
			GL11.glLineWidth(1f);
		}

		/**
		 * @see net.puppygames.applet.effects.Effect#doTick()
		 */
		@Override
		protected void doTick() {
			DroidGameState gameState = Paradroid.getGameState();
			ArrayList entities = gameState.getEntities();
			int numEntities = entities.size();
			GameMap map = gameState.getMap();
			
			// Need to recalculate each segment!
			tick ++;
			// The whole path is traced again every tick from the current start towards the target,
			// one pixel per step, for at most length steps.
			double diffx = tx - sx;
			double diffy = ty - sy;
			double angle = Math.atan2(diffy, diffx);
			double dx = Math.cos(angle);
			double dy = Math.sin(angle);
			double x = sx;
			double y = sy;
			segments.clear();
			Segment currentSegment = new Segment();
			currentSegment.x0 = sx;
			currentSegment.y0 = sy;
			int totalLength = 0;
			boolean dangerous = false;
findWayForLoop:
			for (int i=0; i<length; i++) {
				// Advance
				x += dx;
				y += dy;
				
				// Tiles are 32 pixels, so x = 70 falls in column 2.
				int mapX = (int) (x / 32.0);
				int mapY = (int) (y / 32.0);

				final Segment lastSegment = currentSegment;
				
				// See if we hit things
				// Map blocks take precedence over everything else - so if the beam
				// hits a wall and can't bounce, then the beam is dead
findWay:		for (int mapZ = 0; mapZ < 3; mapZ ++) {
					// All three layers are checked. A missing tile blocks the beam just like a
					// solid one.
					Tile t = map.getTile(mapX, mapY, mapZ);
					if (t != null && !t.isSolid()) {
						// OK
					} else {
						// Wall
						if (weapon.getEntity().isBouncyBullets()) {
							// Once reflected, the beam can also hit its owner
							dangerous = true;
							// End the segment
							segments.add(currentSegment);
							
							// Work out angle of reflection
							currentSegment = new Segment();
							currentSegment.x0 = lastSegment.x1;
							currentSegment.y0 = lastSegment.y1;
							
							// Particle fx
							Emitter e = reflectionEmitter.spawn(GameScreen.getInstance());
							e.setOffset(GameScreen.getEffectOffset());
							e.setLocation((int)lastSegment.x1, (int)lastSegment.y1);
							
							// Work out the surface we just hit, by direction of travel
							int ddx = (int) x - (int)lastSegment.x1;
							int ddy = (int) y - (int)lastSegment.y1;
							// The trace steps back to the end of the last clear segment, so the
							// next step starts outside the wall.
							x = lastSegment.x1;
							y = lastSegment.y1;
							
							// Headings 0 and 4 flip only dx, and 2 and 6 flip only dy. The other
							// headings test neighbouring tiles below, and -1 ends the beam.
							int heading = Heading.calcHeading(ddx, ddy, -1);
							switch (heading) {
								case 0 :
								case 4 :
									dx = -dx;
									continue findWay;
								case 2 :
								case 6 :
									dy = -dy;
									continue findWay;
								case -1 :
									assert false;
									break findWayForLoop;
							}
							
							int oldMapX = (int)lastSegment.x1 / 32;
							int oldMapY = (int)lastSegment.y1 / 32;

							// What tile did we hit?
							// Are horizontal tiles still OK?
							if (Math.abs(dx) > Math.abs(dy)) {
								// Angled east or west
								t = map.getTile(mapX, oldMapY, mapZ);
								if (t == null || t.isSolid()) {
									// Nope - flip
									dx = -dx;
									break findWay;
								}
								
								// Check vertical tiles
								t = map.getTile(oldMapX, mapY, mapZ);
								if (t == null || t.isSolid()) {
									// Nope - flip
									dy = -dy;
									break findWay;
								}
								
								// Both tiles are clear - flip both
								dx = -dx;
								dy = -dy;
							} else {
								// Angled north or south

								// Check first the vertical tiles
								t = map.getTile(oldMapX, mapY, mapZ);
								if (t == null || t.isSolid()) {
									// Nope - flip
									dy = -dy;
									break findWay;
								}
								
								// Check horizontal tiles
								t = map.getTile(mapX, oldMapY, mapZ);
								if (t == null || t.isSolid()) {
									// Nope - flip
									dx = -dx;
									break findWay;
								}
								
								// Both tiles are clear - flip both
								dx = -dx;
								dy = -dy;
							}
						} else if (weapon.getEntity().isSlurpyBullets()) {
							// Slurp up the beam
							i += 3;
							continue findWay;
						} else {
							// Beam fizzles
							break findWayForLoop;
						}
					}
				}
findReflection:for (int j=0; j<numEntities; j++) {
					Entity entity = (Entity) entities.get(j);
					if (entity.isActive() && entity.isSolid() && entity.canCollide()) {
						double ddx = entity.getMapX() + entity.getCentreX() - x;
						double ddy = entity.getMapY() + entity.getCentreY() - y;
						double dist = Math.sqrt(ddx * ddx + ddy * ddy);
						if (dist > entity.getRadius()) {
							continue findReflection;
						}
						
						// We hit something!
						if (!dangerous && entity == weapon.getEntity()) {
							// Starting inside ourselves - ignore it
							currentSegment.x0 = x;
							sx = x;
							currentSegment.y0 = y;
							sy = y;
							continue findReflection;
						}
						
						// Collided with something - is it bouncy, or can we wipe it out?
						if (!entity.isLaserProof()) {
							// Any hit on something that is not laser-proof deals the owner's extra
							// damage plus the value from the damage range, and ends the beam
							// there.
							entity.laserDamage(weapon.getEntity().getExtraDamage() + (int)damage.getValue());
							break findWayForLoop;
						} else {
							// It's laser proof - bounce!
							
							dangerous = true;
							// End the segment
							segments.add(currentSegment);
							
							// Work out angle of reflection
							currentSegment = new Segment();
							currentSegment.x0 = lastSegment.x1;
							currentSegment.y0 = lastSegment.y1;
							
							// Particle fx
							Emitter e = reflectionEmitter.spawn(GameScreen.getInstance());
							e.setOffset(GameScreen.getEffectOffset());
							e.setLocation((int)lastSegment.x1, (int)lastSegment.y1);

							// The line to the entity's centre acts as the surface normal, and the
							// direction of travel is mirrored about it. A head-on hit (diff 0)
							// gives normal plus pi, straight back.
							double angleOfCollision = Math.atan2(ddy, ddx);
							// Angle of incidence is the difference between the angle and the direction the laser is coming from
							double diff = Math.atan2(dy, dx) - angleOfCollision;
							double reflection = angleOfCollision + Math.PI - diff;
							dx = Math.cos(reflection);
							dy = Math.sin(reflection);
							// The trace restarts one step from the bounce point along the new
							// direction.
							x = lastSegment.x1 + dx;
							y = lastSegment.y1 + dy;
							
							continue findReflection;
						}
						
					}
				}
				// Segment
				currentSegment.x1 = x;
				currentSegment.y1 = y;
				// Only steps that finish without ending the beam are counted.
				totalLength ++;
			}
			
			// If the beam stopped on its very first step there is nothing to draw, so it removes
			// itself.
			if (totalLength  > 0) {
				segments.add(currentSegment);
				// The on-time is counted from the first tick. Once it passes duration, tick
				// restarts at 0 to time the fade.
				if (tick > duration && !fading) {
					fading = true;
					tick = 0;
				}
				
				// A beam cut short by a hit, a wall or slurped steps gets a particle burst where
				// it ended.
				if (totalLength == length) {
					// Max length, so fade at the end
					peterOut = true;
				} else {
					peterOut = false;
					// Particle fx
					Emitter e = reflectionEmitter.spawn(GameScreen.getInstance());
					e.setOffset(GameScreen.getEffectOffset());
					e.setLocation((int)currentSegment.x1, (int)currentSegment.y1);
				}
				
			} else {
				// Didn't register any segments at all - no point continuing to draw it
				remove();
			}
		}

		/**
		 * @see net.puppygames.applet.effects.Effect#doUpdate()
		 */
		@Override
		protected void doUpdate() {
			if (beamStartEmitter == null) {
				return;
			}
			
			ReadablePoint offset = getOffset();
			final int ox, oy;
			if (offset == null) {
				ox = 0;
				oy = 0;
			} else {
				ox = offset.getX();
				oy = offset.getY();
			}
			beamStartEmitter.setLocation((float)sx + ox, (float)sy + oy);
			beamEmitterOverlaySprite.setLocation((int)sx + ox, (int)sy + oy, 0);
		}
		
		/**
		 * @see net.puppygames.applet.effects.Effect#isActive()
		 */
		public boolean isActive() {
			// Once false, LaserInstance.tick drops its reference and a new beam can be fired.
			if (fading && tick >= fadeDuration) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Finish beam
		 */
		public void finish() {
			// Only the first call has an effect, so repeat calls do not restart the fade.
			if (!fading) {
				fading = true;
				tick = 0;
				// Stop emitter
				if (beamStartEmitter != null) {
					beamStartEmitter.remove();
				}
			}
		}

		/**
		 * @see net.puppygames.applet.effects.Effect#doRemove()
		 */
		@Override
		protected void doRemove() {
			if (beamStartEmitter != null) {
				beamStartEmitter.remove();
				beamStartEmitter = null;
			}
			if (beamEmitterOverlaySprite != null) {
				beamEmitterOverlaySprite.deallocate();
				beamEmitterOverlaySprite = null;
			}

		}

	}

	/**
	 * The weapon instance, which fires the beam.
	 */
	private class LaserInstance extends WeaponInstance {

		/** Serial version uid */
		private static final long serialVersionUID = 1L;

		/** This is the beam. */
		private LaserBeam beam;
		
		/** Angle from sx, sy to target*/
		private double angle;

		/** Tick counter for beams */
		private int tick;
		
		/**
		 * Constructor for LaserInstance.
		 * @param owner 
		 */
		public LaserInstance(Entity owner) {
			super(owner);
		}

		/**
		 * @see droid.weapons.WeaponFeature.WeaponInstance#doFire()
		 */
		protected void doFire(int targetX, int targetY) {
			// Each instance keeps at most one beam, and firing while it lives does nothing.
			if (beam != null) {
				// Still firing the old one
				return;
			}
			beam = new LaserBeam(this);
			beam.sx = getEntity().getMapX() + getEntity().getCentreX();
			beam.sy = getEntity().getMapY() + getEntity().getCentreY();
			beam.tx = targetX;
			beam.ty = targetY;
			beam.spawn(GameScreen.getInstance());
			beam.setOffset(GameScreen.getEffectOffset());
			double dx = beam.tx - beam.sx;
			double dy = beam.ty - beam.sy;
			angle = Math.atan2(dy, dx);
			tick = 0;
		}
		
		/**
		 * @see droid.weapons.WeaponFeature.WeaponInstance#tick()
		 */
		public void tick() {
			super.tick();
			if (beam != null) {
				// The start follows the owner every tick, whatever the aim mode.
				beam.sx = getEntity().getMapX() + getEntity().getCentreX();
				beam.sy = getEntity().getMapY() + getEntity().getCentreY();
				// The player's beam tracks the current target. A turret's beam points 100 pixels
				// along its angle. Any other owner sweeps.
				if (getEntity() == Paradroid.getGameState().getPlayer()) {
					beam.tx = getTargetX();
					beam.ty = getTargetY();
				} else if (getEntity() instanceof Turret) {
					// Point laser at correct angle
					Turret t = (Turret) getEntity();
					// Turret angles use 65536 units per turn, so 16384 is a quarter turn, pi/2.
					double turretAngle = t.getAngle() * Math.PI * 2 / 65536.0;
					beam.tx = beam.sx + Math.cos(turretAngle) * 100;
					beam.ty = beam.sy + Math.sin(turretAngle) * 100;
				} else {
					// The sweep runs from angle minus sweep degrees to angle plus sweep degrees
					// over duration ticks, then holds. For example, a sweep of 30 covers 60
					// degrees.
					if (tick < duration) {
						tick ++;
						// Interpolate based on sweep
						double newAngle = LinearInterpolator.instance.interpolate(
								(float) (angle - Math.toRadians(sweep)),
								(float) (angle + Math.toRadians(sweep)),
								(float) tick / duration);
						beam.tx = beam.sx + Math.cos(newAngle) * 100;
						beam.ty = beam.sy + Math.sin(newAngle) * 100;
					}
				}
				if (!beam.isActive()) {
					beam = null;
				}
			}
		}
		
		/**
		 * @see droid.weapons.WeaponFeature.WeaponInstance#remove()
		 */
		public void remove() {
			// This starts the fade instead of cutting the beam off. The beam stays on screen until
			// its fade ends.
			if (beam != null) {
				beam.finish();
				beam = null;
			}
		}

	}
	
	/** Damage per shot */
	private Range damage;

	/** How many ticks the beam lasts */
	private int duration;
	
	/** How many ticks the fade lasts */
	private int fadeDuration;
	
	/** Beam width */
	private float width;
	
	/** Max beam length */
	private float length;
	
	/** Beam sweep */
	private int sweep;
	
	/** Reflexion emitter */
	private EmitterFeature reflectionEmitter;
	
	/** Beam emitter feature */
	private EmitterFeature beamEmitter;
	
	/** Beam colour */
	private Color color;
	
	/** Name of the beam emitter overlay sprite */
	private String beamEmitterOverlay;

	/** Beam emitter overlay sprite resource */
	private transient SpriteImage beamEmitterOverlayResource;

	/**
	 * Constructor for LaserWeaponFeature
	 * @param name
	 */
	public LaserFeature(String name) {
		super(name);
	}

	/**
	 * @see droid.weapons.WeaponFeature#spawn(droid.Entity)
	 */
	public WeaponInstance spawn(Entity entity) {
		return new LaserInstance(entity);
	}

	/**
	 * @see droid.weapons.WeaponFeature#getDamage()
	 */
	public int getDamage() {
		// The highest value in the damage range is reported.
		return (int)damage.getMax();
	}

	/**
	 * @see droid.weapons.WeaponFeature#getArmourPiercing()
	 */
	public int getArmourPiercing() {
		return 0;
	}
	
	/**
	 * @see droid.weapons.WeaponFeature#isLaser()
	 */
	public boolean isLaser() {
		return true;
	}

}
