package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable triple of values, any of which may be null; equal when all three values are equal.
 */
public final class AttributeResult<A, B, C> {
	@Nullable
	private final A first;
	@Nullable
	private final B second;
	@Nullable
	private final C third;

	public AttributeResult(@Nullable A first, @Nullable B second, @Nullable C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Nullable
	public A getFirst() {
		return first;
	}

	@Nullable
	public B getSecond() {
		return second;
	}

	@Nullable
	public C getThird() {
		return third;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AttributeResult)) {
			return false;
		}
		final AttributeResult<?, ?, ?> other = (AttributeResult<?, ?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second) && Objects.equals(third, other.third);
	}

	@Override
	public int hashCode() {
		return (Objects.hashCode(first) * 31 + Objects.hashCode(second)) * 31 + Objects.hashCode(third);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ", " + third + ")";
	}
}
