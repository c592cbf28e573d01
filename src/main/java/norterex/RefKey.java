/*
 * Value key pairing a from path and a to path with a depth and a shallow flag. Equality and
 * hashing cover all four fields, so instances can act as map or set keys. StatusEntryNode requires
 * its own status path to equal from when shallow and to otherwise.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RefKey {
	private final UnixPath from;
	private final UnixPath to;
	private final int depth;
	private final boolean shallow;

	public RefKey(@NotNull UnixPath from, @NotNull UnixPath to, int depth, boolean shallow) {
		this.from = from;
		this.to = to;
		this.depth = depth;
		this.shallow = shallow;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RefKey)) {
			return false;
		} else {
			RefKey k = (RefKey) o;
			return Objects.equals(this.from, k.from) && Objects.equals(this.to, k.to) && this.depth == k.depth && this.shallow == k.shallow;
		}
	}

	@Override
	public int hashCode() {
		// XOR of the parts. Swapping from and to gives the same hash, and equal from and to cancel
		// out, so the hash becomes depth ^ 1 when shallow; equals still tells such keys apart.
		return this.from.hashCode() ^ this.to.hashCode() ^ this.depth ^ (this.shallow ? 1 : 0);
	}

	@NotNull
	public UnixPath getFrom() {
		UnixPath from = this.from;
		if (from == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return from;
		}
	}

	@NotNull
	public UnixPath getTo() {
		UnixPath to = this.to;
		if (to == null) {
			 {
				 throw new IllegalStateException(String.format("@%s method must not return null", new Object[]{"NotNull"}));
			}
		} else {
			return to;
		}
	}

	public int getDepth() {
		return this.depth;
	}

	public boolean isShallow() {
		return this.shallow;
	}
}
