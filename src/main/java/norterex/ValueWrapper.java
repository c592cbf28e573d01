package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The header row of one revision in the blame navigation tree; the rows of the revision's lines
 * follow it.
 */
public final class ValueWrapper implements KeyedNode {
	@NotNull
	private final ChainLink value;

	public ValueWrapper(@NotNull ChainLink value) {
		this.value = value;
	}

	/** The revision this header stands for. */
	@NotNull
	public ChainLink getCurrentValue() {
		return value;
	}
}
