package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a Mercurial bookmark in the log by its name.
 */
public class BookmarkRef2 implements NodeKey {

	@NotNull private final RefName bookmark;

	public BookmarkRef2(@NotNull RefName bookmark) {
		this.bookmark = bookmark;
	}

	@Override
	public String getName() {
		return bookmark.getName();
	}

	@Override
	public String getUri() {
		return "bookmark://" + bookmark.getName();
	}

	@Override
	public String toString() {
		return getUri();
	}

	@Override
	public final boolean equals(Object obj) {
		// Exact class comparison, so a bookmark never equals a branch of the same name.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return bookmark.equals(((BookmarkRef2) obj).bookmark);
	}

	@Override
	public final int hashCode() {
		return bookmark.hashCode();
	}
}
