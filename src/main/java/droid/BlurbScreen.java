/*
 * Shows a selection screen of droids: the player's current host, built fresh, followed by each
 * droid in the game state's rabbit list, drawn as clickable thumbnails with hit-point bars, plus a
 * detail panel for the selected one. The static show() relies on doRegister having stored the
 * instance; it builds the list and one Selection per entry, then opens the screen. onOpen selects
 * index 0 through setIndex, which highlights the thumbnail, plays the droid's startle sound and
 * rebuilds every text object in reshow(). postRender draws those texts and then the bars, and the
 * close button passes the selected droid to the game state's nextLevel.
 */
package droid;

import com.shavenpuppy.jglib.interpolators.LinearInterpolator;
import com.shavenpuppy.jglib.opengl.ColorUtil;
import com.shavenpuppy.jglib.opengl.GLString;
import com.shavenpuppy.jglib.opengl.GLTextArea;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.FPMath;

import droid.entities.Gidrah;

import java.util.ArrayList;
import java.util.Iterator;

import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;
import net.puppygames.applet.Tickable;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.ReadableRectangle;
import org.lwjgl.util.Rectangle;

/**
 * Blurb screen
 */
public class BlurbScreen extends Screen {

	private static final boolean DIDDLE = false;

	/*
	 * Component IDs
	 */
	private static final String ID_SELECTOR = "selector";
	private static final String ID_NUMBER = "number";
	private static final String ID_TITLE = "title";
	private static final String ID_HEIGHT = "height";
	private static final String ID_WEIGHT = "weight";
	private static final String ID_DRIVE = "drive";
	private static final String ID_BRAIN = "brain";
	private static final String ID_CHASSIS = "chassis";
	private static final String ID_ARMOUR = "armour";
	private static final String ID_WEAPON = "weapon";
	private static final String ID_NEXT = "next";
	private static final String ID_PREV = "prev";
	private static final String ID_CLOSE = "close";
	private static final String ID_DESCRIPTION = "description";

	/**
	 * Position and layer of the large picture of the selected droid.
	 */
	private static final int SPRITE_X = 35;
	private static final int SPRITE_Y = 168;
	private static final int SPRITE_LAYER = 3;

	/**
	 * Thumbnail layout: the advance equals the width, so the thumbnails sit edge to edge; with i =
	 * 2 the box starts at x = 12 + 2 * 37 = 86. HX and HY inset the hit-point bar.
	 */
	private static final int SELECTION_X = 12;
	private static final int SELECTION_Y = 33;
	private static final int SELECTION_WIDTH = 37;
	private static final int SELECTION_HEIGHT = 50;
	private static final int SELECTION_ADVANCE = 37;
	private static final int SELECTION_HX = 6;
	private static final int SELECTION_HY = 4;
	private static final int SELECTION_LAYER = 3;

	/**
	 * Powerup lines start at y 265 and each one added goes 6 lower in y, so the third lands at 265
	 * - 12 = 253.
	 */
	private static final int POWERUPS_X = 19;
	private static final int POWERUPS_Y = 265;
	private static final int POWERUPS_ADVANCE = -6;

	/**
	 * Size codes for makeString; TINY takes the default branch and keeps the tiny font.
	 */
	private static final int LARGE = 2;
	private static final int SMALL = 1;
	private static final int TINY = 0;

	/**
	 * Set in doRegister and cleared in doDeregister; show() needs it non-null.
	 */
	private static BlurbScreen instance;

	/**
	 * Index into rabbits and selection; it is -1 only for a moment inside onOpen.
	 */
	private transient int idx;

	/**
	 * Local list with the host at index 0, kept parallel to the selection array.
	 */
	private transient ArrayList rabbits;

	private GLString number;
	private GLString title;
	private GLString height;
	private GLString weight;
	private GLString drive;
	private GLString brain;
	private GLString chassis;
	private GLString armour;
	private ArrayList powerups;
	private GLTextArea weapon;
	private GLTextArea description;

