// Stand-in for the engine's TextResource, written from the game's callers: the element's text content.
package com.shavenpuppy.jglib.resources;

import org.w3c.dom.Element;

import com.shavenpuppy.jglib.Resource;

/**
 * A piece of text.
 */
public class TextResource extends Resource {

	private static final long serialVersionUID = 1L;

	private String text;

	private TextResource() {
	}

	public void load(Element xml, Loader loader) throws Exception {
		super.load(xml, loader);
		text = xml.getTextContent().trim();
	}

	public String getText() {
		return text;
	}
}
