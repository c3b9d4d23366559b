/*
 * Draws the player's heads-up display as seven sprite elements that follow the player's screen
 * position. Each Element fades its sprite's alpha toward a target that show and hide set.
 * Subclasses decide visibility in doTick and start or stop sounds and labels in onShown and
 * onHidden. HUD's tick, update, spawn and remove pass the call to every element in array order.
 * spawn must run before tick, because tick reads the sprite. The radar element's tick sets
 * rangeX/rangeY, and the range label and radar dimming read those values.
 */
package droid.entities;

import com.shavenpuppy.jglib.sound.SoundEffect;
import com.shavenpuppy.jglib.sprites.AnimatedAppearance;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;
import com.shavenpuppy.jglib.util.Util;

import droid.DroidGameState;
import droid.GameScreen;
import droid.ITargetable;
import droid.Paradroid;
import droid.Res;
import droid.SFX;
import droid.weapons.WeaponFeature;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.puppygames.applet.Game;
import net.puppygames.applet.effects.LabelEffect;

import org.lwjgl.util.Point;

/**
 * The HUD
 */
class HUD implements Serializable {

	/** SUID */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Largest turn per tick passed to Util.moveToAngle, in the same units as the sprite's angle.
	 */
	private static final int RADAR_TURN_RATE = 512;

	/**
	 * Alpha step per tick, so a fade from 0 to 255 takes 16 ticks.
	 */
	private static final int FADE_SPEED = 16;

	/** The range display alpha */
	private static final int RANGE_ALPHA = 255;

	/** At what range radar dimming occurs */
	private static final double RADAR_DIM_RANGE = 160;

	/** Radar dimming, 32 = 12.5% etc */
	private static final int RADAR_DIM_ALPHA = 64;

	/**
	 * Offset of the range label from the element position; RANGE_Y is its vertical part.
	 */
	private static final int RANGE_X = -35;

	private static final int RANGE_Y = -32;

	/** Divisor converting map distance into the displayed range */
	private static final double RANGE_SCALE = 20;

	/**
	 * Offset of every element sprite from the player's screen position; Y_OFFSET is the vertical
	 * part.
	 */
	private static final int X_OFFSET = 16;

	private static final int Y_OFFSET = 18;

	/** The target finder; very simple scanner that looks for enemies in the vicinity */
	private static final TargetFinder TARGET_FINDER = new TargetFinder(64);
	
	/** The player */
	private final Player player;

	/** Our game state */
	private final DroidGameState gameState;

	private Element radarElement;

	private Element rampageElement;

	private Element dangerElement;

	private Element exitElement;

	private Element reloadElement;

	private Element rangeElement;

	private Element transferElement;
	
	/**
	 * Array order is the order of ticks, so the radar sets the range point before the range
	 * element reads it.
	 */
	private final Element[] elements;
	
	/** The map position the radar is pointing at */
	private int rangeX;
	/**
	 * Together with rangeX, the map point the radar aims at. Both stay 0 until the radar finds a
	 * target or exit.
	 */
	private int rangeY;

	/**
	 * One HUD sprite with fade logic. Subclasses hook in through doTick, doUpdate, doSpawn,
	 * onShown and onHidden.
	 */
	private class Element implements Serializable {

		/** SUID */
		private static final long serialVersionUID = 1L;

		Sprite sprite;

		int targetAlpha;

		int alpha;

		boolean visible;

		AnimatedAppearance appearance;
		
		/**
		 * Constructor for Element
		 */
		Element(AnimatedAppearance appearance) {
			this.appearance = appearance;
		}

		/**
		 * @return the maximum target alpha for this element
		 */
		int getMaxTargetAlpha() {
			// Distance from the player to the radar point. Within 160 the alpha is dimmed to 64
			// (25%), so at 100 away it gives 64 and at 200 away it gives 255.
			double dx = rangeX - player.getMapX();
			double dy = rangeY - player.getMapY();
	
			double dist = Math.sqrt(dx * dx + dy * dy);
	
			return dist < RADAR_DIM_RANGE ? RADAR_DIM_ALPHA : RANGE_ALPHA;
		}

