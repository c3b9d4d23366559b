// Stand-in for the engine's Feature, written from the game's callers: a Resource whose doCreate() resolves
// String name fields into their xResource / xFeature / xBuffer sibling fields.
package com.shavenpuppy.jglib.resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.shavenpuppy.jglib.Resource;
import com.shavenpuppy.jglib.Resources;

/**
 * A resource with named references to other resources.
 */
public abstract class Feature extends Resource {

	private static final long serialVersionUID = 1L;

	private static final String[] SUFFIXES = {"Resource", "Feature", "Buffer"};

	public Feature() {
	}

	public Feature(String name) {
		super(name);
	}

	/**
	 * Every non-static String field x with a value, whose sibling xResource, xFeature or xBuffer is of a Resource
	 * type, gets that sibling set to Resources.get(x) (null when there is no such resource).
	 */
	protected void doCreate() throws Exception {
		super.doCreate();
		for (Class c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			Field[] fields = c.getDeclaredFields();
			for (int i = 0; i < fields.length; i ++) {
				Field f = fields[i];
				if (f.getType() != String.class || Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				String value = (String) f.get(this);
				if (value == null) {
					continue;
				}
				for (int j = 0; j < SUFFIXES.length; j ++) {
					Field sibling = findField(getClass(), f.getName() + SUFFIXES[j]);
					if (sibling != null && Resource.class.isAssignableFrom(sibling.getType())) {
						Resource r = Resources.get(value);
						sibling.set(this, sibling.getType().isInstance(r) ? r : null);
					}
				}
			}
		}
	}

	private static Field findField(Class c, String fieldName) {
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				if (!Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					return f;
				}
			} catch (NoSuchFieldException e) {
				// Try the superclass
			}
		}
		return null;
	}
}
