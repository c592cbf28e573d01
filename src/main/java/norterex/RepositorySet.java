package norterex;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories (as root paths) a status or commit covers, in the order they were added and
 * each at most once. RepoPath refuses equals and hashCode, so the roots are keyed by their files.
 */
public class RepositorySet implements Iterable<RepoPath> {

  /** The repository roots, by their files. */ private final Map<File, RepoPath> paths = new LinkedHashMap<>();

  /** Adds a repository root; one already present is kept once. */
  public void add(@NotNull RepoPath path) {
    paths.putIfAbsent(path.getFile(), path);
  }

  /** Adds every repository root of the other set. */
  public void addAll(@NotNull RepositorySet other) {
    other.paths.forEach(paths::putIfAbsent);
  }

  /** @return whether every repository root of the other set is in this one */
  public boolean containsAll(@NotNull RepositorySet other) {
    return paths.keySet().containsAll(other.paths.keySet());
  }

  /** @return the number of repository roots */
  public int size() {
    return paths.size();
  }

  @Override
  @NotNull
  public Iterator<RepoPath> iterator() {
    return paths.values().iterator();
  }
}