		void show() {
			// The target alpha is worked out again on every call, but onShown fires only on a
			// hidden-to-visible change.
			targetAlpha = getMaxTargetAlpha();
			if (!visible) {
				visible = true;
				onShown();
			}
		}

		void hide() {
			targetAlpha = 0;
			if (visible) {
				visible = false;
				onHidden();
			}
		}

		/**
		 * Called when the element is shown
		 */
		void onShown() {
		}
		
		/**
		 * Called when the element is hidden
		 */
		void onHidden() {
		}
		
		/**
		 * Spawn this element
		 */
		final void spawn() {
			sprite = GameScreen.getInstance().allocateSprite(this);
			sprite.setLayer(7);
			if (appearance != null) {
				appearance.toAnimated(sprite);
			}
			doSpawn();
		}

		/**
		 * Called after this element is spawned
		 */
		void doSpawn() {
		}
		
		/**
		 * Remove this element
		 */
		void remove() {
			// onHidden runs even if the element is already hidden, so sounds and labels are always
			// released.
			onHidden();
			if (sprite != null) {
				sprite.deallocate();
				sprite = null;
			}
		}

		/**
		 * Tick this element
		 */
		final void tick() {
			// Starts from the sprite's real alpha. For example, at 250 with target 64 it goes 234,
			// 218 and so on, clamped so it stops exactly at 64.
			alpha = sprite.getAlpha();
			if (alpha > targetAlpha) {
				alpha = Math.max(targetAlpha, alpha - FADE_SPEED);
			} else if (alpha < targetAlpha) {
				alpha = Math.min(targetAlpha, alpha + FADE_SPEED);
			}

			sprite.setAlpha(alpha);

			doTick();
		}
		
		int getAlpha() {
			return alpha;
		}
		
		/**
		 * Tick this element
		 */
		void doTick() {
		}
		
		/**
		 * Update this element
		 */
		final void update() {

			if (sprite != null) {
				sprite.setLocation(player.getScreenX() + X_OFFSET, player.getScreenY() + Y_OFFSET, 0);
			}
			doUpdate();
		}

		/**
		 * Update this element
		 */
		void doUpdate() {
		}

	}
	
