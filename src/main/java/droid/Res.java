/*
 * Holds the game's shared resources (sprite images, animations, emitters, sounds, streams,
 * textures, tiles, dialogs, crosshairs and weapons) and exposes them through static getters that
 * read from one registered instance. doRegister stores that instance and doDeregister clears it,
 * so every getter works only between those two calls. Most entries pair a string field naming a
 * resource with a transient field holding the matching object. doCreate also fills the numbered
 * image, sound and stream arrays, building their names with fmt. The percentage-based and
 * index-based getters then pick one element from those arrays.
 */
package droid;

import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.openal.ALBuffer;
import com.shavenpuppy.jglib.openal.ALStream;
import com.shavenpuppy.jglib.opengl.GLTexture;
import com.shavenpuppy.jglib.sprites.Animation;
import com.shavenpuppy.jglib.sprites.SpriteImage;
import com.shavenpuppy.jglib.util.Util;

import droid.weapons.WeaponFeature;

import net.puppygames.applet.effects.EmitterFeature;
import net.puppygames.applet.screens.DialogScreen;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Game resources
 */
public class Res extends net.puppygames.applet.Res {

	// Serialization UID
	private static final long serialVersionUID = 1L;

	/** The singleton */
	private static Res instance;
	
	/**
	 * These could probably go somewhere better
	 */
	public static final ReadableColor YELLOWGREEN = new Color(185, 255, 0);
	/**
	 * These shared colour constants take red, green and blue components from 0 to 255, and are
	 * typed as ReadableColor so callers get the read-only view.
	 */
	public static final ReadableColor CYAN = new Color(0, 240, 255);
	public static final ReadableColor CYANDARK = new Color(0, 103, 109);

	/**
	 * @see net.puppygames.applet.Res#doRegister()
	 */
	protected void doRegister() {
		// The base registration runs before the singleton is published, so instance is set only
		// after super.doRegister has returned without throwing.
		super.doRegister();
		instance = this;
	}

	/**
	 * @see net.puppygames.applet.Res#doDeregister()
	 */
	protected void doDeregister() {
		// Because instance is cleared first, every static getter throws NullPointerException from
		// here on, even while the base deregistration is still running.
		instance = null;
		super.doDeregister();
	}

	/**
	 * @see net.puppygames.applet.Res#doCreate()
	 */
	protected void doCreate() throws Exception {
		// The base creation runs first. The arrays below are then filled by looking up names in
		// Resources, and each lookup is cast to the expected type, so a resource of the wrong type
		// fails here with ClassCastException.
		super.doCreate();

		// Eleven progress frames, named from spriteimage.xfer.progress.2.01 to .11. fmt pads i+1
		// to two digits, so i=0 gives "01".
		progressImage = new SpriteImage[11];
		for (int i = 0; i < 11; i ++) {
			progressImage[i] = (SpriteImage)Resources.get("spriteimage.xfer.progress.2."+fmt(i+1));
		}
		
		// Nine good-number images, suffixes 01 to 09. getValidSecurityImage reads them with a
		// 1-based number, so number 1 maps back to slot 0.
		validSecurityImage = new SpriteImage[9];
		for (int i = 0; i < 9; i ++) {
			validSecurityImage[i] = (SpriteImage)Resources.get("spriteimage.xfer.num.good."+fmt(i+1));
		}

		// These bad-number images mirror the good ones: nine images, suffixes 01 to 09, read
		// 1-based through getInvalidSecurityImage.
		invalidSecurityImage = new SpriteImage[9];
		for (int i = 0; i < 9; i ++) {
			invalidSecurityImage[i] = (SpriteImage)Resources.get("spriteimage.xfer.num.bad."+fmt(i+1));
		}
		
		// Ten reload frames, suffixes 01 to 10. getHudReloadImage chooses among them by
		// percentage.
		hudReloadImage = new SpriteImage[10];
		for (int i = 0; i < 10; i ++) {
			hudReloadImage[i] = (SpriteImage)Resources.get("spriteimage.hud.reload."+fmt(i+1));			
		}
		
		// Ten battery frames, suffixes 01 to 10. getHudBatteryImage chooses among them by
		// percentage in the same way.
		hudBatteryImage = new SpriteImage[10];
		for (int i = 0; i < 10; i ++) {
			hudBatteryImage[i] = (SpriteImage)Resources.get("spriteimage.hud.battery."+fmt(i+1));			
		}
		
		// Ricochet names are not padded: i runs from 0 to 10, giving ric0.buffer through
		// ric10.buffer, eleven buffers for getRicochet to pick from.
		ricochetResource = new ALBuffer[11];
		for (int i = 0; i < 11; i ++) {
			ricochetResource[i] = (ALBuffer)Resources.get("ric"+i+".buffer");			
		}
		
		// Ambient names use fmt(i) starting at 0, not i+1, so they run from level00.stream to
		// level12.stream. getAmbient wraps any level number onto these 13 slots.
		ambientResource = new ALStream[13];
		for (int i = 0; i < 13; i ++) {
			ambientResource[i] = (ALStream)Resources.get("level"+fmt(i)+".stream");
		}

	}
	
