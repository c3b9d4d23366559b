// Stand-in for the engine's Resource, written from the game's callers: a named object that is loaded from XML
// (fields set by attribute name), registered and created once. No real engine code.
package com.shavenpuppy.jglib;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.Color;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.ReadableRectangle;
import org.lwjgl.util.Rectangle;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import com.shavenpuppy.jglib.resources.Range;

/**
 * A named, loadable game object. Resources.put registers it; create() runs doCreate() once.
 */
public abstract class Resource implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Builds nested resources from child elements (not registered; the caller creates them) */
	public interface Loader {
		Resource load(Element element) throws Exception;
	}

	/** The resource name (may be null) */
	private String name;

	private transient boolean created;
	private transient boolean registered;
	private transient boolean autoCreated;

	/** Resource-typed fields loaded as names, resolved by create(): field, name, field, name... */
	private transient List pending;

	public Resource() {
	}

	public Resource(String name) {
		this.name = name;
	}

	/**
	 * @return the resource name (null if unnamed)
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets fields from the element's attributes, by field name, walking the class hierarchy (static and final
	 * fields skipped). Resource-typed fields take a resource name, resolved when this resource is created.
	 */
	public void load(Element xml, Loader loader) throws Exception {
		NamedNodeMap attrs = xml.getAttributes();
		for (int i = 0; i < attrs.getLength(); i ++) {
			Attr attr = (Attr) attrs.item(i);
			Field f = findField(getClass(), attr.getName());
			if (f != null) {
				setField(f, attr.getValue().trim());
			}
		}
	}

	private static Field findField(Class c, String fieldName) {
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0) {
					f.setAccessible(true);
					return f;
				}
			} catch (NoSuchFieldException e) {
				// Try the superclass
			}
		}
		return null;
	}

	private void setField(Field f, String value) throws Exception {
		Class t = f.getType();
		if (t == int.class) {
			f.setInt(this, Integer.parseInt(value));
		} else if (t == short.class) {
			f.setShort(this, Short.parseShort(value));
		} else if (t == float.class) {
			f.setFloat(this, Float.parseFloat(value));
		} else if (t == double.class) {
			f.setDouble(this, Double.parseDouble(value));
		} else if (t == boolean.class) {
			f.setBoolean(this, Boolean.valueOf(value).booleanValue());
		} else if (t == String.class) {
			f.set(this, value);
		} else if (t == Color.class || t == ReadableColor.class) {
			int[] v = ints(value);
			f.set(this, new Color(v[0], v[1], v[2], v.length > 3 ? v[3] : 255));
		} else if (t == Point.class || t == ReadablePoint.class) {
			int[] v = ints(value);
			f.set(this, new Point(v[0], v[1]));
		} else if (t == Rectangle.class || t == ReadableRectangle.class) {
			int[] v = ints(value);
			f.set(this, new Rectangle(v[0], v[1], v[2], v[3]));
		} else if (t == Range.class) {
			String[] s = value.split(",");
			float min = Float.parseFloat(s[0].trim());
			f.set(this, new Range(min, s.length > 1 ? Float.parseFloat(s[1].trim()) : min));
		} else if (Resource.class.isAssignableFrom(t)) {
			if (pending == null) {
				pending = new ArrayList();
			}
			pending.add(f);
			pending.add(value);
		}
	}

	private static int[] ints(String value) {
		String[] s = value.split(",");
		int[] ret = new int[s.length];
		for (int i = 0; i < s.length; i ++) {
			ret[i] = Integer.parseInt(s[i].trim());
		}
		return ret;
	}

	/**
	 * Creates the resource: resolves the resource names loaded from XML, then runs doCreate(), once.
	 */
	public void create() throws Exception {
		if (created) {
			return;
		}
		created = true;
		if (pending != null) {
			List p = pending;
			pending = null;
			for (int i = 0; i < p.size(); i += 2) {
				Field f = (Field) p.get(i);
				Resource r = Resources.get((String) p.get(i + 1));
				if (f.getType().isInstance(r)) {
					f.set(this, r);
				}
			}
		}
		doCreate();
	}

	public boolean isCreated() {
		return created;
	}

	/**
	 * Marks this resource to be created by Resources.load without being asked.
	 */
	protected void setAutoCreated() {
		autoCreated = true;
	}

	boolean isAutoCreated() {
		return autoCreated;
	}

	/** Called by Resources.put: bookkeeping is done there, then doRegister() */
	void register() {
		if (!registered) {
			registered = true;
			doRegister();
		}
	}

	protected void doCreate() throws Exception {
	}

	/** Never called: nothing destroys resources in the stand-in */
	protected void doDestroy() {
	}

	protected void doRegister() {
	}

	protected void doDeregister() {
	}
}
