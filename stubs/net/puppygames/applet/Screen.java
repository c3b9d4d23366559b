// Stand-in for the engine's Screen, written from the game's callers: areas from <area> children, the
// open/close lifecycle with modal screens, hooks, area input, a sprite pool, tickables and effects.
package net.puppygames.applet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.w3c.dom.Element;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.resources.Feature;
import com.shavenpuppy.jglib.sprites.Sprite;
import com.shavenpuppy.jglib.util.XMLUtil;

import net.puppygames.applet.effects.Effect;

/**
 * A screen: a resource built from data, opened and closed by the engine.
 */
public abstract class Screen extends Feature {

	private static final long serialVersionUID = 1L;

	/** Sprites per screen */
	private static final int MAX_SPRITES = 4096;

	/** The open non-modal screen */
	private static Screen current;

	/** Modal screens open over it, bottom to top */
	private static final List modals = new ArrayList();

	/** The areas, in data order */
	private transient List areas = new ArrayList();

	/** The sprite pool */
	private transient List sprites = new ArrayList();

	/** Tickables and effects */
	private transient List tickables = new ArrayList(), effects = new ArrayList();

	/** Mouse grab and hover */
	private transient Area grabbed, hovered;

	/** State */
	private transient boolean open, closing;

	public Screen(String name) {
		super(name);
	}

	/**
	 * Loads the fields, then the <area> children.
	 */
	public void load(Element xml, Resource.Loader loader) throws Exception {
		super.load(xml, loader);
		List children = XMLUtil.getChildren(xml, "area");
		for (int i = 0; i < children.size(); i ++) {
			areas.add(new Area((Element) children.get(i)));
		}
	}

	/**
	 * The areas exist already; then doCreateScreen().
	 */
	protected void doCreate() throws Exception {
		super.doCreate();
		doCreateScreen();
	}

	/*
	 * Lifecycle
	 */

	/**
	 * Opens this screen (creating it if needed). A modal screen opens over the current one; any other
	 * closes the current screen (and modal screens over it). Does nothing if already open.
	 */
	public void open() {
		if (!isCreated()) {
			try {
				create();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException("Failed to create screen " + getName(), e);
			}
		}
		if (open) {
			return;
		}
		if (isModal()) {
			modals.add(this);
		} else {
			while (!modals.isEmpty()) {
				((Screen) modals.get(modals.size() - 1)).close();
			}
			if (current != null) {
				current.close();
			}
			current = this;
		}
		open = true;
		grabbed = null;
		hovered = null;
		for (int i = 0; i < areas.size(); i ++) {
			((Area) areas.get(i)).printed = null;
		}
		onOpen();
	}

	/**
	 * Closes this screen: onClose(), closing, closed, doCleanup(). When a modal screen closes, the screen
	 * below it gets onReopen().
	 */
	protected void close() {
		if (!open) {
			return;
		}
		closing = true;
		onClose();
		boolean wasModal = modals.remove(this);
		if (current == this) {
			current = null;
		}
		List e = new ArrayList(effects);
		for (int i = 0; i < e.size(); i ++) {
			((Effect) e.get(i)).remove();
		}
		effects.clear();
		open = false;
		closing = false;
		grabbed = null;
		hovered = null;
		doCleanup();
		if (wasModal) {
			Screen below = getTop();
			if (below != null) {
				below.onReopen();
			}
		}
	}

	boolean isOpen() {
		return open;
	}

	protected boolean isClosing() {
		return closing;
	}

	public boolean isClosed() {
		return !open;
	}

	/**
	 * @return true while a modal screen is open over this one
	 */
	public boolean isBlocked() {
		if (!open) {
			return false;
		}
		int i = modals.indexOf(this);
		return i < modals.size() - 1;
	}

	/**
	 * @return true while this screen is open and takes input
	 */
	protected boolean isEnabled() {
		return open && !closing;
	}

	/**
	 * Marks this screen as the default screen (nothing uses it in the stand-in).
	 */
	protected void setDefaultScreen() {
	}

	/**
	 * @return true if this screen opens over the current one (false unless overridden)
	 */
	protected boolean isModal() {
		return false;
	}