	/**
	 * Zero-pads a number below 10 to two characters so that it matches the numbered resource names
	 * built in doCreate. For example, fmt(7) gives "07" and fmt(11) gives "11".
	 */
	private String fmt(int i) {
		if (i < 10) {
			return "0"+String.valueOf(i);
		} else {
			return String.valueOf(i);
		}
	}
	
	/**
	 * Calls create on the registered singleton. doRegister must already have run; otherwise
	 * instance is null and this throws NullPointerException.
	 */
	public static void instantiate() throws Exception {
		instance.create();
	}
	
	/**
	 * Mouse pointer
	 */
	private String mousePointer = "spriteimage.mousepointer";
	/**
	 * Being transient, this field is skipped by serialization, which keeps only the name string
	 * mousePointer. The getter returns whatever the field holds, which is null until it is
	 * assigned.
	 */
	private transient SpriteImage mousePointerResource;
	public static SpriteImage getMousePointer() {
		return instance.mousePointerResource;
	}

	/**
	 * Selection rectangle
	 */
	private String selectionRectangle = "selectionrectangle.animation";
	/**
	 * Like every static getter here, this dereferences the singleton, so it is valid only while an
	 * instance is registered.
	 */
	private transient Animation selectionRectangleResource;
	public static Animation getSelectionRectangle() {
		return instance.selectionRectangleResource;
	}

	/**
	 * Aperture rectangle
	 */
	private String apertureRectangle = "aperturerectangle.animation";
	/**
	 * The aperture rectangle follows the same pattern: a name string paired with a transient
	 * Animation returned as is.
	 */
	private transient Animation apertureRectangleResource;
	public static Animation getApertureRectangle() {
		return instance.apertureRectangleResource;
	}

	/**
	 * Tile next rectangle
	 */
	private String tileHasNextFlagAppearance = "tileHasNextFlagAppearance.animation";
	/**
	 * The name string's capitalisation differs from the other animation names; the lookup name is
	 * exactly this string.
	 */
	private transient Animation tileHasNextFlagAppearanceResource;
	public static Animation getTileHasNextFlagAppearance() {
		return instance.tileHasNextFlagAppearanceResource;
	}

	/**
	 * Shift key down rectangle
	 */
	private String shiftDownRectangle = "shift-down-rectangle.animation";
	/**
	 * The shift, ctrl and alt rectangles each keep their own name and animation, so each modifier
	 * key has a separate appearance.
	 */
	private transient Animation shiftDownRectangleResource;
	public static Animation getShiftDownRectangle() {
		return instance.shiftDownRectangleResource;
	}

	/**
	 * Ctrl key down rectangle
	 */
	private String ctrlDownRectangle = "ctrl-down-rectangle.animation";
	private transient Animation ctrlDownRectangleResource;
	public static Animation getCtrlDownRectangle() {
		return instance.ctrlDownRectangleResource;
	}

	/**
	 * Alt key down rectangle
	 */
	private String altDownRectangle = "alt-down-rectangle.animation";
	private transient Animation altDownRectangleResource;
	public static Animation getAltDownRectangle() {
		return instance.altDownRectangleResource;
	}

