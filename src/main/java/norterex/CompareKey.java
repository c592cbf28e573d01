/*
 * Immutable key made of a repository, a path and a text filter, each of which may be null. The
 * equals method compares repositories by root through DirectoryRepository.sameRoot, and the other
 * two parts with Objects.equals.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class CompareKey {

  private final DirectoryRepository commit;
  private final TextSource2 path;
  private final TextOptions filter;

  public CompareKey(@Nullable DirectoryRepository commit,
      @Nullable TextSource2 path, @Nullable TextOptions filter) {
    this.commit = commit;
    this.path = path;
    this.filter = filter;
  }

  @Override
  public String toString() {
    return String.valueOf(this.commit) + this.path;
  }

  @Override
  public boolean equals(Object obj) {
    // The exact class is compared, so null and objects of any other class are never equal.
    if (obj == null || obj.getClass() != this.getClass()) {
      return false;
    }

    CompareKey other = (CompareKey) obj;
    // Two keys whose repository objects differ but share a root, with equal path and filter, are
    // equal; hashCode gives both the same value.
    return DirectoryRepository.sameRoot(this.commit, other.commit) &&
        Objects.equals(this.path, other.path) && Objects.equals(this.filter, other.filter);
  }

  @Override
  public int hashCode() {
    // The repository is left out because equals matches it by root.
    return (this.path != null ? this.path.hashCode() : 0) ^
        (this.filter != null ? this.filter.hashCode() : 0);
  }

  @Nullable
  public DirectoryRepository getCommit() {
    return this.commit;
  }

  @Nullable
  public TextSource2 getPath() {
    return this.path;
  }

  @Nullable
  public TextOptions getFilter() {
    return this.filter;
  }

  /**
   * True only when all three parts are non-null.
   */
  public boolean isComplete() {
    return this.commit != null && this.path != null && this.filter != null;
  }
}
