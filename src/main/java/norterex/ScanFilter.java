package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A path of a working tree together with how deep below it a status scan or refresh reaches.
 */
public final class ScanFilter {

	/**
	 * The whole working tree.
	 */
	public static final ScanFilter ALL = new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY);

	@NotNull
	private final UnixPath path;
	@NotNull
	private final DepthLevel depth;

	public ScanFilter(@NotNull UnixPath path, @NotNull DepthLevel depth) {
		this.path = path;
		this.depth = depth;
	}

	/**
	 * Tells whether scanning {@code path} to the given depth reaches {@code other}: the path
	 * itself always, its direct children with FILES or IMMEDIATES, everything below it with
	 * INFINITY.
	 *
	 * @param ignoreCase whether the paths are compared ignoring case
	 */
	public static boolean impliesWithFlag(@NotNull UnixPath path, @NotNull DepthLevel depth, @NotNull UnixPath other, boolean ignoreCase) {
		final UnixPath root = ignoreCase ? path.toLowerCaseKey() : path;
		final UnixPath candidate = ignoreCase ? other.toLowerCaseKey() : other;
		if (root.equals(candidate)) {
			return true;
		}
		if (depth == DepthLevel.INFINITY) {
			return root.isAncestorOf(candidate);
		}
		if (depth == DepthLevel.FILES || depth == DepthLevel.IMMEDIATES) {
			return root.equals(candidate.getParent());
		}
		return false;
	}

	@NotNull
	public UnixPath getPath() {
		return path;
	}

	@NotNull
	public DepthLevel getDepth() {
		return depth;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ScanFilter)) {
			return false;
		}
		final ScanFilter other = (ScanFilter) obj;
		return path.equals(other.path) && depth == other.depth;
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, depth);
	}

	@Override
	public String toString() {
		return path + " (" + depth + ")";
	}
}
