package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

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

	@Override
	public String toString() {
		return entries.toString();
	}
}