	private Sprite sprite;
	private Selection[] selection;

	/**
	 * Constructor
	 */
	public BlurbScreen(String name) {
		super(name);
	}

	/**
	 * On register this screen
	 */
	protected void doRegister() {
		instance = this;
	}

	/**
	 * On Deregister this screen
	 */
	protected void doDeregister() {
		instance = null;
	}

	/**
	 * Shows the blurb screen
	 */
	public static void show() {
		instance.doShow();
	}

	/**
	 * Do show
	 */
	private void doShow() {
		// The list is copied so the host can be put at the front here; the host is also passed to
		// the game state's addRabbit below.
		rabbits = new ArrayList(Paradroid.getGameState().getRabbits());
		DroidGameState gameState = Paradroid.getGameState();
		// The host droid gets the player's shields and powerup stats, so its bar and powerup list
		// show the current state.
		Gidrah g = new Gidrah(gameState.getHost());
		g.setRabbit(gameState.getShields());
		g.setPowerupStats(gameState.getPowerupStats());
		rabbits.add(0, g);
		Paradroid.getGameState().addRabbit(g);

		int x = SELECTION_X;
		int y = SELECTION_Y;
		Rectangle r = new Rectangle();
		int i = 0;
		selection = new Selection[rabbits.size()];
		for (Iterator j = rabbits.iterator(); j.hasNext(); ) {
			g = (Gidrah) j.next();
			// The rectangle is reused on each pass; this is fine because the Selection constructor
			// copies it.
			r.setBounds(x, y, SELECTION_WIDTH, SELECTION_HEIGHT);
			// The bar is drawn at y + 4, and the thumbnail sprite at x + 2 with 5 more in y.
			Selection s = new Selection(i, g, x, y + SELECTION_HY, r);
			selection[i++] = s;
			s.spawn(this);
			addTickable(s);
			x += SELECTION_ADVANCE;
		}

		idx = 0;

		open();
	}

	/**
	 * All three sizes use the same cyan; LARGE sets top and bottom colours separately. The id must
	 * name an area in the screen's layout, since its position places the text.
	 */
	private GLString makeString(String s, String id, int fontsize) {
		GLString ret = new GLString(s, Res.getTinyFont());
		ret.setColoured(true);
		switch (fontsize) {
			case LARGE:
				ret.setFont(Res.getBigFont());
				ret.setTopColour(0.0f, 0.941f, 1.0f, 1.0f);
				ret.setBottomColour(0.0f, 0.941f, 1.0f, 1.0f);
				break;
			case SMALL:
				ret.setFont(Res.getSmallFont());
				ret.setColour(0.0f, 0.941f, 1.0f, 1.0f);
				break;
			default:
				ret.setColour(0.0f, 0.941f, 1.0f, 1.0f);
				break;
		}
		ReadablePoint p = getArea(id).getPosition();
		ret.setLocation(p.getX(), p.getY());
		return ret;
	}

	/**
	 * @return the feature to display
	 */
	private GidrahFeature getFeature() {
		return getGidrah().getFeature();
	}

	private Gidrah getGidrah() {
		return (Gidrah) rabbits.get(idx);
	}

	/**
	 * On open
	 */
	protected void onOpen() {
		// idx is set to -1 so that setIndex(0) sees a change and runs the select-and-sound branch
		// even though doShow already set 0.
		idx = -1;
		setIndex(0);
	}

	/**
	 * On close
	 */
	protected void onClose() {
		Game.setPauseEnabled(true);
	}

