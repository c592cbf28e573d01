/*
 * Value key combining a conflict region with exactly one of a change or a reference entry, usable
 * in hash-based collections.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies an origin file plus either an origin or an origin candidate.
 */
public class OriginKey {

	private final ConflictRegion file;
	private final Change origin;
	private final ReferenceEntry candidate;


	public OriginKey (final @NotNull ConflictRegion file, final @Nullable Change origin, final @Nullable ReferenceEntry candidate) {

		// Exactly one of origin and candidate must be non-null: passing both or neither fails the
		// check.
		Assertions.check(origin != null ^ candidate != null);
		this.file = file;
		this.origin = origin;
		this.candidate = candidate;
	}


	@Override
	public boolean equals (final Object o) {

    // Comparing classes rather than using instanceof keeps a subclass instance from equalling an
    // OriginKey.
    if (o == null || o.getClass() != this.getClass()) {
			return false;
		}

		final OriginKey other = (OriginKey)o;
		return Objects.equals(file, other.file) && Objects.equals(origin, other.origin) && Objects.equals(candidate, other.candidate);
	}


	@Override
	public int hashCode () {

		// A null origin or candidate contributes 0 to the XOR, matching equals, which treats two
		// nulls as equal.
		return file.hashCode() ^ (origin != null ? origin.hashCode() : 0) ^  (candidate != null ? candidate.hashCode() : 0);
	}


	@Override
	public String toString () {

		return file.getRefName() + "[" + (origin != null ? origin : candidate) + "]";
	}

	public ConflictRegion getFile () {

		return file;
	}

	public @Nullable Change getOrigin () {

		return origin;
	}

	public @Nullable ReferenceEntry getCandidate () {

		return candidate;
	}
}
