/*
 * Moves a fired shot across the tile map and decides what happens when it meets walls, entities or
 * the end of its range. The constructor fixes the speed and a unit direction; doTick then splits
 * the speed into one-pixel steps through move(). Any step that enters a blocked tile goes to
 * hitWall, which flames, bouncy, slurpy and plain shots each handle differently. Most endings go
 * through ricochet, which either removes the bullet or turns it into a timed explosion that doTick
 * counts down before removal.
 */
package droid.entities;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;

import droid.BulletFeature;
import droid.Entity;
import droid.GameMap;
import droid.GameScreen;
import droid.Heading;
import droid.IEntity;
import droid.Paradroid;
import droid.Res;
import droid.SFX;
import droid.Tile;
import droid.tiles.Obstacle;
import droid.tiles.SpaceTile;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;

/**
 * A Laser Bullet
 */
public class Bullet extends Entity {

  private static final long serialVersionUID = 1L;

  /**
   * Range in movement steps; bouncy and slurpy shots get twice this (704).
   */
  private static final int RANGE = 352;
  
  /**
   * A bouncy shot reflects off walls five times; the sixth wall hit ricochets it.
   */
  private static final int MAX_WALL_BOUNCE = 5;
  
  /** This bullet bounces off walls */
  private final boolean bouncy;
  
  /** This bullet melts into walls */
  private final boolean slurpy;

  /** The background sprites, if any */
  private Sprite[] bgSprite;

  /** Tick counter */
  private int tick = 1;

  /** dx, dy */
  private float dx, dy;
  /**
   * Sub-pixel position; the entity location holds only the truncated integer part.
   */
  private float xx, yy;
  /**
   * Fixed-point angle from FPMath, used for the sprite; flame shots never set it.
   */
  private int angle;
  
  /** Speed and leftover fractional movement */
  private float speed;
  /**
   * Fractional part of speed carried between ticks so that non-integer speeds average out.
   */
  private float leftoverMovement;

  /** Is it in a wall? */
  private boolean inWall;
  /** Has it bounced already? */
  private boolean bounce;
  /** Number of bounces */
  private int bounceCap;

  /** The trail emitter, if any */
  private transient Emitter emitter;

  /** The BulletFeature that spawned this */
  private final BulletFeature feature;
  
  /** The source of this bullet */
  private final IEntity source;

  /** Whether it is dangerous to the player */
  private boolean dangerousToPlayer;
  
  /** The last thing we bounced off */
  private IEntity lastBounce;
  /**
   * Counter for repeated contacts with lastBounce.
   */
  private int lastBounceTick;
  
  /** Exploding? */
  private boolean exploding;
  
  /** Number of ticks slurped in a wall */
  private int inWallTick;
  
  /** Whether flames or not */
  private boolean flames;

  /** Additional damage dealt by this bullet */
  private final int extraDamage;

  /** The blast effect, if exploding */
  private transient BlastEffect blastEffect;
  
  public Bullet(IEntity source, int sx, int sy, int tx, int ty, boolean bouncy, boolean slurpy, int extraDamage, BulletFeature feature) {
    this.source = source;
    this.feature = feature;
    this.bouncy = bouncy;
    this.slurpy = slurpy;
    this.extraDamage = extraDamage;
    
    flames = feature.isFlameThrower();

    // Non-rabbit Gidrahs and Turrets fire slower, but only for shots that neither decelerate nor
    // flame, and only below level 100.
    boolean slow = (source instanceof Gidrah && !((Gidrah) source).isRabbit() || source instanceof Turret) && feature.getDeceleration() == 0 && !feature.isFlameThrower() && Paradroid.getGameState().getLevel() < 100;
    
    // Level 0 divides the speed by 3, other levels by 2.
    speed = slow ? feature.getSpeed() / (Paradroid.getGameState().getLevel() == 0 ? 3 : 2) : feature.getSpeed();   
    setLocation(sx, sy);
    xx = sx;
    yy = sy;

    // A zero-speed bullet keeps dx and dy at zero and sits still until its explosion delay runs
    // out.
    if (speed > 0) {
      int ddx = tx - sx;
      int ddy = ty - sy;
      double distance = Math.sqrt(ddx * ddx + ddy * ddy);
      // Normalising makes every step about one pixel long, so tick counts roughly the pixels
      // travelled.
      dx = (float) (ddx / distance);
      dy = (float) (ddy / distance);
      calcAngle();
    }
  }