	/**
	 * Erase rectangle
	 */
	private String eraseRectangle = "erase-rectangle.animation";
	/**
	 * The erase rectangle animation is returned as held; no copy is made here.
	 */
	private transient Animation eraseRectangleResource;
	public static Animation getEraseRectangle() {
		return instance.eraseRectangleResource;
	}

	/**
	 * Undefined next indicator
	 */
	private String emptyIndicator = "emptyindicator.animation";
	/**
	 * The empty indicator is returned as held, like the other animation entries.
	 */
	private transient Animation emptyIndicatorResource;
	public static Animation getEmptyIndicator() {
		return instance.emptyIndicatorResource;
	}

	/**
	 * Actionable tile indicator
	 */
	private String actionIndicator = "actionindicator.animation";
	private transient Animation actionIndicatorResource;
	public static Animation getActionIndicator() {
		return instance.actionIndicatorResource;
	}

	/**
	 * For Droid
	 */
	private String powerupEmitter = "powerup.emitter";
	/**
	 * Emitter entries hold EmitterFeature objects; callers receive the shared feature object
	 * itself.
	 */
	private transient EmitterFeature powerupEmitterResource;
	public static EmitterFeature getPowerupEmitter() {
		return instance.powerupEmitterResource;
	}

	/**
	 * For Droid
	 */
	private String painEmitter = "pain.emitter";
	private transient EmitterFeature painEmitterResource;
	public static EmitterFeature getPainEmitter() {
		return instance.painEmitterResource;
	}

	/**
	 * For Droid
	 */
	private String gidrahPainEmitter = "gidrah-pain.emitter";
	/**
	 * This emitter is kept separate from painEmitter and has its own resource name.
	 */
	private transient EmitterFeature gidrahPainEmitterResource;
	public static EmitterFeature getGidrahPainEmitter() {
		return instance.gidrahPainEmitterResource;
	}

	/**
	 * For Droid
	 */
	private String damagedEmitter = "damaged.droid.emitter";
	private transient EmitterFeature damagedEmitterResource;
	public static EmitterFeature getDamagedEmitter() {
		return instance.damagedEmitterResource;
	}

	/**
	 * For Droid
	 */
	private String psychoticEmitter = "psychotic.emitter";
	private transient EmitterFeature psychoticEmitterResource;
	public static EmitterFeature getPsychoticEmitter() {
		return instance.psychoticEmitterResource;
	}

	/**
	 * For Droid
	 */
	private String invulnerableEmitter = "invulnerable.emitter";
	private transient EmitterFeature invulnerableEmitterResource;
	public static EmitterFeature getInvulnerableEmitter() {
		return instance.invulnerableEmitterResource;
	}

	/**
	 * For Droid
	 */
	private String emergencyShieldEmitter = "emergency-shield.emitter";
	/**
	 * The emergency shield has both this emitter and a separate animation and two sounds, each
	 * looked up independently.
	 */
	private transient EmitterFeature emergencyShieldEmitterResource;
	public static EmitterFeature getEmergencyShieldEmitter() {
		return instance.emergencyShieldEmitterResource;
	}

	/**
	 * For Droid
	 */
	private String deathEmitter = "death.emitter";
	private transient EmitterFeature deathEmitterResource;
	public static EmitterFeature getDeathEmitter() {
		return instance.deathEmitterResource;
	}

	/**
	 * For Droid
	 */
	private String shieldAnimation = "shield.animation";
	/**
	 * The shield animation is returned as held, like the other animation entries.
	 */
	private transient Animation shieldAnimationResource;
	public static Animation getShieldAnimation() {
		return instance.shieldAnimationResource;
	}
	
	/**
	 * Emergency shield
	 */
	private String emergencyShieldAnimation = "emergency-shield.animation";
	private transient Animation emergencyShieldAnimationResource;
	public static Animation getEmergencyShieldAnimation() {
		return instance.emergencyShieldAnimationResource;
	}

