/*
 * Models a destructible crate sitting on one tile, tracking damage as accumulated wounds across
 * three phases: normal, damaged and exploding. Damage from bullets, lasers, burns and other
 * explosions feeds damage(), which moves to a new phase through initPhase once hit-point
 * thresholds are reached. initPhase swaps the animation, emitter, decals, colours and sound for
 * that phase. In the exploding phase the crate waits for animation event 1, or goes straight to
 * destroy() if there is no exploding animation. destroy() removes the crate and deals its
 * explosion damage to every nearby solid entity, which can chain to other crates.
 */
package droid.entities;

import com.shavenpuppy.jglib.interpolators.SineInterpolator;
import com.shavenpuppy.jglib.sound.SoundEffect;
import com.shavenpuppy.jglib.sprites.Animation;

import droid.Colored;
import droid.CrateFeature;
import droid.DecalFeature;
import droid.DroidGameState;
import droid.Entity;
import droid.Explosion;
import droid.GameScreen;
import droid.Paradroid;
import droid.Res;

import java.util.ArrayList;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.BlastEffect;
import net.puppygames.applet.effects.Emitter;
import net.puppygames.applet.effects.EmitterFeature;

import org.lwjgl.util.Point;

/**
 * A crate
 */
public class Crate extends PixelBasedEntity implements Explosion, Colored, IFlammable {

  private static final long serialVersionUID = 1L;

  /** The phases of the crate */
  private int phase;
  private static final int PHASE_NORMAL = 0;
  private static final int PHASE_DAMAGED = 1;
  private static final int PHASE_EXPLODE = 2;

  /**
   * This Point is not read anywhere in the class.
   */
  private final Point move = new Point();

  /** Amount of damage the crate has */
  private int wounds;
  
  /** Emitter, if we are damaged */
  private transient Emitter damageEmitter;

  /** The crate feature */
  private final CrateFeature feature;
  
  /** Exploding bullets */
  private ArrayList explodingBullets;
  
  /** Decals */
  private DecalThing[] decal;
  
  /** Sound */
  private transient SoundEffect soundEffect;
  
  /**
   * Creates a crate at the given tile
   */
  public Crate(CrateFeature feature, int tileX, int tileY) {
    this.feature = feature;
    // Tile coordinates become pixel coordinates at 32 pixels per tile.
    setLocation(tileX * 32, tileY * 32);
  }

  public boolean canCollide() {
    return true;
  }

  public float getRadius() {
    return 15;
  }
  
  public void onCollision(Entity entity) {
    entity.onCollisionWithCrate(this);
  }

  public void onCollisionWithBullet(Bullet bullet) {
    if (bullet.isExploding()) {
      // An exploding bullet can stay in contact over many ticks. Each one is recorded so that it
      // damages the crate only once.
      if (explodingBullets != null && explodingBullets.contains(bullet)) {
        return;
      }
      if (explodingBullets == null) {
        explodingBullets = new ArrayList(8);
      }
      explodingBullets.add(bullet);
    }
    damage(bullet.getDamage());
    bullet.onHit();
    if (bullet.isFlames()) {
      // A flame's getDamage is 0, so flames do their harm here at 10 wounds per contact.
      burn(10, 0);
    }
  }

  public void onCollisionWithPlayer(Player player) {
    destroy();
  }

  public void onCollisionWithGidrah(Gidrah gidrah) {
    if (gidrah.isBoss()) {
      destroy();
    }
  }
  
  /**
   * Switch to a new phase, updating animation, emitter, decals, colours and sound
   */
  private void initPhase(int newPhase, Animation newAnim, EmitterFeature newEmitter, Point emitterOffset, ArrayList newDecals, String newColored) {
    // Re-entering the current phase does nothing. Because of this, reaching hit points in the
    // damaged phase with dontExplode set changes nothing.
    if (phase == newPhase) {
      return;
    }
    phase = newPhase;
    // Without an exploding animation there is nothing to wait for, so the crate blows up at once.
    if (phase == PHASE_EXPLODE && newAnim == null) {
      destroy();
      return;
    }
    if (newAnim != null && getAnimation() != newAnim) {
      setAnimation(newAnim);
    }
    if (damageEmitter != null) {
      damageEmitter.remove();
      damageEmitter = null;
    }
    if (newEmitter != null) {
      damageEmitter = newEmitter.spawn(GameScreen.getInstance());
      int xo, yo;
      if (emitterOffset == null) {
        xo = getCentreX();
        yo = getCentreY();
      } else {
        xo = getCentreX() + emitterOffset.getX();
        yo = getCentreY() + emitterOffset.getY();
      }
      // The emitter sits at the crate's tile origin plus its centre, shifted by the optional
      // offset.
      damageEmitter.setLocation((getTileX() * 32) + xo, (getTileY() * 32) + yo);
      damageEmitter.setOffset(GameScreen.getEffectOffset());
    }
    
    if (phase == PHASE_DAMAGED) {
      // Entering the damaged phase also fires a one-off explosion effect.
      Emitter e = Res.getCrateDamagedExplosionEmitter().spawn(GameScreen.getInstance());
      e.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
      e.setOffset(GameScreen.getEffectOffset());
      e.setGain(Paradroid.calcGain(getMapX(), getMapY()));
    }

    if (newDecals != null) {
      initDecals(newDecals);
    }
    
    if (newColored != null) {
      GameScreen.getInstance().updateColors(this, newColored);
    }
    
    // Any phase change stops the normal-phase sound; only processSound in the normal phase starts
    // it again.
    if (soundEffect != null) {
      soundEffect.deactivate();
      soundEffect = null;
    }
  }
  
