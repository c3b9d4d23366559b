// Stand-in for the engine's Animation, written from the game's callers: a list of commands loaded from the
// element's children (<frame image=".." duration="ticks"/>, <event id=".."/>, <goto seq=".."/>, <stop/>, and
// any Command class of the tag table), played by Sprite.
package com.shavenpuppy.jglib.sprites;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.util.XMLUtil;

/**
 * An animation.
 */
public class Animation extends Resource implements AnimatedAppearance {

	private static final long serialVersionUID = 1L;

	private final List commands = new ArrayList();

	private Animation() {
	}

	public void load(Element xml, Loader loader) throws Exception {
		super.load(xml, loader);
		for (Node n = xml.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element e = (Element) n;
			String tag = e.getTagName();
			Command c;
			if ("frame".equals(tag)) {
				c = new Frame(XMLUtil.getString(e, "image"), XMLUtil.getInt(e, "duration"));
			} else if ("event".equals(tag)) {
				c = new Event(XMLUtil.getInt(e, "id"));
			} else if ("goto".equals(tag)) {
				c = new Goto(XMLUtil.getInt(e, "seq"));
			} else if ("stop".equals(tag)) {
				c = new Stop();
			} else {
				c = (Command) Resources.newInstance(tag, null);
				c.load(e, loader);
			}
			commands.add(c);
		}
	}

	/**
	 * Plays this animation on the sprite, unless it is already playing it.
	 */
	public void toAnimated(Sprite sprite) {
		if (sprite.getAnimation() != this) {
			sprite.setAnimation(this);
		}
	}

	int getNumCommands() {
		return commands.size();
	}

	Command getCommand(int i) {
		return (Command) commands.get(i);
	}

	/** Shows an image for a number of ticks */
	private static class Frame extends Command {
		private static final long serialVersionUID = 1L;
		final String imageName;
		final int duration;
		transient SpriteImage image;
		Frame(String imageName, int duration) {
			this.imageName = imageName;
			this.duration = duration;
		}
		public boolean execute(Animated animated, int animationDirection) {
			Sprite s = (Sprite) animated;
			if (image == null && imageName != null) {
				image = (SpriteImage) Resources.get(imageName);
			}
			s.setImage(image);
			s.frameTicks = duration;
			s.setSequence(s.getSequence() + 1);
			return false;
		}
	}

	/** Sets the sprite's event */
	private static class Event extends Command {
		private static final long serialVersionUID = 1L;
		final int id;
		Event(int id) {
			this.id = id;
		}
		public boolean execute(Animated animated, int animationDirection) {
			((Sprite) animated).setEvent(id);
			animated.setSequence(animated.getSequence() + 1);
			return true;
		}
	}

	/** Jumps to a command index */
	private static class Goto extends Command {
		private static final long serialVersionUID = 1L;
		final int seq;
		Goto(int seq) {
			this.seq = seq;
		}
		public boolean execute(Animated animated, int animationDirection) {
			animated.setSequence(seq);
			return true;
		}
	}

	/** Stays here */
	private static class Stop extends Command {
		private static final long serialVersionUID = 1L;
		public boolean execute(Animated animated, int animationDirection) {
			return false;
		}
	}
}