  /**
   * Calculate the angle of the bullet
   */
  private void calcAngle() {
    if (!flames) {
      // The sprite takes the fixed-point angle, while the emitter takes plain degrees.
      angle = FPMath.fpYaklyDegrees(Math.atan2(dy, dx));
      if (emitter != null) {
        emitter.setAngle((float) Math.toDegrees(Math.atan2(dy, dx)));
      }
    }
  }
  
  public final boolean canCollide() {
    return true;
  }

  public void onCollision(Entity entity) {
    entity.onCollisionWithBullet(this);
  }

  /**
   * The bullet has hit something - <b>other</b> than a wall
   */
  public void onHit() {
    if (exploding) {
      return;
    }
    // Flame shots hit something without stopping; only the effect is spawned.
    if (flames) {
      spawnRicochetEmitter();
    } else {
      ricochet();
    }
  }
  
  /**
   * @return if this should be detrimental to the player
   */
  public boolean isDangerousToPlayer() {
    // A shot is harmless to the player only if the player fired it, it has not been reflected by
    // bounce, and it is not exploding.
    if (dangerousToPlayer || exploding || source != Paradroid.getGameState().getPlayer()) {
      return true;
    }
    return false;
  }
  
  protected final void doSpawn() {
    setAngle(angle);

    if (speed > 0) {
      // Moving shots draw on layer 5 and stationary ones on layer 1.
      setLayer(5);
    } else {
      setLayer(1);
    }
    
    setAnimation(feature.getAnimation());
    // The two slots stay null unless the feature names that background.
    bgSprite = new Sprite[2];
    
    if (feature.getBackground1() != null) {
      bgSprite[0] = GameScreen.getInstance().allocateSprite(this);
      bgSprite[0].setLayer(feature.getBackgroundLayer1());
      bgSprite[0].setAnimation(feature.getBackground1());
    }
    
    if (feature.getBackground2() != null) {
      bgSprite[1] = GameScreen.getInstance().allocateSprite(this);
      bgSprite[1].setLayer(feature.getBackgroundLayer2());
      bgSprite[1].setAnimation(feature.getBackground2());
    }
    
    init();
  }
  
  /**
   * Initialise the bullet
   */
  private void init() {
    if (feature.getTrailEmitter() != null) {
      emitter = feature.getTrailEmitter().spawn(GameScreen.getInstance());
      emitter.setLocation(getMapX(), getMapY());
      emitter.setOffset(GameScreen.getEffectOffset());
      calcAngle();
    }
  }
  
  protected void doRemove() {
    if (emitter != null) {
      emitter.remove();
      emitter = null;
    }
    if (bgSprite[0] != null) {
      bgSprite[0].deallocate();
      bgSprite[0] = null;
    }
    if (bgSprite[1] != null) {
      bgSprite[1].deallocate();
      bgSprite[1] = null;
    }
  }

  protected void doRespawn() {
    init();
  }
  
  protected void doRevive() {
    init();
  }
  
  protected void doTick() {
    if (exploding) {
      tick++;
      if (tick > feature.getExplosionDuration()) {
        remove();
        return;
      }
    } else if (speed > 0) {
      // Example: at speed 2.5 the first tick takes 2 steps and leaves 0.5 over. On the next tick
      // the leftover reaches 1.0, so 3 steps are taken, which averages to 2.5 per tick.
      int ms = (int) speed;
      float rem = speed - ms;
      leftoverMovement += rem;
      if (leftoverMovement >= 1) {
        leftoverMovement -= 1;
        ms++;
      }
      int range = bouncy || slurpy ? RANGE * 2 : RANGE;
      // isActive stops stepping as soon as hitWall or ricochet has removed the bullet.
      for (int i = 0; i < ms && isActive(); i++) {
        tick++;
        move();
        if (tick > range) {
          ricochet();
          return;
        }
      }
      speed -= feature.getDeceleration();
      // Once the speed falls below 0.1 the bullet stops, and tick restarts at 0 so the stationary
      // branch times the explosion delay from zero.
      if (speed < 0.1f) {
        speed = 0;
        tick = 0;
      }
      if (flames && tick > 0) {
        // Flames grow from a quarter to full scale as tick approaches range. Background sprites
        // are drawn at double that scale.
        int scale = (int) LinearInterpolator.instance.interpolate(FPMath.QUARTER, FPMath.ONE, (float) tick / range);
        setScale(scale, scale);
        if (bgSprite != null) {
          if (bgSprite[0] != null) {
            bgSprite[0].setScale(scale * 2, scale * 2);
          }
          if (bgSprite[1] != null) {
            bgSprite[1].setScale(scale * 2, scale * 2);
          }
        }
      }
    } else {
      tick++;
      if (tick > feature.getExplosionDelay()) {
        ricochet();
      }
    }
  }

