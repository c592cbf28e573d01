/*
 * Wraps either one revision or the INDEX singleton, which stores null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RevisionSpec {
  // stands for the index instead of a commit
  public static final RevisionSpec INDEX = new RevisionSpec(null);

  public static RevisionSpec of(@NotNull TextSource2 rev) {
    return new RevisionSpec(rev);
  }

  private final TextSource2 revision;

  private RevisionSpec(@Nullable TextSource2 revision) {
    this.revision = revision;
  }

  @Override
  public String toString() {
    // INDEX is recognised by identity, so it prints as "index".
    if (this == INDEX) {
      return "index";
    }
    return NullChecks.checkNotNull(revision).toString();
  }

  @NotNull
  public TextSource2 getRevision() {
    // The stored value goes through NullChecks.checkNotNull, which also covers the null held by
    // INDEX.
    return NullChecks.checkNotNull(revision);
  }
}
