package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a working tree scan covers: root paths, each with the depth the scan reaches below it.
 * Adding a path twice keeps the deeper of the two depths.
 */
public final class ScanFactory {

	private final Map<UnixPath, DepthLevel> depthByRoot = new HashMap<>();

	public ScanFactory() {
	}

	/**
	 * @return a scan of the given ranges
	 */
	@NotNull
	public static ScanFactory create(@NotNull Collection<? extends ScanFilter> filters) {
		final ScanFactory result = new ScanFactory();
		for (Object filter : filters) {
			result.addStatus(((ScanFilter) filter).getPath(), ((ScanFilter) filter).getDepth());
		}
		return result;
	}

	/**
	 * @return a scan of the one range
	 */
	@NotNull
	public static ScanFactory create(@NotNull ScanFilter filter) {
		return create(Collections.singleton(filter));
	}

	/**
	 * @return a scan of one path to the given depth
	 */
	@NotNull
	public static ScanFactory of(@NotNull UnixPath path, @NotNull DepthLevel depth) {
		final ScanFactory result = new ScanFactory();
		result.addStatus(path, depth);
		return result;
	}

	/**
	 * @return a scan of just the given paths, nothing below them
	 */
	@NotNull
	public static ScanFactory of(@NotNull Collection paths) {
		final ScanFactory result = new ScanFactory();
		for (Object path : paths) {
			result.addStatus((UnixPath) path, DepthLevel.EMPTY);
		}
		return result;
	}

	/**
	 * @return whether the ranges reach the whole working tree
	 */
	public static boolean needsFullScan(@NotNull Collection<? extends ScanFilter> filters) {
		return create(filters).depthOf(UnixPath.ROOT) == DepthLevel.INFINITY;
	}

	/**
	 * @return how many root paths the scan has
	 */
	public static int rangeSize(@NotNull ScanFactory scan) {
		return scan.depthByRoot.size();
	}

	/**
	 * A coarser scan that covers at least what the given one covers, each root path moved up to its
	 * parent: a path scanned alone becomes its parent's direct entries, a path scanned with
	 * anything below it becomes the whole parent. The root stays as it is.
	 */
	@NotNull
	public static ScanFactory parentRange(@NotNull ScanFactory scan) {
		final ScanFactory result = new ScanFactory();
		for (Map.Entry<UnixPath, DepthLevel> entry : scan.depthByRoot.entrySet()) {
			final UnixPath parent = entry.getKey().getParent();
			if (parent == null) {
				result.addStatus(entry.getKey(), entry.getValue());
			} else if (entry.getValue() == DepthLevel.EMPTY) {
				result.addStatus(parent, DepthLevel.IMMEDIATES);
			} else {
				result.addStatus(parent, DepthLevel.INFINITY);
			}
		}
		return result;
	}

	/**
	 * Adds every given range, as addStatus does.
	 */
	public void addRanges(@NotNull Collection<ScanFilter> ranges) {
		for (ScanFilter range : ranges) {
			addStatus(range.getPath(), range.getDepth());
		}
	}

	/**
	 * Adds a root path; a path already present keeps the deeper depth.
	 */
	public void addStatus(@NotNull UnixPath path, @NotNull DepthLevel depth) {
		final DepthLevel current = depthByRoot.get(path);
		if (current == null || !DepthLevel.isAtLeast(current, depth)) {
			depthByRoot.put(path, depth);
		}
	}

	/**
	 * @return the root paths
	 */
	@NotNull
	public Set<UnixPath> getRoots() {
		return Collections.unmodifiableSet(depthByRoot.keySet());
	}

	/**
	 * @return the scan as ranges: one per root path, with the depth the scan reaches below it
	 */
	@NotNull
	public Set<ScanFilter> getPaths() {
		final Set<ScanFilter> result = new HashSet<>();
		for (Map.Entry<UnixPath, DepthLevel> entry : depthByRoot.entrySet()) {
			result.add(new ScanFilter(entry.getKey(), entry.getValue()));
		}
		return result;
	}

	/**
	 * @return how deep the scan reaches below the path: its own depth when it is a root, INFINITY
	 * when a root above it is scanned completely, EMPTY when its parent is scanned with its
	 * children; null when the scan does not reach it
	 */
	@Nullable
	public DepthLevel depthOf(@NotNull UnixPath path) {
		DepthLevel result = depthByRoot.get(path);
		if (result == DepthLevel.INFINITY) {
			return result;
		}
		final UnixPath parent = path.getParent();
		if (parent != null) {
			final DepthLevel parentDepth = depthByRoot.get(parent);
			if (result == null && parentDepth != null && DepthLevel.isAtLeast(parentDepth, DepthLevel.FILES)) {
				result = DepthLevel.EMPTY;
			}
		}
		for (UnixPath ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
			if (depthByRoot.get(ancestor) == DepthLevel.INFINITY) {
				return DepthLevel.INFINITY;
			}
		}
		return result;
	}

	/**
	 * @return whether the scan reaches the path
	 */
	public boolean spans(@NotNull UnixPath path, boolean ignoreCase) {
		for (Map.Entry<UnixPath, DepthLevel> entry : depthByRoot.entrySet()) {
			if (ScanFilter.impliesWithFlag(entry.getKey(), entry.getValue(), path, ignoreCase)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return depthByRoot.toString();
	}
}