  /**
   * Move one step. If we hit a wall, we bounce, slurp or ricochet
   */
  private void move() {
    // Inside a wall a slurpy shot advances at a quarter of its normal step.
    int newX = (int) (xx + (inWall ? dx / 4 : dx));
    int newY = (int) (yy + (inWall ? dy / 4 : dy));
    int mx = newX / 32;
    int my = newY / 32;
    
    GameMap map = Paradroid.getGameState().getMap();
    
    // The step is blocked if the tile on any of the three layers is missing or refuses this
    // bullet.
    for (int z = 0; z < 3; z++) {
      Tile t = map.getTile(mx, my, z);
      if (t == null || !t.canStepOn(this, 0)) {
        hitWall(mx, my);
        return;
      }
    }
    
    if (inWall) {
      inWall = false;
      SFX.slurpOut(Paradroid.calcGain(getMapX(), getMapY()));
    }
    setLocation(newX, newY);
    xx += dx;
    yy += dy;
  }

  protected void doUpdate() {
    if (emitter != null) {
      emitter.setLocation(getMapX(), getMapY());
    }
    
    if (bgSprite[0] != null) {
      bgSprite[0].setLocation(getScreenX(), getScreenY(), 0);
    }
    
    if (bgSprite[1] != null) {
      bgSprite[1].setLocation(getScreenX(), getScreenY(), 0);
    }
  }
  
  /**
   * We hit a wall. Flames stop; otherwise we bounce off the wall,
   * slurp into it, or ricochet
   */
  private void hitWall(int newmx, int newmy) {
    if (flames) {
      // The rest of this doTick then clamps the speed to 0 and resets tick, so a flame that hits a
      // wall waits out its explosion delay where it is.
      speed = 0;
      return;
    }
    
    if (bouncy) {
      bounceCap++;
      if (bounceCap > MAX_WALL_BOUNCE) {
        ricochet();
        return;
      }
      // The heading from the current tile to the blocked one decides which velocity component is
      // flipped.
      int oldmx = getMapX() / 32;
      int oldmy = getMapY() / 32;
      int ddx = newmx - oldmx;
      int ddy = newmy - oldmy;
      int heading = Heading.calcHeading(ddx, ddy, -1);
      if (heading == -1) {
        ricochet();
      } else {
        switch (heading) {
        case 0:
        case 4:
          dx = -dx;
          SFX.boing(Paradroid.calcGain(getMapX(), getMapY()));
          break;
        case 2:
        case 6:
          dy = -dy;
          SFX.boing(Paradroid.calcGain(getMapX(), getMapY()));
          break;
        default:
          // For any other heading, the first wall hit flips dy with a sound. Later hits flip dx
          // silently.
          if (bounce) {
            dx = -dx;
          } else {
            dy = -dy;
            bounce = true;
            SFX.boing(Paradroid.calcGain(getMapX(), getMapY()));
          }
        }
        calcAngle();
        setAngle(angle);
        // The bullet retries the step at once with the new direction. bounceCap limits how often
        // this can recurse.
        move();
      }
    } else if (slurpy) {
      if (inWall) {
        xx += dx / 4;
        yy += dy / 4;
        setLocation((int) xx, (int) yy);
        inWallTick++;
        if (inWallTick == 4) {
          inWallTick = 0;
        } else {
          // Three of every four in-wall steps are refunded. Four quarter-steps therefore cost one
          // unit of range, the same as one normal step.
          tick--;
        }
      } else {
        SFX.slurpIn(Paradroid.calcGain(getMapX(), getMapY()));
        inWall = true;
        // The first contact pushes a full step into the wall.
        xx += dx;
        yy += dy;
        setLocation((int) xx, (int) yy);
      }
    } else {
      ricochet();
    }
  }
  