	/**
	 * For Droid
	 */
	private String shieldSound = "shield.buffer";
	/**
	 * The shield sound is returned as held, like the other ALBuffer entries.
	 */
	private transient ALBuffer shieldSoundResource;
	public static ALBuffer getShieldSound() {
		return instance.shieldSoundResource;
	}

	/**
	 * @return Returns the emergencyShieldSoundResource.
	 */
	public static ALBuffer getEmergencyShieldSound() {
		// Reads a field declared further down next to its name emergencyShieldSound. Java resolves
		// fields regardless of declaration order.
		return instance.emergencyShieldSoundResource;
	}

	/**
	 * @return Returns the emergencyShield2SoundResource.
	 */
	public static ALBuffer getEmergencyShield2Sound() {
		// Returns the second emergency-shield sound, named emergencyshield2.buffer below.
		return instance.emergencyShield2SoundResource;
	}

	/**
	 * For MovingEntity
	 */
	private transient SpriteImage enemyBulletShadowResource;
	public static SpriteImage getEnemyBulletShadow() {
		return instance.enemyBulletShadowResource;
	}

	/**
	 * For levels
	 */
	private String crateDamagedExplosionEmitter = "explosion.medium.emitter";
	/**
	 * The damaged-crate and destroyed-crate emitters use the medium and large explosion names
	 * respectively.
	 */
	private transient EmitterFeature crateDamagedExplosionEmitterResource;
	public static EmitterFeature getCrateDamagedExplosionEmitter() {
		return instance.crateDamagedExplosionEmitterResource;
	}

	/**
	 * For levels
	 */
	private String crateExplosionEmitter = "explosion.large.emitter";
	private transient EmitterFeature crateExplosionEmitterResource;
	public static EmitterFeature getCrateExplosionEmitter() {
		return instance.crateExplosionEmitterResource;
	}

	/**
	 * For trippers
	 */
	private String blastTexture = "blast.texture";
	/**
	 * Texture entries return GLTexture objects shared by every caller.
	 */
	private transient GLTexture blastTextureResource;
	public static GLTexture getBlastTexture() {
		return instance.blastTextureResource;
	}

	/**
	 * For smartbombs
	 */
	private String smartbombTexture = "smartbomb.texture";
	private transient GLTexture smartbombTextureResource;
	public static GLTexture getSmartbombTexture() {
		return instance.smartbombTextureResource;
	}
	
	/**
	 * For disruptors
	 */
	private String disruptorTexture = "disruptor.texture";
	private transient GLTexture disruptorTextureResource;
	public static GLTexture getDisruptorTexture() {
		return instance.disruptorTextureResource;
	}

	/**
	 * Bezerk weapon
	 */
	private String bezerkWeapon = "bezerk.weapon";
	/**
	 * The suffix here is Feature rather than Resource. The getter returns the WeaponFeature named
	 * by bezerkWeapon.
	 */
	private transient WeaponFeature bezerkWeaponFeature;
	public static WeaponFeature getBezerkWeapon() {
		return instance.bezerkWeaponFeature;
	}

	/**
	 * Default gidrah
	 */
	private String defaultGidrah = "default.gidrah";
	private transient GidrahFeature defaultGidrahResource;
	public static GidrahFeature getDefaultGidrah() {
		return instance.defaultGidrahResource;
	}

	/**
	 * Default crosshair
	 */
	private String defaultCrosshair = "main.crosshair";
	/**
	 * There are two crosshairs, main and transfer, so callers can switch between the two held
	 * features.
	 */
	private transient CrosshairFeature defaultCrosshairFeature;
	public static CrosshairFeature getDefaultCrosshair() {
		return instance.defaultCrosshairFeature;
	}

	/**
	 * Transfer crosshair
	 */
	private String transferCrosshair = "transfer.crosshair";
	private transient CrosshairFeature transferCrosshairFeature;
	public static CrosshairFeature getTransferCrosshair() {
		return instance.transferCrosshairFeature;
	}

	/**
	 * TransferMode
	 */
	private String transferModeSound = "transferMode.buffer";
	/**
	 * The transfer sounds and emitters (mode, transferring, transferred, brain sparks) are
	 * separate entries, each looked up by its own name.
	 */
	private transient ALBuffer transferModeSoundResource;
	public static ALBuffer getTransferModeSound() {
		return instance.transferModeSoundResource;
	}

