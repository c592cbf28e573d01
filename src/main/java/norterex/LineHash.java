package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a line as lines are compared, e.g. with white space collapsed, and its hash.
 * Two lines are equal when their contents are; the hash only makes unequal lines quick to tell.
 */
public final class LineHash {

	@NotNull
	private final byte[] bytes;

	private final long hash;

	/**
	 * @param hash the hash of the bytes, or 0 to compute it here
	 */
	public LineHash(long hash, @NotNull byte[] bytes) {
		this.bytes = bytes;
		this.hash = hash != 0L ? hash : Arrays.hashCode(bytes);
	}

	/**
	 * The content; the array is held by reference, not copied.
	 */
	@NotNull
	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public int hashCode() {
		return (int) (hash ^ (hash >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LineHash)) {
			return false;
		}
		final LineHash other = (LineHash) obj;
		return hash == other.hash && Arrays.equals(bytes, other.bytes);
	}
}