	/**
	 * @return the top open screen (top modal, or the current one), or null
	 */
	private static Screen getTop() {
		return modals.isEmpty() ? current : (Screen) modals.get(modals.size() - 1);
	}

	/**
	 * @return the open screens, bottom to top
	 */
	private static List getOpenScreens() {
		List ret = new ArrayList();
		if (current != null) {
			ret.add(current);
		}
		ret.addAll(modals);
		return ret;
	}

	/*
	 * Engine frame (called by Game.tick)
	 */

	/**
	 * Hover and click on the top screen's areas.
	 */
	static void processInput(boolean clicked) {
		Screen top = getTop();
		if (top != null) {
			top.handleInput(clicked);
		}
	}

	private void handleInput(boolean clicked) {
		int mx = getMouseX(), my = getMouseY();
		Area over = null;
		for (int i = 0; i < areas.size(); i ++) {
			Area a = (Area) areas.get(i);
			if (!a.isVisible() || !a.isEnabled() || !a.getBounds().contains(mx, my) || a.getId().length() == 0) {
				continue;
			}
			// Buttons first, then the highest layer, then the last in the data
			if (over == null || (a.isButton() && !over.isButton()) || (a.isButton() == over.isButton() && a.getLayer() >= over.getLayer())) {
				over = a;
			}
		}
		if (grabbed != null && over != grabbed) {
			over = null;
		}
		if (over != hovered) {
			Area old = hovered;
			hovered = over;
			if (old != null) {
				onHover(old.getId(), false);
			}
			if (over != null) {
				onHover(over.getId(), true);
			}
		}
		if (clicked && over != null && open) {
			onClicked(over.getId());
		}
	}

	/**
	 * Ticks the open screens.
	 */
	static void tickScreens() {
		List screens = getOpenScreens();
		for (int i = 0; i < screens.size(); i ++) {
			Screen s = (Screen) screens.get(i);
			if (s.open) {
				s.tickScreen();
			}
		}
	}

	private void tickScreen() {
		doTick();
		if (open && !Game.isPaused()) {
			tickContents();
		}
		if (open) {
			postTick();
		}
	}

	/**
	 * Tickables (dropping inactive ones), effects (removing inactive ones) and sprite animations.
	 */
	private void tickContents() {
		List t = new ArrayList(tickables);
		for (int i = 0; i < t.size(); i ++) {
			Tickable tickable = (Tickable) t.get(i);
			if (tickable.isActive()) {
				tickable.tick();
			}
		}
		for (int i = 0; i < t.size(); i ++) {
			Tickable tickable = (Tickable) t.get(i);
			if (tickable.isActive()) {
				tickable.update();
			}
		}
		for (int i = tickables.size(); --i >= 0; ) {
			if (!((Tickable) tickables.get(i)).isActive()) {
				tickables.remove(i);
			}
		}
		List e = new ArrayList(effects);
		for (int i = 0; i < e.size(); i ++) {
			Effect effect = (Effect) e.get(i);
			if (effect.isActive()) {
				effect.tick();
			}
			if (!effect.isActive()) {
				effect.remove();
			}
		}
		for (int i = 0; i < sprites.size(); i ++) {
			Sprite s = (Sprite) sprites.get(i);
			if (s.isAllocated()) {
				s.tick();
			}
		}
	}

	/**
	 * Renders the open screens, bottom to top.
	 */
	static void renderScreens() {
		List screens = getOpenScreens();
		for (int i = 0; i < screens.size(); i ++) {
			((Screen) screens.get(i)).render();
		}
	}

	private void render() {
		renderBackground();
		preRender();
		List s = new ArrayList();
		for (int i = 0; i < sprites.size(); i ++) {
			Sprite sprite = (Sprite) sprites.get(i);
			if (sprite.isAllocated()) {
				s.add(sprite);
			}
		}
		Collections.sort(s, (a, b) -> ((Sprite) a).getLayer() - ((Sprite) b).getLayer());
		for (int i = 0; i < s.size(); i ++) {
			((Sprite) s.get(i)).render();
		}
		// Areas (buttons and images) go over the sprites
		for (int i = 0; i < areas.size(); i ++) {
			((Area) areas.get(i)).render();
		}
		for (int i = 0; i < effects.size(); i ++) {
			((Effect) effects.get(i)).render();
		}
		postRender();
		GL11.glColor4f(1f, 1f, 1f, 1f);
	}