	/**
	 * Constructor for HUD
	 */
	HUD(Player p) {
		this.player = p;

		gameState = Paradroid.getGameState();

		rampageElement = new Element(Res.getHudRampageAnimation()) {

			/** SUID */
			private static final long serialVersionUID = 1L;

			void doTick() {
				if (gameState.isPlaying() && player.isPsychotic()) {
					show();
				} else {
					hide();
				}
			}
			
			void onShown() {
				SFX.rampage();
			}
			
		};
		
		radarElement = new Element(Res.getRadar()) {

			/** SUID */
			private static final long serialVersionUID = 1L;

			private int radarAngle;

			{
				// Only sets visible and the target alpha here; the sprite does not exist until
				// spawn.
				show();
			}

			void doTick() {
				if (!gameState.isShutdown()) {
					@SuppressWarnings("unchecked")
					ArrayList targets = TARGET_FINDER.getTargets(player.getMapX(), player.getMapY(), 100000); // basically always update

					int n = targets.size();
					ITargetable nearest = null;
					for (int i = 0; i < n; i++) {
						ITargetable target = (ITargetable) targets.get(i);
						if (!target.isRabbit() && target instanceof Gidrah) {
							nearest = target;
							break;
						}
					}

					if (nearest == null) {
						// With no Gidrah the method returns before show, so the heading and range
						// point stay as they were.
						return;
					}

					rangeX = nearest.getMapX();
					rangeY = nearest.getMapY();
				} else {
					// During shutdown the radar points at the nearest exit instead. Exits are tile
					// positions, multiplied by 32 to get map units.
					ArrayList exits = gameState.getMap().getExits();
					if (exits == null) {
						hide();
						return;
					}
					int n = exits.size();
					Point nearest = null;
					float nearestDist = Float.MAX_VALUE;
					for (int i = 0; i < n; i++) {
						Point p = (Point) exits.get(i);
						float dist = player.getDistanceTo(p.getX() * 32, p.getY() * 32);
						if (dist < nearestDist) {
							nearestDist = dist;
							nearest = p;
						}
					}
					if (nearest == null) {
						return;
					}
					rangeX = nearest.getX() * 32;
					rangeY = nearest.getY() * 32;
				}

				double dx = rangeX - player.getMapX();
				double dy = rangeY - player.getMapY();
				
				double angle = Math.atan2(dy, dx);
				// atan2 gives (-π, π]; negative results are shifted into [0, 2π) before
				// conversion, so -π/2 becomes 3π/2.
				int newAngle = FPMath.fpYaklyDegrees(angle < 0 ? 2 * Math.PI + angle : angle);

				// Turns toward the new heading by at most RADAR_TURN_RATE each tick, so the needle
				// sweeps rather than jumps.
				radarAngle = Util.moveToAngle(sprite.getAngle(), newAngle, RADAR_TURN_RATE);
				sprite.setAngle(radarAngle);
				
				show();
			}

		};

		dangerElement = new Element(Res.getHudDangerAnimation()) {

			/** SUID */
			private static final long serialVersionUID = 1L;

			// Transient, so it is not saved with the HUD.
			private transient SoundEffect fx;

			private boolean emergency;

			void doTick() {
				// Shown whenever shields are zero. It switches to the emergency alarm once no
				// rabbits remain.
				if (gameState.getShields() == 0) {
					if (gameState.getNumRabbits() == 0 && !emergency) {
						setupEmergency();
					}

					show();
				} else {
					hide();
				}
			}
			
			// Picks the alarm variant by rabbit count. Each setup method replaces the sound only
			// if its buffer differs from the wanted one.
			void onShown() {
				if (gameState.getNumRabbits() > 0) {
					setupNonEmergency();
				} else {
					setupEmergency();
				}
			}

			void setupNonEmergency() {
				emergency = false;
				sprite.setAnimation(Res.getHudDanger2Animation());
				if (fx == null) {
					fx = Game.allocateSound(Res.getEmergencyShield2Sound(), 1f, 1f, this);
				} else if (fx.getBuffer() != Res.getEmergencyShield2Sound()) {
					fx.stop(this);
					fx = Game.allocateSound(Res.getEmergencyShield2Sound(), 1f, 1f, this);
				}
			}

			void setupEmergency() {
				emergency = true;
				sprite.setAnimation(Res.getHudDangerAnimation());
				if (fx == null) {
					fx = Game.allocateSound(Res.getEmergencyShieldSound(), 1f, 1f, this);
				} else if (fx.getBuffer() != Res.getEmergencyShieldSound()) {
					fx.stop(this);
					fx = Game.allocateSound(Res.getEmergencyShieldSound(), 1f, 1f, this);
				}
			}

			void onHidden() {
				if (fx != null) {
					fx.stop(this);
					fx = null;
				}
			}
		};

		exitElement = new Element(Res.getHudExitAnimation()) {

			/** SUID */
			private static final long serialVersionUID = 1L;

			private transient SoundEffect fx;

			void doTick() {
				if (gameState.isShutdown()) {
					show();
				} else {
					hide();
				}
			}
			
			void onShown() {
				if (fx == null) {
					fx = Game.allocateSound(Res.getExitLevelNowSound());
				}
			}
			
			void onHidden() {
				fx = null;
			}

		};

		// Has no appearance. Its image comes from reload progress or from battery energy.
		reloadElement = new Element(null) {

			/** SUID */
			private static final long serialVersionUID = 1L;

			void doTick() {
				WeaponFeature.WeaponInstance weaponInstance = player.getWeapon();
				if (weaponInstance == null) {
					hide();
					return;
				}
				show();
				WeaponFeature weaponFeature = weaponInstance.getFeature();
				if (weaponFeature.isForceRate()) {
					int reloadTick = weaponInstance.getRateTick();
					int reloadTime = weaponFeature.getFireRate();
					if (reloadTick == 0) {
						if (sprite.getAnimation() != Res.getHudReloadAnimation()) {
							sprite.setAnimation(Res.getHudReloadAnimation());
						}
					} else {
						// For example, fire rate 20 and rateTick 5 give 1 - 5/20 = 0.75.
						sprite.setImage(Res.getHudReloadImage(1f - (float) reloadTick / reloadTime));
					}
				} else {
					// Energy as a fraction of capacity, e.g. 30 of 120 gives 0.25.
					float ratio = gameState.getPlayer().getWeapon().getEnergy() / (float) gameState.getPlayer().getWeapon().getFeature().getMaxEnergy();
					sprite.setImage(Res.getHudBatteryImage(ratio));
				}
			}

		};

		rangeElement = new Element(Res.getHudRangeAnimation()) {

			/** SUID */
			private static final long serialVersionUID = 1L;

			transient LabelEffect rangeLabel;

			DecimalFormat df = new DecimalFormat("###0.00");

			void doSpawn() {
				show();
			}
			
			void doTick() {
				show();
				if (rangeLabel != null) {
					// Map distance divided by 20, so 320 units shows as "16.00".
					double dist = player.getDistanceTo(rangeX, rangeY) / RANGE_SCALE;
					rangeLabel.setText(df.format(dist));
					rangeLabel.setAlpha(sprite.getAlpha() * RANGE_ALPHA / RANGE_ALPHA);
				}
			}

			void doUpdate() {
				if (rangeLabel != null) {
					// Subtracting half the label width centres the text horizontally.
					rangeLabel.setLocation(player.getMapX() + X_OFFSET + RANGE_X - rangeLabel.getWidth() / 2, player.getMapY() + RANGE_Y + Y_OFFSET);
				} else {
					// Creates the label if it is missing, for example after loading a saved game,
					// because rangeLabel is transient.
					onShown();
				}
			}

			void onHidden() {
				if (rangeLabel != null) {
					rangeLabel.remove();
					rangeLabel = null;
				}
			}

			void onShown() {
				rangeLabel = new LabelEffect(Res.getTinyFont(), "0000.00", Res.CYAN, Res.CYAN, 0, 0);
				rangeLabel.setOffset(GameScreen.getEffectOffset());
				rangeLabel.spawn(GameScreen.getInstance());
			}

		};

		transferElement = new Element(Res.getHudTransferAnimation()) {

			/** SUID */
			private static final long serialVersionUID = 1L;

			private transient SoundEffect fx;

			void doTick() {
				// Hidden below 10 money. When money is enough but the game is not playing, the
				// current state is kept.
				if (gameState.getMoney() < 10) {
					hide();
				} else if (gameState.isPlaying()) {
					show();
				}
			}
			
			void onShown() {
				if (fx == null) {
					fx = Game.allocateSound(Res.getTransferNowSound());
				}
			}
			
			void onHidden() {
				if (this.fx != null) {
					fx.stop(Game.class);
					fx = null;
				}				
			}

		};
		
		elements = new Element[] {
			radarElement,
			rampageElement,
			dangerElement,
			exitElement,
			reloadElement,
			rangeElement,
			transferElement,
		};
	}

	void tick() {
		for (int i = 0; i < elements.length; i++) {
			elements[i].tick();
		}
	}

	void update() {
		for (int i = 0; i < elements.length; i++) {
			elements[i].update();
		}
	}

	void spawn() {
		for (int i = 0; i < elements.length; i++) {
			elements[i].spawn();
		}
	}

	void remove() {
		for (int i = 0; i < elements.length; i++) {
			elements[i].remove();
		}
	}
	
	/**
	 * The alpha as last computed during tick, not read from the sprite.
	 */
	int getRadarAlpha() { 
		return radarElement.getAlpha();
	}
}
