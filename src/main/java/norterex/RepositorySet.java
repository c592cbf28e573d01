package norterex;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories (as root paths) a status or commit covers, in the order they were added and
 * each at most once.
 */
public class RepositorySet implements Iterable<RepoPath> {

  /** The repository roots. */ private final Set<RepoPath> paths = new LinkedHashSet<>();

  /** Adds a repository root; one already present is kept once. */
  public void add(@NotNull RepoPath path) {
    paths.add(path);
  }

  /** Adds every repository root of the other set. */
  public void addAll(@NotNull RepositorySet other) {
    paths.addAll(other.paths);
  }

  /** @return whether every repository root of the other set is in this one */
  public boolean containsAll(@NotNull RepositorySet other) {
    return paths.containsAll(other.paths);
  }

  /** @return the number of repository roots */
  public int size() {
    return paths.size();
  }

  @Override
  @NotNull
  public Iterator<RepoPath> iterator() {
    return paths.iterator();
  }
}