	/*
	 * Sprites, tickables, effects
	 */

	/**
	 * @return a sprite from this screen's pool, owned by owner, or null when the pool is exhausted
	 */
	public Sprite allocateSprite(Object owner) {
		for (int i = 0; i < sprites.size(); i ++) {
			Sprite s = (Sprite) sprites.get(i);
			if (!s.isAllocated()) {
				s.allocate(owner);
				return s;
			}
		}
		if (sprites.size() == MAX_SPRITES) {
			return null;
		}
		Sprite s = new Sprite();
		sprites.add(s);
		s.allocate(owner);
		return s;
	}

	/**
	 * Ticks t every frame until it is no longer active.
	 */
	public void addTickable(Tickable t) {
		tickables.add(t);
	}

	/**
	 * Engine: called by Effect.spawn.
	 */
	public void addEffect(Effect effect) {
		effects.add(effect);
	}

	/**
	 * Engine: called by Effect.remove.
	 */
	public void removeEffect(Effect effect) {
		effects.remove(effect);
	}

	/*
	 * Areas
	 */

	/**
	 * @return the mouse position in game coordinates (origin bottom-left)
	 */
	public int getMouseX() {
		return Mouse.getX();
	}

	public int getMouseY() {
		return Mouse.getY();
	}

	/**
	 * @return the area with that id, or null
	 */
	public Area getArea(String id) {
		for (int i = 0; i < areas.size(); i ++) {
			Area a = (Area) areas.get(i);
			if (a.getId().equals(id)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * @return all the areas
	 */
	protected List getAreas() {
		return areas;
	}

	/**
	 * @return the areas whose bounds contain the point (visible or not)
	 */
	public List getAreasUnder(int x, int y) {
		List ret = new ArrayList();
		for (int i = 0; i < areas.size(); i ++) {
			Area a = (Area) areas.get(i);
			if (a.getBounds().contains(x, y)) {
				ret.add(a);
			}
		}
		return ret;
	}

	public void setVisible(String id, boolean visible) {
		Area a = getArea(id);
		if (a != null) {
			a.setVisible(visible);
		}
	}

	public void setEnabled(String id, boolean enabled) {
		Area a = getArea(id);
		if (a != null) {
			a.setEnabled(enabled);
		}
	}

	public void setGroupVisible(String group, boolean visible) {
		for (int i = 0; i < areas.size(); i ++) {
			Area a = (Area) areas.get(i);
			if (group.equals(a.getGroup())) {
				a.setVisible(visible);
			}
		}
	}

	public void setGroupEnabled(String group, boolean enabled) {
		for (int i = 0; i < areas.size(); i ++) {
			Area a = (Area) areas.get(i);
			if (group.equals(a.getGroup())) {
				a.setEnabled(enabled);
			}
		}
	}

	/**
	 * Captures the mouse for a drag: only this area gets hover and clicks. Null releases it.
	 */
	public void setGrabbed(Area area) {
		grabbed = area;
	}

	/*
	 * Hooks
	 */

	/** Called by create(), after the areas are built */
	protected void doCreateScreen() throws Exception {
	}

	/** Called by open() */
	protected void onOpen() {
	}

	/** Called when a modal screen over this one closes */
	protected void onReopen() {
	}

	/** Called by close() first */
	protected void onClose() {
	}

	/** Called by close() last */
	protected void doCleanup() {
	}

	/** Every frame, first */
	protected void doTick() {
	}

	/** Every frame, after the tickables */
	protected void postTick() {
	}

	/** Title screens draw their background here */
	protected void renderBackground() {
	}

	/** Before the sprites are drawn */
	protected void preRender() {
	}

	/** After the sprites and effects are drawn */
	protected void postRender() {
	}

	/** The area with that id was clicked */
	protected void onClicked(String id) {
	}

	/** The mouse went over (on) or off an area */
	protected void onHover(String id, boolean on) {
	}
}
