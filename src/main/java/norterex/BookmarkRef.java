package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class BookmarkRef implements NodeKey {

	private final RefName branch;

	public BookmarkRef(@NotNull RefName branch) {
		this.branch = branch;
	}

	@Override
	public String getName() {
		return branch.getDisplayName();
	}

	@Override
	public String getUri() {
		return "bookmark://" + branch.getDisplayName();
	}

	@Override
	public String toString() {
		return getUri();
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the exact same class, so a subclass instance never equals a BookmarkRef;
		// equality and hash rest on the ref name alone.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		} else {
			return Objects.equals(branch, ((BookmarkRef) obj).branch);
		}
	}

	@Override
	public int hashCode() {
		return branch.hashCode();
	}

	public RefName getBranch() {
		return branch;
	}
}