	/**
	 * Rebuilds every display object for the current droid. With no blurb it returns early and
	 * leaves the previous objects alone; postRender makes the same check and draws nothing.
	 */
	private void reshow() {
		BlurbFeature blurb = getFeature().getBlurb();
		if (blurb == null) {
			return;
		}
		number = makeString(blurb.getNumber(), ID_NUMBER, LARGE);
		title = makeString(blurb.getTitle(), ID_TITLE, LARGE);
		height = makeString(blurb.getHeight() + "cm", ID_HEIGHT, TINY);
		// Weight is feature hit points * 5 plus height: 20 hit points and 150 cm give 250kg.
		weight = makeString((getFeature().getHitPoints() * 5 + blurb.getHeight()) + "kg", ID_WEIGHT, TINY);
		drive = makeString(blurb.getDrive(), ID_DRIVE, TINY);
		if (getFeature().getBrain() != null) {
			brain = makeString(getFeature().getBrain().getDescription(), ID_BRAIN, SMALL);
		} else {
			brain = makeString("REMOTE DRONE", ID_BRAIN, SMALL);
		}
		Gidrah g = getGidrah();
		// Shows current hit points over twice the feature's hit points, e.g. 30/40 for a feature
		// with 20; Selection.render uses the same ratio.
		chassis = makeString(g.getHitPoints() + "/" + (getFeature().getHitPoints() * 2), ID_CHASSIS, SMALL);
		PowerupStats stats = g.getPowerupStats();
		int extraArmour = stats.getExtraArmour();
		// The armour level indexes ARMOUR (0 to 6). With extra armour, "+n " is put in front, and
		// level 0 reads SPECIAL instead of NONE: extra 2 at level 3 gives "+2 PLASTEEL".
		armour = makeString(extraArmour > 0 ? "+" + extraArmour + " " + (g.getFeature().getArmour() == 0 ? "SPECIAL" : BlurbFeature.ARMOUR[getFeature().getArmour()])
				: BlurbFeature.ARMOUR[getFeature().getArmour()], ID_ARMOUR, SMALL);

		weapon = new GLTextArea();
		weapon.setFont(Res.getSmallFont());
		weapon.setBounds(getArea(ID_WEAPON).getBounds());
		weapon.setVerticalAlignment(GLTextArea.TOP);
		weapon.setColour(0.0f, 0.941f, 1.0f, 1.0f);
		weapon.setLeading(Res.getSmallFont().getLeading()-4);
		if (getFeature().getWeapon() == null) {
			weapon.setText("NONE");
		} else {
			int extraDamage = stats.getExtraDamage();
			weapon.setText(extraDamage > 0 ? "+" + extraDamage + " " + getFeature().getWeapon().getDescription() : getFeature().getWeapon().getDescription());
		}
		// The anonymous subclass replaces onChangeFocus with a method that does nothing.
		description = new GLTextArea() {
			protected void onChangeFocus() {
			}
		};
		description.setColour(0.0f, 0.941f, 1.0f, 0.5f);
		description.setFont(Res.getTinyFont());
		description.setBounds(getArea(ID_DESCRIPTION).getBounds());
		description.setVerticalAlignment(GLTextArea.TOP);
		description.setText(blurb.getDescription().toUpperCase());

		// The sprite is made once and reused by later calls; doCleanup frees it.
		if (sprite == null) {
			sprite = allocateSprite(this);
			sprite.setLocation(SPRITE_X, SPRITE_Y, 0);
			sprite.setLayer(SPRITE_LAYER);
		}
		// Without a blurb animation, the move animation is shown at twice its size.
		if (getFeature().getBlurbAnimation() == null) {
			sprite.setAppearance(getFeature().getPlayerMoveAnimation());
			sprite.setScale(FPMath.TWO);
		} else {
			sprite.setAppearance(getFeature().getBlurbAnimation());
			sprite.setScale(FPMath.ONE);
		}

		// Rebuilt on each call; addPowerup uses the list's size for placement, so the order of
		// these checks sets each line's height.
		powerups = new ArrayList();
		if (g.isLaserProof()) {
			addPowerup("LASER SHIELDED");
		}
		if (g.isDisruptorProof()) {
			addPowerup("EMP SHIELDED");
		}
		if (g.isSlurpyBullets()) {
			addPowerup("SHARP BULLETS");
		}
		if (g.isBouncyBullets()) {
			addPowerup("BOUNCY BULLETS");
		}
		if (stats.getExtraSpeed() > 0) {
			addPowerup("+" + stats.getExtraSpeed() + " OVERDRIVE");
		}
		if (stats.getExtraBattery() > 0) {
			addPowerup("+" + stats.getExtraBattery() + " BATTERY SIZE");
		}
		if (stats.getExtraRecharge() > 0) {
			addPowerup("+" + stats.getExtraRecharge() + " GENERATOR");
		}

	}

