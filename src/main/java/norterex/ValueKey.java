package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A key under which a status text is put: of the texts a label holds, the one under the key with
 * the lowest priority number is shown.
 */
public class ValueKey implements Comparable<ValueKey> {
	private final int priority;

	public ValueKey(int priority) {
		this.priority = priority;
	}

	@Override
	public int compareTo(@NotNull ValueKey other) {
		return Integer.compare(priority, other.priority);
	}

	@Override
	public String toString() {
		return "ValueKey[" + priority + "]";
	}
}