  private void damage(int amount) {
    switch (phase) {
    case PHASE_NORMAL:
      wounds += amount;
      // Reaching hit points goes straight to the explode phase, skipping damaged. Crates marked
      // dontExplode stop at the damaged phase.
      if (wounds >= feature.getHitPoints()) {
        if (feature.getDontExplode()) {
          initPhase(PHASE_DAMAGED, feature.getDamagedAnimation(), feature.getDamagedEmitter(), feature.getDamagedEmitterOffset(), feature.getDamagedDecals(), feature.getDamagedColored());
        } else {
          initPhase(PHASE_EXPLODE, feature.getExplodingAnimation(), feature.getExplodingEmitter(), feature.getExplodingEmitterOffset(), feature.getExplodingDecals(), feature.getExplodingColored());
        }
      } else if (wounds >= feature.getDamagedThreshold()) {
        initPhase(PHASE_DAMAGED, feature.getDamagedAnimation(), feature.getDamagedEmitter(), feature.getDamagedEmitterOffset(), feature.getDamagedDecals(), feature.getDamagedColored());
      }
      break;
    case PHASE_DAMAGED:
      wounds += amount;
      if (wounds >= feature.getHitPoints()) {
        if (feature.getDontExplode()) {
          initPhase(PHASE_DAMAGED, feature.getDamagedAnimation(), feature.getDamagedEmitter(), feature.getDamagedEmitterOffset(), feature.getDamagedDecals(), feature.getDamagedColored());
        } else {
          initPhase(PHASE_EXPLODE, feature.getExplodingAnimation(), feature.getExplodingEmitter(), feature.getExplodingEmitterOffset(), feature.getExplodingDecals(), feature.getExplodingColored());
        }
      }
      break;
    case PHASE_EXPLODE:
      // Do nothing
      break;
    default:
      assert false;
    }
  }
  
  /**
   * Blows up the crate
   */
  private void destroy() {
    // The crate releases its tiles before it is removed.
    stepOffTiles(getTileX(), getTileY());
    Emitter e = Res.getCrateExplosionEmitter().spawn(GameScreen.getInstance());
    e.setLocation(getMapX() + getCentreX(), getMapY() + getCentreY());
    e.setOffset(GameScreen.getEffectOffset());
    e.setGain(Paradroid.calcGain(getMapX(), getMapY()));
    remove();
    
    // The expanding blast is visual only; the damage is dealt by the loop below over the same
    // damageRadius.
    BlastEffect blast = new BlastEffect(getMapX() + getCentreX(), getMapY() + getCentreY(), 24, 24, feature.getDamageRadius(), 24, Res.getBlastTexture());
    blast.setFadeWhenExpanding(true);
    blast.spawn(GameScreen.getInstance());
    blast.setOffset(GameScreen.getEffectOffset());
        

    GameScreen.shake(20);
    
    DroidGameState gameState = Paradroid.getGameState();
    ArrayList entities = gameState.getEntities();
    for (int i = 0; i < entities.size(); i++) {
      Entity entity = (Entity) entities.get(i);
      // Only active, solid, collidable entities are hit. Each one takes getDamage() from this
      // crate through explosionDamage.
      if (entity != this && entity.canCollide() && entity.isSolid() && entity.isActive()) {
        double dist = entity.getDistanceTo(this);
        if (dist <= feature.getDamageRadius()) {
          entity.explosionDamage(this);
        }
      }
    }

    // Surprise crates have a 20% chance to trigger a surprise, but never during boss time or
    // shutdown.
    if (!gameState.isBossTime()&& !gameState.isShutdown() && feature.isSurprise() && Math.random() < 0.2) {
      gameState.surprise(getTileX(), getTileY());
    }
  }
  