	private void addPowerup(String p) {
		GLString s = new GLString(p, Res.getTinyFont());
		s.setLocation(POWERUPS_X, POWERUPS_Y + powerups.size() * POWERUPS_ADVANCE);
		s.setTopColour(0.0f, 0.941f, 1.0f, 1.0f);
		s.setBottomColour(0.0f, 0.941f, 1.0f, 0.9f);
		powerups.add(s);
	}

	/**
	 * Do cleanup
	 */
	protected void doCleanup() {
		// Frees the picture sprite and removes each thumbnail; remove marks it done so it stops
		// ticking.
		if (sprite != null) {
			sprite.deallocate();
			sprite = null;
		}
		if (selection != null) {
			for (int i = 0; i < selection.length; i++) {
				selection[i].remove();
			}
			selection = null;
		}
	}

	/**
	 * @see net.puppygames.applet.Screen#postRender()
	 */
	protected void postRender() {
		if (getFeature().getBlurb() == null) {
			return;
		}

		// Text needs texturing and alpha blending; texturing is switched off before the bars,
		// which are plain coloured quads.
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);

		number.render();
		title.render();
		height.render();
		weight.render();
		drive.render();
		brain.render();
		chassis.render();
		armour.render();
		weapon.render();
		description.render();

		for (int i = 0, n = powerups.size(); i < n; i++) {
			((GLString)powerups.get(i)).render();
		}

		GL11.glDisable(GL11.GL_TEXTURE_2D);

