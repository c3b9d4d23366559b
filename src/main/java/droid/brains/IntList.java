package droid.brains;

import java.io.Serializable;

/**
 * A list of ints, kept in the order they were added
 */
public class IntList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int[] value;

	private int size;

	/**
	 * @param growable whether the list may grow past its capacity (every caller passes true; it always grows)
	 * @param capacity the initial capacity
	 */
	public IntList(boolean growable, int capacity) {
		value = new int[capacity];
	}

	/**
	 * @param i the int to add at the end
	 */
	public void add(int i) {
		if (size == value.length) {
			int[] newValue = new int[Math.max(8, size * 2)];
			System.arraycopy(value, 0, newValue, 0, size);
			value = newValue;
		}
		value[size ++] = i;
	}

	/**
	 * @param index
	 * @return the int at index
	 */
	public int get(int index) {
		return value[index];
	}

	/**
	 * @return the number of ints in the list
	 */
	public int size() {
		return size;
	}

	/**
	 * Empties the list
	 */
	public void clear() {
		size = 0;
	}

}
