/*
 * Immutable value pairing a GitRef with an int skip; equal only for the same class, an equal ref
 * and the same skip, and hashed to match.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RefWithSkip {
	private final GitRef ref;
	private final int skip;

	public RefWithSkip(@NotNull GitRef ref, int skip) {
		this.ref = ref;
		this.skip = skip;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RefWithSkip that = (RefWithSkip) o;
		return this.skip == that.skip && this.ref.equals(that.ref);
	}

	@Override
	public int hashCode() {
		// Example: a ref hash of 12 and a skip of 5 give 12 ^ 5 = 9.
		return ref.hashCode() ^ skip;
	}

	@Override
	public String toString() {
		return "ref=" + ref + ", skip=" + skip;
	}

	@NotNull
	public GitRef getRef() {
		return this.ref;
	}

	public int getSkip() {
		return this.skip;
	}
}
