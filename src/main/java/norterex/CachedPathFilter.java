/*
 * Caches the outcome for the most recent path only, so repeated queries for one path call the
 * checker once. A path matches if the checker accepts it with the extra flag, or accepts its
 * parent (or the path itself when it has no parent).
 */
package norterex;

import java.util.Objects;

class CachedPathFilter {

	private final ScanPathFilter checker;
	private UnixPath lastPath;
	/**
	 * Null until the first call, so the first query always reaches the checker.
	 */
	private Boolean lastResult;

	public CachedPathFilter(ScanPathFilter checker) {
		this.checker = checker;
	}

	public boolean matches(UnixPath path) {
		// Reuse the result when asked for the same path again.
		if (Objects.equals(lastPath, path) && lastResult != null) {
			return lastResult;
		}

		UnixPath parent = path.getParent();
		boolean matches = checker.accepts(path, true) ||
				(parent == null && checker.accepts(path)) ||
				(parent != null && checker.accepts(parent));
		lastPath = path;
		lastResult = matches;
		return matches;
	}

}
