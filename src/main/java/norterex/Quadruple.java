package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable group of four values, any of which may be null.
 */
public final class Quadruple<A, B, C, D> {
	@Nullable
	private final A first;
	@Nullable
	private final B second;
	@Nullable
	private final C third;
	@Nullable
	private final D fourth;

	public Quadruple(@Nullable A first, @Nullable B second, @Nullable C third, @Nullable D fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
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

	@Nullable
	public D getFourth() {
		return fourth;
	}
}
