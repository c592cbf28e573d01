package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The refs of one commit entry as a triple: the local branch, the remote branch and the tag source,
 * each of which may be null.
 */
public final class RefTriple {
	@Nullable
	private final Object first;
	@Nullable
	private final Object second;
	@Nullable
	private final Object third;

	public RefTriple(@Nullable Object first, @Nullable Object second, @Nullable Object third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Nullable
	public Object first() {
		return first;
	}

	@Nullable
	public Object second() {
		return second;
	}

	@Nullable
	public Object third() {
		return third;
	}
}
