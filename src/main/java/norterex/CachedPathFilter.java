package norterex;

import java.util.Objects;

/**
 * Remembers only the most recent path and its result.
 */
class CachedPathFilter {

	private final PathFilter2 checker;
	private UnixPath lastPath;
	private Boolean lastResult;

	public CachedPathFilter(PathFilter2 checker) {
		this.checker = checker;
	}

	public boolean matches(UnixPath path) {
		// Reuse the result when asked for the same path again.
		if (Objects.equals(lastPath, path) && lastResult != null) {
			return lastResult;
		}

		UnixPath parent = path.getParent();
		// A path also matches when its container matches; the root has no parent, so the container
		// check uses the root itself.
		boolean matches = checker.matchesPath(path, true) ||
				(parent == null && checker.matchesContainer(path)) ||
				(parent != null && checker.matchesContainer(parent));
		lastPath = path;
		lastResult = matches;
		return matches;
	}

}