	/**
	 * Transferring
	 */
	private String transferringSound = "transferring.buffer";
	private transient ALBuffer transferringSoundResource;
	public static ALBuffer getTransferringSound() {
		return instance.transferringSoundResource;
	}
	
	/**
	 * Transferred
	 */
	private String transferredEmitter = "transferred.emitter";
	private transient EmitterFeature transferredEmitterResource;
	public static EmitterFeature getTransferredEmitter() {
		return instance.transferredEmitterResource;
	}

	/**
	 * Spins off you when you're transferred
	 */
	private String brainSparksEmitter = "brainsparks.emitter";
	private transient EmitterFeature brainSparksEmitterResource;
	public static EmitterFeature getBrainSparksEmitter() {
		return instance.brainSparksEmitterResource;
	}

	/**
	 * Rabbit
	 */
	private transient EmitterFeature collectRabbitEmitterResource;
	public static EmitterFeature getCollectRabbitEmitter() {
		return instance.collectRabbitEmitterResource;
	}

	/**
	 * Emergency shield sounds
	 */
	private String emergencyShieldSound = "emergencyshield.buffer";
	/**
	 * These two buffers back getEmergencyShieldSound and getEmergencyShield2Sound, which are
	 * declared earlier in the class.
	 */
	private transient ALBuffer emergencyShieldSoundResource;
	private String emergencyShield2Sound = "emergencyshield2.buffer";
	private transient ALBuffer emergencyShield2SoundResource;

	/**
	 * Turret explosion
	 */
	private String turretExplosionEmitter = "explosion.small.emitter";
	/**
	 * The turret explosion reuses the small explosion emitter name.
	 */
	private transient EmitterFeature turretExplosionEmitterResource;
	public static EmitterFeature getTurretExplosionEmitter() {
		return instance.turretExplosionEmitterResource;
	}
	
	/**
	 * Helpful instructions for new users
	 */
	private String noobInstructionsDialog = "noob-instructions.dialog";
	/**
	 * Dialog entries hold DialogScreen objects; the getter returns the same screen object on every
	 * call.
	 */
	private transient DialogScreen noobInstructionsDialogResource;
	public static DialogScreen getNoobInstructionsDialog() {
		return instance.noobInstructionsDialogResource;
	}

	/**
	 * Radar for HUD
	 */
	private String radar = "spriteimage.radar.01";
	/**
	 * The radar uses the single sprite image with suffix 01.
	 */
	private transient SpriteImage radarResource;
	public static SpriteImage getRadar() {
		return instance.radarResource;
	}

	/**
	 * End of level bonus whoop
	 */
	private String endLevelBonusSound = "endLevelBonus.buffer";
	private transient ALBuffer endLevelBonusSoundResource;
	public static ALBuffer getEndLevelBonusSound() {
		return instance.endLevelBonusSoundResource;
	}

	/**
	 * Rampage power-up
	 */
	private String hudRampageAnimation = "hud.rampage.animation";
	/**
	 * The HUD warning animations each pair a name with its own Animation field, and each is
	 * returned unchanged.
	 */
	private transient Animation hudRampageAnimationResource;
	public static Animation getHudRampageAnimation() {
		return instance.hudRampageAnimationResource;
	}

	/**
	 * Danger sign power-up
	 */
	private String hudDangerAnimation = "hud.dangerwarning.animation";
	private transient Animation hudDangerAnimationResource;
	public static Animation getHudDangerAnimation() {
		return instance.hudDangerAnimationResource;
	}

	/**
	 * Danger 2 sign power-up
	 */
	private String hudDanger2Animation = "hud.dangerwarning2.animation";
	private transient Animation hudDanger2AnimationResource;
	public static Animation getHudDanger2Animation() {
		return instance.hudDanger2AnimationResource;
	}

	/**
	 * Exit sign power-up
	 */
	private String hudExitAnimation = "hud.exit.animation";
	private transient Animation hudExitAnimationResource;
	public static Animation getHudExitAnimation() {
		return instance.hudExitAnimationResource;
	}