  protected void doTick() {
    if (feature.getColored() != null) {
      GameScreen.getInstance().updateColors(this, feature.getColored());
    }
    if (decal != null) {
      for (int i = 0; i < decal.length; i++) {
        decal[i].tick();
      }
    }
    switch (phase) {
    case PHASE_NORMAL:
      processSound();
      break;
    case PHASE_DAMAGED:
      break;
    case PHASE_EXPLODE:
      // Animation event 1 in the exploding animation marks the moment of the actual blast.
      if (getEvent() == 1) {
        destroy();
      }
      break;
    default:
      assert false;
    }
  }
  
  /**
   * Play or update the crate's sound according to the player's distance
   */
  private void processSound() {
    if (feature.getSound() != null && feature.getSoundRange() > 0) {
      float dist = getDistanceTo(Paradroid.getGameState().getPlayer());
      if (dist <= feature.getSoundRange()) {
        // Gain falls from 1 at the crate to 0.01 at the edge of the sound range, following a sine
        // curve.
        float gain = SineInterpolator.instance.interpolate(1, 0.01f, dist / feature.getSoundRange());
        // A sound still owned by this crate is adjusted in place; otherwise a new one is
        // allocated. The ownership check covers a sound that has been taken over for another use.
        if (soundEffect != null && soundEffect.isOwnedBy(this)) {
          soundEffect.setGain(Paradroid.getSFXVolume() * gain * feature.getSound().getGain(), this);
          soundEffect.setPriority((int) (feature.getSound().getPriority() * gain * feature.getSound().getGain()));
        } else {
          soundEffect = Game.allocateSound(feature.getSound(), gain, 1, this);
        }
      } else {
        if (soundEffect != null) {
          soundEffect.deactivate();
          soundEffect = null;
        }
      }
    }
  }

  protected void doUpdate() {
    if (decal != null) {
      for (int i = 0; i < decal.length; i++) {
        decal[i].update();
      }
    }
  }

  protected void doSpawn() {
    setLayer(3);    
    setAnimation(feature.getAnimation());
    initDecals(feature.getDecals());
  }
  
  /**
   * Initialise the decals
   */
  private void initDecals(ArrayList decs) {
    removeDecals();
    if (decs != null) {
      decal = new DecalThing[decs.size()];
      for (int i = 0; i < decs.size(); i++) {
        DecalFeature df = (DecalFeature) decs.get(i);
        decal[i] = new DecalThing(this, df, 0);
      }
    }
    // update() places the new decals straight away instead of waiting for the next update pass.
    update();
  }
  
  private void init() {
    if (phase == PHASE_EXPLODE) {
      // Setting phase to -1 gets past initPhase's same-phase check, so the visuals of the saved
      // phase are rebuilt after respawn or revive.
      phase = -1;
      initPhase(PHASE_EXPLODE, feature.getExplodingAnimation(), feature.getExplodingEmitter(), feature.getExplodingEmitterOffset(), feature.getExplodingDecals(), feature.getExplodingColored());
    } else if (phase == PHASE_DAMAGED) {
      phase = -1;
      initPhase(PHASE_DAMAGED, feature.getDamagedAnimation(), feature.getDamagedEmitter(), feature.getDamagedEmitterOffset(), feature.getDamagedDecals(), feature.getDamagedColored());
    } else {
      processSound();
    }
  }

  protected void doRespawn() {
    // doSpawn restores the base animation and decals, and init then lays the current phase's
    // visuals on top.
    doSpawn();
    init();
  }

  protected void doRevive() {
    doSpawn();
    init();
  }
  
  protected void doRemove() {
    if (damageEmitter != null) {
      damageEmitter.remove();
      damageEmitter = null;
    }
    
    removeDecals();
    
    if (soundEffect != null) {
      soundEffect.deactivate();
      soundEffect = null;
    }
  }
  
  /**
   * Remove all decals
   */
  private void removeDecals() {
    if (decal != null) {
      for (int i = 0; i < decal.length; i++) {
        decal[i].remove();
      }
      decal = null;
    }
  }
  
  public boolean isSolid() {
    return true;
  }
  
  public boolean canBeTargeted() {
    return true;
  }

  public void explosionDamage(Explosion source) {
    // The damage comes from the source's getDamage, for example a Bullet's damage or another
    // crate's explosion damage.
    damage(source.getDamage());
  }

  public void laserDamage(int amount) {
    damage(amount);
  }
  
  public int getDamage() {
    // This is the damage this crate deals to others when it explodes.
    return feature.getExplosionDamage();
  }

  public int getMoveSpeed() {
    return 0;
  }

  public Animation getMoveAnimation() {
    return null;
  }

  public Animation getStillAnimation() {
    return null;
  }

  public int getHeading() {
    return -1;
  }

  public String toString() {
    return new StringBuffer("Crate[").append(getTileX()).append(", ").append(getTileY()).append(" : ").append(phase).append("]").toString();
  }
  
  public void burn(int amount, int extraDamage) {
    // The extraDamage argument is ignored; only amount counts toward wounds.
    damage(amount);
  }
}
