package norterex;

import java.util.Arrays;

/**
 * A growable list of ints that keeps them unboxed.
 */
public final class IntList {

	private int[] values;
	private int size;

	public IntList(int capacity) {
		values = new int[Math.max(capacity, 4)];
	}

	public void add(int value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	/**
	 * A copy of the values in the order they were added.
	 */
	public int[] toArray() {
		return Arrays.copyOf(values, size);
	}
}
