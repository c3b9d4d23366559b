// Stand-in for the engine's Command, written from the game's callers: one step of an Animation, run by the
// sprite's animation player each tick.
package com.shavenpuppy.jglib.sprites;

import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Element;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.XMLResourceWriter;

/**
 * An animation command. Commands are built from the children of an <animation> element.
 */
public abstract class Command implements Serializable {

	private static final long serialVersionUID = 1L;

	public Command() {
	}

	/**
	 * Runs the command.
	 * @param animated the sprite
	 * @param animationDirection always 1 in the stand-in
	 * @return true if the command is done and has moved the sequence on itself (the next command then runs in
	 * the same tick); false to stop for this tick (staying on it unless it moved the sequence)
	 */
	public abstract boolean execute(Animated animated, int animationDirection);

	/**
	 * Loads the command from its element.
	 */
	public void load(Element element, Resource.Loader loader) throws Exception {
	}

	protected void doToXML(XMLResourceWriter out) throws IOException {
	}
}
