package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The submodule entries known for a repository: those configured in .gitmodules first, then
 * those a scan found. Immutable.
 */
public final class SubmoduleList {

	private static final SubmoduleList EMPTY = new SubmoduleList(Collections.emptyList());

	@NotNull
	private final List entries;

	public SubmoduleList(@NotNull List entries) {
		this.entries = Collections.unmodifiableList(new ArrayList(entries));
	}

	/**
	 * @return the list without entries
	 */
	@NotNull
	public static SubmoduleList empty() {
		return EMPTY;
	}

	/**
	 * @return the first entry at the path, or null if there is none
	 */
	@Nullable
	public SubmoduleView find(@NotNull UnixPath path) {
		for (Object entry : entries) {
			if (((SubmoduleView) entry).getPath().equals(path)) {
				return (SubmoduleView) entry;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
