package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a working tree that a status scan covers, given as scan filters: each reaches its
 * own path, its direct files with depth FILES, its direct files and directories with IMMEDIATES,
 * and everything below it with INFINITY.
 */
public final class ScanPathFilter {

  private final Set<ScanFilter> filters;
  private final boolean ignoreCase;

  public ScanPathFilter(@NotNull Collection<ScanFilter> filters, boolean ignoreCase) {
    this.filters = new HashSet<>(filters);
    this.ignoreCase = ignoreCase;
  }

  /**
   * Tells whether the filter holds no scan filter at all.
   */
  public boolean isEmpty() {
    return filters.isEmpty();
  }

  /**
   * Tells whether the scan reaches the path, as a file when {@code file} is set, else as a
   * directory.
   */
  public boolean accepts(@NotNull UnixPath path, boolean file) {
    return depthFor(path, file) != null;
  }

  /**
   * Tells whether the directory is a filter's path or lies above one, so that the scan has to enter
   * it.
   */
  public boolean accepts(@NotNull UnixPath directory) {
    final UnixPath dir = key(directory);
    for (ScanFilter filter : filters) {
      if (dir.isSameOrAncestorOf(key(filter.getPath()))) {
        return true;
      }
    }
    return false;
  }

  /**
   * How deep below the path the scan reaches, EMPTY when it reaches the path but nothing below,
   * null when it does not reach the path. {@code file} tells whether the path counts as a file.
   */
  @Nullable
  public DepthLevel depthFor(@NotNull UnixPath path, boolean file) {
    final UnixPath candidate = key(path);
    DepthLevel result = null;
    for (ScanFilter filter : filters) {
      final UnixPath root = key(filter.getPath());
      final DepthLevel depth = filter.getDepth();
      if (root.equals(candidate)) {
        result = DepthLevel.max(result, depth);
      } else if (depth == DepthLevel.INFINITY && root.isAncestorOf(candidate)) {
        result = DepthLevel.max(result, DepthLevel.INFINITY);
      } else if (root.equals(candidate.getParent()) && DepthLevel.isAtLeast(depth, file ? DepthLevel.FILES : DepthLevel.IMMEDIATES)) {
        result = DepthLevel.max(result, DepthLevel.EMPTY);
      }
    }
    return result;
  }

  /**
   * The filters that reach into the directory {@code root} (a submodule), relative to it.
   */
  @NotNull
  public Set<ScanFilter> getFiltersFor(@NotNull UnixPath root) {
    final Set<ScanFilter> result = new LinkedHashSet<>();
    for (ScanFilter filter : filters) {
      final UnixPath relative = ignoreCase ? key(filter.getPath()).relativeTo(key(root)) : filter.getPath().relativeTo(root);
      if (relative != null) {
        result.add(new ScanFilter(relative, filter.getDepth()));
      }
    }
    final DepthLevel depth = depthFor(root, false);
    if (depth != null) {
      result.add(new ScanFilter(UnixPath.ROOT, depth));
    }
    return result;
  }

  @NotNull
  private UnixPath key(@NotNull UnixPath path) {
    return ignoreCase ? path.toLowerCaseKey() : path;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ScanPathFilter)) {
      return false;
    }
    final ScanPathFilter other = (ScanPathFilter) obj;
    return ignoreCase == other.ignoreCase && filters.equals(other.filters);
  }

  @Override
  public int hashCode() {
    return filters.hashCode() * 2 + (ignoreCase ? 1 : 0);
  }

  @Override
  public String toString() {
    return filters + (ignoreCase ? " (ignoring case)" : "");
  }
}
