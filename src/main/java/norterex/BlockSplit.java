package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable pair of two values, either of which may be null; equal when both values are equal.
 */
public final class BlockSplit<F, S> {
	@Nullable
	private final F first;
	@Nullable
	private final S second;

	public BlockSplit(@Nullable F first, @Nullable S second) {
		this.first = first;
		this.second = second;
	}

	@Nullable
	public F getFirst() {
		return first;
	}

	@Nullable
	public S getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BlockSplit)) {
			return false;
		}
		final BlockSplit<?, ?> other = (BlockSplit<?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(first) * 31 + Objects.hashCode(second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
