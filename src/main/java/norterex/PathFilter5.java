package norterex;

import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/**
 * Tree filter for a single path, optionally ignoring case: the walk stops at the path and at the
 * directories above it, and {@link #include} tells whether the current entry is the path itself.
 */
public class PathFilter5 extends TreeFilter {

	private final String path;
	private final boolean ignoreCase;

	@NotNull
	public static PathFilter5 create(@NotNull String path, boolean ignoreCase) {
		return new PathFilter5(path, ignoreCase);
	}

	private PathFilter5(@NotNull String path, boolean ignoreCase) {
		this.path = path;
		this.ignoreCase = ignoreCase;
	}

	@Override
	public boolean include(TreeWalk walker) {
		return matchFilter(walker) == 0;
	}

	/**
	 * 0 for the path itself, -1 for a directory above it, 1 for anything else.
	 */
	@Override
	public int matchFilter(TreeWalk walker) {
		final String current = walker.getPathString();
		if (sameName(current, path)) {
			return 0;
		}
		if (walker.isSubtree() && path.length() > current.length() && path.charAt(current.length()) == '/'
				&& sameName(current, path.substring(0, current.length()))) {
			return -1;
		}
		return 1;
	}

	private boolean sameName(@NotNull String a, @NotNull String b) {
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	@Override
	public boolean shouldBeRecursive() {
		return false;
	}

	@Override
	public TreeFilter clone() {
		// Immutable, so the instance can be shared.
		return this;
	}
}
