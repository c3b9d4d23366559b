// Stand-in for the engine's XMLUtil, written from the game's callers: direct children and attributes of a DOM
// element.
package com.shavenpuppy.jglib.util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML helpers.
 */
public class XMLUtil {

	private XMLUtil() {
	}

	/**
	 * @return the direct child elements with the tag (an empty list, never null)
	 */
	public static List getChildren(Element e, String tag) {
		List ret = new ArrayList();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
				ret.add(n);
			}
		}
		return ret;
	}

	/**
	 * @return the first direct child element with the tag, or null
	 */
	public static Element getChild(Element e, String tag) {
		List c = getChildren(e, tag);
		return c.isEmpty() ? null : (Element) c.get(0);
	}

	/**
	 * @return the attribute value, or null if it is absent
	 */
	public static String getString(Element e, String attr) {
		return e.hasAttribute(attr) ? e.getAttribute(attr) : null;
	}

	/**
	 * @return the attribute parsed as an int
	 */
	public static int getInt(Element e, String attr) throws Exception {
		return Integer.parseInt(e.getAttribute(attr).trim());
	}
}