  /**
   * Ricochet: start exploding if the feature explodes, otherwise remove the bullet
   */
  protected void ricochet() {
    if (!isActive()) {
      return;
    }
    
    spawnRicochetEmitter();

    // An exploding shot hides its sprite and keeps living as a blast; doTick removes it after the
    // explosion duration. A repeat call while already exploding only spawns the effect again.
    if (feature.isExploding()) {
      if (!exploding) {
        exploding = true;
        tick = 0;
        blastEffect = feature.createBlastEffect(getMapX(), getMapY());
        setVisible(false);
      }
    } else {
      remove();
    }
  }

  /**
   * Spawn the ricochet emitter, if any, and play the ricochet sound
   */
  private void spawnRicochetEmitter() {
    EmitterFeature ef = feature.getRicochetEmitter();
    if (ef != null) {
      Emitter e = ef.spawn(GameScreen.getInstance());
      e.setLocation(getMapX(), getMapY());
      e.setOffset(GameScreen.getEffectOffset());
      // The ricochet sound plays only when the feature has a ricochet emitter and the shot is not
      // a flame.
      if (!flames) {
        Game.allocateSound(Res.getRicochet(), Paradroid.calcGain(getMapX(), getMapY()), 1);
      }
    }
  }

  public void disruptorDamage(int amount) {
    remove();
  }

  public void bounce(Entity target) {
    // Bouncing off the same target again removes the bullet
    if (lastBounce == target) {
      // A second contact with the same target while this counter is at most 8 removes the bullet
      // instead of reflecting it again.
      lastBounceTick++;
      if (lastBounceTick <= 8) {
        remove();
        return;
      }
    } else {
      lastBounceTick = 0;
      lastBounce = target;
    }
    spawnRicochetEmitter();
    if (flames) {
      return;
    }
    double ddx = target.getMapX() - getMapX();
    double ddy = target.getMapY() - getMapY();
    double angleOfCollision = Math.atan2(ddy, ddx);
    double diff = Math.atan2(dy, dx) - angleOfCollision;
    // The direction is mirrored about the line joining the two centres. Example: a shot moving
    // along +x that meets a target straight ahead gets diff 0 and reflection PI, so dx becomes -1
    // and dy becomes 0.
    double reflection = angleOfCollision + Math.PI - diff;
    dx = (float) Math.cos(reflection);
    dy = (float) Math.sin(reflection);
    calcAngle();
    setAngle(angle);
    // A reflected shot can hurt the player even if the player fired it.
    dangerousToPlayer = true;
    move();
  }

  public final boolean isSolid() {
    return false;
  }
  
  public final boolean canBeTargeted() {
    return false;
  }

  public float getRadius() {
    // While exploding, the blast radius sets the collision reach, so the blast can hit entities
    // around it.
    return blastEffect != null ? blastEffect.getRadius() : 1;
  }

  public int getWidth() {
    return 1;
  }
  
  public int getHeight() {
    return 1;
  }

  public int getDamage() {
    // Flames deal no damage through this value; targets such as Crate apply burn damage instead.
    return flames ? 0 : feature.getDamage() + extraDamage;
  }

  public int getArmourPiercing() {
    return feature.getArmourPiercing();
  }

  public boolean canStepOnObstacle(Obstacle obstacle, int heading) {
    // Of the obstacles, bullets pass only those marked bullet-through.
    if (obstacle.isBulletThrough()) {
      return true;
    }
    return false;
  }
  
  public boolean canStepOnSpace(SpaceTile space) {
    return true;
  }

  /**
   * @return the source
   */
  public IEntity getSource() {
    return source;
  }

  public boolean isExploding() {
    return exploding;
  }
  
  public int getHeading() {
    return -1;
  }

  public String toString() {
    return new StringBuffer("Bullet[").append(feature).append(" from ").append(source).append("]").toString();
  }
  
  /**
   * @return Returns the flames.
   */
  public boolean isFlames() {
    return flames;
  }
  
  /**
   * @return Returns the extraDamage.
   */
  public int getExtraDamage() {
    return extraDamage;
  }
}
