// Stand-in for the engine's Resources, written from the game's callers: a name -> resource registry, a
// tag -> class table and the loader of the XML data file described in the project's contract.
package com.shavenpuppy.jglib;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The static resource registry.
 */
public class Resources {

	private static final Map RESOURCES = new HashMap();
	private static final Map TAG_TO_CLASS = new HashMap();
	private static final Map CLASS_TO_TAG = new HashMap();

	/** Builds nested resources: instantiates the class of the child's tag and loads it */
	private static final Resource.Loader LOADER = new Resource.Loader() {
		public Resource load(Element element) throws Exception {
			Resource r = (Resource) newInstance(element.getTagName(), element.getAttribute("name"));
			r.load(element, this);
			return r;
		}
	};

	private Resources() {
	}

	/**
	 * @return the named resource, created on demand, or null if there is none
	 */
	public static Resource get(String name) {
		Resource r = (Resource) RESOURCES.get(name);
		if (r != null && !r.isCreated()) {
			try {
				r.create();
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException("Failed to create " + name, e);
			}
		}
		return r;
	}

	/**
	 * Records the resource by name (if it has one) and registers it.
	 */
	public static void put(Resource r) {
		if (r.getName() != null) {
			RESOURCES.put(r.getName(), r);
		}
		r.register();
	}

	/**
	 * @return the XML tag mapped to the class (or its nearest superclass that has one), or null
	 */
	public static String getTag(Class c) {
		for (; c != null; c = c.getSuperclass()) {
			String tag = (String) CLASS_TO_TAG.get(c);
			if (tag != null) {
				return tag;
			}
		}
		return null;
	}

	/**
	 * Instantiates the class mapped to the tag: the no-arg constructor if there is one, otherwise the
	 * (String name) one.
	 */
	public static Object newInstance(String tag, String name) throws Exception {
		Class c = (Class) TAG_TO_CLASS.get(tag);
		if (c == null) {
			throw new Exception("No class for tag <" + tag + ">");
		}
		Constructor ctor;
		try {
			ctor = c.getDeclaredConstructor(new Class[0]);
		} catch (NoSuchMethodException e) {
			ctor = c.getDeclaredConstructor(new Class[] {String.class});
			ctor.setAccessible(true);
			return ctor.newInstance(new Object[] {name == null || name.length() == 0 ? null : name});
		}
		ctor.setAccessible(true);
		return ctor.newInstance(new Object[0]);
	}

	/**
	 * Reads a data file: the class table, then every other top-level element makes one resource of its
	 * tag's class. All are instantiated, then loaded, then registered, then the auto-created ones are created.
	 */
	public static void load(InputStream xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		NodeList nodes = root.getChildNodes();
		List elements = new ArrayList();
		for (int i = 0; i < nodes.getLength(); i ++) {
			Node n = nodes.item(i);
			if (n instanceof Element) {
				Element e = (Element) n;
				if ("class".equals(e.getTagName())) {
					Class c = Class.forName(e.getAttribute("class"));
					TAG_TO_CLASS.put(e.getAttribute("tag"), c);
					CLASS_TO_TAG.put(c, e.getAttribute("tag"));
				} else {
					elements.add(e);
				}
			}
		}
		List loaded = new ArrayList();
		for (int i = 0; i < elements.size(); i ++) {
			Element e = (Element) elements.get(i);
			Resource r = (Resource) newInstance(e.getTagName(), e.getAttribute("name"));
			if (e.hasAttribute("name")) {
				RESOURCES.put(e.getAttribute("name"), r);
			}
			loaded.add(r);
		}
		for (int i = 0; i < elements.size(); i ++) {
			((Resource) loaded.get(i)).load((Element) elements.get(i), LOADER);
		}
		for (int i = 0; i < loaded.size(); i ++) {
			put((Resource) loaded.get(i));
		}
		for (int i = 0; i < loaded.size(); i ++) {
			Resource r = (Resource) loaded.get(i);
			if (r.isAutoCreated()) {
				r.create();
			}
		}
	}
}