	/**
	 * Range sign power-up
	 */
	private String hudRangeAnimation = "hud.range.animation";
	private transient Animation hudRangeAnimationResource;
	public static Animation getHudRangeAnimation() {
		return instance.hudRangeAnimationResource;
	}

	/**
	 * Transfer sign power-up
	 */
	private String hudTransferAnimation = "hud.transfernow.animation";
	private transient Animation hudTransferAnimationResource;
	public static Animation getHudTransferAnimation() {
		return instance.hudTransferAnimationResource;
	}

	/**
	 * Reload sign power-up
	 */
	private String hudReloadAnimation = "hud.reload.animation";
	private transient Animation hudReloadAnimationResource;
	public static Animation getHudReloadAnimation() {
		return instance.hudReloadAnimationResource;
	}

	/**
	 * Transfer now sound
	 */
	private String transferNowSound = "transferNow.buffer";
	/**
	 * The transfer-now and exit-level-now sounds have their own buffers, separate from the
	 * matching HUD animations.
	 */
	private transient ALBuffer transferNowSoundResource;
	public static ALBuffer getTransferNowSound() {
		return instance.transferNowSoundResource;
	}

	/**
	 * Exit level now sound
	 */
	private String exitLevelNowSound = "exitLevelNow.buffer";
	private transient ALBuffer exitLevelNowSoundResource;
	public static ALBuffer getExitLevelNowSound() {
		return instance.exitLevelNowSoundResource;
	}

	/**
	 * Level join emitter
	 */
	private String beamoutEmitter = "beamout.emitter";
	private transient EmitterFeature beamoutEmitterResource;
	public static EmitterFeature getBeamoutEmitter() {
		return instance.beamoutEmitterResource;
	}

	/**
	 * Disruptor shield
	 */
	private String disruptorShieldAnimation = "disruptorshield.animation";
	/**
	 * The disruptor shield animation is distinct from the disruptor texture above.
	 */
	private transient Animation disruptorShieldAnimationResource;
	public static Animation getDisruptorShieldAnimation() {
		return instance.disruptorShieldAnimationResource;
	}

	/**
	 * Friendly indicator
	 */
	private String friendlyIndicator = "spriteimage.hud.friendly.01";
	private transient SpriteImage friendlyIndicatorResource;
	public static SpriteImage getFriendlyIndicator() {
		return instance.friendlyIndicatorResource;
	}
	
	/** Map shit */
	private String mapAvailable = "map.available.animation";
	/**
	 * The map state animations come as pairs: available and unavailable for the whole map, and for
	 * north and east separately, plus one for complete.
	 */
	private transient Animation mapAvailableResource;
	public static Animation getMapAvailable() {
		return instance.mapAvailableResource;
	}
	private String mapUnavailable = "map.unavailable.animation";
	private transient Animation mapUnavailableResource;
	public static Animation getMapUnavailable() {
		return instance.mapUnavailableResource;
	}
	private String mapComplete = "map.complete.animation";
	private transient Animation mapCompleteResource;
	public static Animation getMapComplete() {
		return instance.mapCompleteResource;
	}
	private String mapNorthUnavailable = "map.north.unavailable.animation";
	private transient Animation mapNorthUnavailableResource;
	public static Animation getMapNorthUnavailable() {
		return instance.mapNorthUnavailableResource;
	}
	private String mapNorthAvailable = "map.north.available.animation";
	private transient Animation mapNorthAvailableResource;
	public static Animation getMapNorthAvailable() {
		return instance.mapNorthAvailableResource;
	}
	private String mapEastUnavailable = "map.east.unavailable.animation";
	private transient Animation mapEastUnavailableResource;
	public static Animation getMapEastUnavailable() {
		return instance.mapEastUnavailableResource;
	}
	private String mapEastAvailable = "map.east.available.animation";
	private transient Animation mapEastAvailableResource;
	public static Animation getMapEastAvailable() {
		return instance.mapEastAvailableResource;
	}
	
