/*
 * History entry that wraps one LinkedBlock. The null check runs inside the super call argument
 * because Java allows no statement before super.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextBlockWrapper extends HistoryEntry {
	public TextBlockWrapper(@NotNull LinkedBlock block) {
		super(checkBlock(block));
	}

	private static LinkedBlock checkBlock(LinkedBlock block) {
		if (block == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		return block;
	}
}
