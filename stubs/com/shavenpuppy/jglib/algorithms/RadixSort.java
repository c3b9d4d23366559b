// Stand-in for the engine's RadixSort, written from the game's callers: a stable sort of indices by int keys.
package com.shavenpuppy.jglib.algorithms;

/**
 * Sorts indices by key: after sort(keys, n), getIndices()[i] is the position of the i-th smallest key.
 */
public class RadixSort {

	private final int[] indices;

	public RadixSort(int capacity) {
		indices = new int[capacity];
	}

	/**
	 * Resets the indices to 0, 1, 2...; must be called before each sort.
	 */
	public RadixSort resetIndices() {
		for (int i = 0; i < indices.length; i ++) {
			indices[i] = i;
		}
		return this;
	}

	/**
	 * Sorts the first n indices by their keys, ascending and stable.
	 */
	public RadixSort sort(int[] keys, int n) {
		for (int i = 1; i < n; i ++) {
			int idx = indices[i];
			int j = i - 1;
			while (j >= 0 && keys[indices[j]] > keys[idx]) {
				indices[j + 1] = indices[j];
				j --;
			}
			indices[j + 1] = idx;
		}
		return this;
	}

	public int[] getIndices() {
		return indices;
	}
}
