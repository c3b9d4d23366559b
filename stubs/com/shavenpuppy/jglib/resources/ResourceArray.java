// Stand-in for the engine's ResourceArray, written from the game's callers: a list of resources named by
// <item name=".."/> children, resolved when created.
package com.shavenpuppy.jglib.resources;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;
import com.shavenpuppy.jglib.util.XMLUtil;

/**
 * An array of resources.
 */
public class ResourceArray extends Resource {

	private static final long serialVersionUID = 1L;

	private final List names = new ArrayList();
	private transient Resource[] resources;

	private ResourceArray() {
	}

	public void load(Element xml, Loader loader) throws Exception {
		super.load(xml, loader);
		List items = XMLUtil.getChildren(xml, "item");
		for (int i = 0; i < items.size(); i ++) {
			names.add(((Element) items.get(i)).getAttribute("name"));
		}
	}

	protected void doCreate() throws Exception {
		super.doCreate();
		resources = new Resource[names.size()];
		for (int i = 0; i < resources.length; i ++) {
			resources[i] = Resources.get((String) names.get(i));
		}
	}

	public Resource getResource(int i) {
		return resources[i];
	}

	public int getNumResources() {
		return resources.length;
	}
}
