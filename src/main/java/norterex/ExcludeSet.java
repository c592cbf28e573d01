/*
 * Set of enabled Mercurial extensions read from EnabledExtensions, copied on construction and
 * never changed afterwards. Equality and hash code depend only on the contained extensions, so two
 * snapshots with the same extensions compare equal. empty() is used when a directory has no hg
 * directory.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ExcludeSet {
  private final Set paths;

  public static ExcludeSet empty() {
    return new ExcludeSet(Collections.emptySet());
  }

  public static ExcludeSet of(final EnabledExtensions extensions) {
    return new ExcludeSet(new HashSet(extensions.getExtensions()));
  }

  private ExcludeSet(@NotNull final Set paths) {
    // Copies the input, so the set cannot be changed through the caller's collection.
    this.paths = new HashSet(paths);
  }

  @Override
  public int hashCode() {
    return this.paths.hashCode();
  }

  @Override
  public boolean equals(final Object o) {
    if (o == null || o.getClass() != this.getClass()) {
      return false;
    }
    final ExcludeSet set = (ExcludeSet)o;
    return this.paths.equals(set.paths);
  }

  public boolean contains(@NotNull final HgExtension extension2) {
    return this.paths.contains(extension2);
  }
}