		for (int i = 0; i < selection.length; i++) {
			selection[i].render();
		}
	}

	/**
	 * Tick
	 */
	protected void doTick() {
	}

	/**
	 * Private class to handle selection graphics
	 */
	private class Selection implements Tickable {

		final int index;
		final int x;
		final int y;
		final Rectangle bounds;
		final Gidrah g;
		/**
		 * Set in spawn and cleared in remove.
		 */
		Sprite selectionSprite;

		/**
		 * armed means the mouse is over the box; selected means this entry is the one shown.
		 */
		boolean selected;
		boolean armed;
		boolean done;
		int tick;

		/**
		 * Constructor
		 */
		Selection(int index, Gidrah g, int x, int y, ReadableRectangle r) {
			this.index = index;
			this.g = g;
			this.x = x;
			this.y = y;
			this.bounds = new Rectangle(r);
		}

		/**
		 * @see net.puppygames.applet.Tickable#isActive()
		 */
		public boolean isActive() {
			return !done;
		}
		/**
		 * @see net.puppygames.applet.Tickable#remove()
		 */
		public void remove() {
			done = true;
			if (selectionSprite != null) {
				selectionSprite.deallocate();
				selectionSprite = null;
			}
		}

		/**
		 * Spawn it into this screen
		 */
		public void spawn(Screen s) {
			selectionSprite = s.allocateSprite(this);
			selectionSprite.setLayer(SELECTION_LAYER);
			selectionSprite.setLocation(x + 2, y + 5, 0);
			selectionSprite.setAnimation(g.getFeature().getPlayerStillAnimation());
		}

		/**
		 * @see net.puppygames.applet.Tickable#update()
		 */
		public void update() {
		}

		/**
		 * Do normal tick update
		 * @see net.puppygames.applet.Tickable#tick()
		 */
		public void tick() {
			int mx = getMouseX();
			int my = getMouseY();

			// Updates the hover state on each tick from the mouse position against the thumbnail
			// box.
			setArmed(bounds.contains(mx, my));

			// Holding the left button over the box selects it.
			if (Mouse.isButtonDown(0) && armed) {
				setSelected(true);
			}
		}

		void setArmed(boolean armed) {
			// Returns early on no change, so the hover sound plays once per entry rather than on
			// each tick.
			if (this.armed == armed) return;
			this.armed = armed;
			if (armed) {
				selectionSprite.setColors(Color.WHITE);
				SFX.buttonHover();
			} else {
				// When the mouse leaves a selected entry, it stays white.
				if (!selected) {
					selectionSprite.setColors(Color.GREY);
				}
			}
		}

		void setSelected(boolean s) {
			// The guard also ends the mutual calls below: clearing another entry only resets its
			// flag.
			if (selected == s) return;
			selected = s;
			if (s) {
				// Greys every other entry and clears its flag, so only one stays selected.
				for (int i = 0; i < selection.length; i++) {
					if (i != index) {
						selection[i].selectionSprite.setColors(Color.GREY);
						selection[i].setSelected(false);
					}
				}
				selectionSprite.setColors(Color.WHITE);
				// When reached from setIndex, idx already equals index, so that call only runs
				// reshow again.
				BlurbScreen.this.setIndex(index);
			}
		}

		/**
		 * Render this
		 */
		void render() {
			// The filled width is hit points / (2 * feature hit points) across 37 - 12 = 25 units:
			// 30/40 gives 18.
			int w = (int)LinearInterpolator.instance.interpolate(0, SELECTION_WIDTH - SELECTION_HX*2, g.getHitPoints() / (float)(g.getFeature().getHitPoints() * 2));
			// Two quads of height HY + 1: a dark-to-bright cyan filled part, then a dark red
			// remainder up to the right inset.
			GL11.glBegin(GL11.GL_QUADS);
			ColorUtil.setGLColor(Res.CYANDARK);
			GL11.glVertex2i(x + SELECTION_HX, y);
			ColorUtil.setGLColor(Res.CYAN);
			GL11.glVertex2i(x + SELECTION_HX + w, y);
			GL11.glVertex2i(x + SELECTION_HX + w, y + SELECTION_HY + 1);
			ColorUtil.setGLColor(Res.CYANDARK);
			GL11.glVertex2i(x + SELECTION_HX, y + SELECTION_HY + 1);
			GL11.glColor3f(0.5f, 0f, 0f);
			GL11.glVertex2i(x + SELECTION_HX + w, y);
			GL11.glVertex2i(x + SELECTION_WIDTH - SELECTION_HX, y);
			GL11.glVertex2i(x + SELECTION_WIDTH - SELECTION_HX, y + SELECTION_HY + 1);
			GL11.glVertex2i(x + SELECTION_HX + w, y + SELECTION_HY + 1);
			GL11.glEnd();
		}
	}

	/**
	 * Set the index of the currently selected rabbit
	 * @param i
	 */
	private void setIndex(int i) {
		// Out-of-range values wrap: with 3 droids, next from 2 goes to 0 and previous from 0 goes
		// to 2.
		if (idx != i) {
			idx = i;
			int n = rabbits.size();
			if (idx >= n) {
				idx = 0;
			} else if (idx < 0) {
				idx = n - 1;
			}
			selection[idx].setSelected(true);
			// The startle sound plays only when the selection actually changes; reshow runs either
			// way.
			Game.allocateSound(getFeature().getStartle());
		}
		reshow();
	}

	private void diddle(int d) {
	}

	protected void onClicked(String id) {
		// Clicks are ignored while the description area is being edited.
		if (description.isEditing()) {
			return;
		}
		if (ID_CLOSE.equals(id)) {
			// Close passes the currently selected droid to the game state's nextLevel.
			Paradroid.getGameState().nextLevel(getGidrah());
		} else if (ID_NEXT.equals(id)) {
			setIndex(idx + 1);
		} else if (ID_PREV.equals(id)) {
			setIndex(idx - 1);
		}
	}

}