	/**
	 * Warning sounds
	 */
	private String dangerStageSound = "dangerStage.buffer";
	/**
	 * Two name/buffer pairs are declared together here; their getters follow immediately.
	 */
	private transient ALBuffer dangerStageSoundResource;
	private String extremeDangerSound = "extremeDanger.buffer";
	private transient ALBuffer extremeDangerSoundResource;
	public static ALBuffer getDangerStageSound() {
		return instance.dangerStageSoundResource;
	}
	public static ALBuffer getExtremeDangerSound() {
		return instance.extremeDangerSoundResource;
	}
	
	/**
	 * Burn emitter
	 */
	private String burnEmitter = "burn.emitter";
	/**
	 * The burn emitter is returned as held, like the other emitter entries.
	 */
	private transient EmitterFeature burnEmitterResource;
	public static EmitterFeature getBurnEmitter() {
		return instance.burnEmitterResource;
	}

	/**
	 * These arrays are filled only in doCreate, so the getters below need create to have run;
	 * before that they are null.
	 */
	private transient SpriteImage[] progressImage;
	private transient SpriteImage[] invalidSecurityImage;
	private transient SpriteImage[] validSecurityImage;
	private transient SpriteImage[] hudReloadImage;
	private transient SpriteImage[] hudBatteryImage;
	/**
	 * Maps percentage through LinearInterpolator between 0 and length-1, then truncates to int.
	 * For example, an interpolated 7.9 over the 11 frames selects index 7, so the last frame is
	 * used only when the value reaches 10. The value must stay within 0 to length-1, or the access
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static SpriteImage getProgressImage(float percentage) {
		return instance.progressImage[(int)LinearInterpolator.instance.interpolate(0, instance.progressImage.length-1, percentage)];
	}
	/**
	 * The argument is 1-based: i=1 returns slot 0, loaded from num.good.01. Valid values are 1 to
	 * 9; 0 gives index -1 and throws.
	 */
	public static SpriteImage getValidSecurityImage(int i) {
		return instance.validSecurityImage[i-1];
	}
	/**
	 * Uses the same 1-based indexing as getValidSecurityImage, over the nine bad-number images.
	 */
	public static SpriteImage getInvalidSecurityImage(int i) {
		return instance.invalidSecurityImage[i-1];
	}
	/**
	 * With ten frames, the interpolation range is 0 to 9, and truncation picks the frame.
	 */
	public static SpriteImage getHudReloadImage(float percentage) {
		return instance.hudReloadImage[(int)LinearInterpolator.instance.interpolate(0, instance.hudReloadImage.length-1, percentage)];
	}
	/**
	 * Uses the same percentage-to-frame mapping as getHudReloadImage, over the ten battery frames.
	 */
	public static SpriteImage getHudBatteryImage(float percentage) {
		return instance.hudBatteryImage[(int)LinearInterpolator.instance.interpolate(0, instance.hudBatteryImage.length-1, percentage)];
	}

	/**
	 * Open exit
	 */
	private String openExit = "exit.on";
	/**
	 * The open exit is held as a Tile, named "exit.on".
	 */
	private transient Tile openExitResource;	
	public static Tile getOpenExit() {
		return instance.openExitResource;
	}

	private transient ALBuffer[] ricochetResource;
	public static ALBuffer getRicochet() {
		// Util.random over 0 to length-1 selects one of the eleven ricochet buffers loaded in
		// doCreate.
		return instance.ricochetResource[Util.random(0, instance.ricochetResource.length-1)];
	}

	private transient ALStream[] ambientResource;
	public static ALStream getAmbient(int level) {
		// The modulo wraps level numbers onto the 13 streams. For example, level 14 gives index 1,
		// which is level01.stream. A negative level leaves a negative remainder, and the access
		// throws ArrayIndexOutOfBoundsException.
		return instance.ambientResource[level % instance.ambientResource.length];
	}

	/** Level unlock dialog */
	private String levelUnlockDialog = "levelUnlock.dialog";
	/**
	 * The level unlock dialog is returned as held, like the other dialog entries.
	 */
	private transient DialogScreen levelUnlockDialogResource;
	public static DialogScreen getLevelUnlockDialog() {
		return instance.levelUnlockDialogResource;
	}

}
