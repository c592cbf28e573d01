package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides information about a parent of the log revision.
 */
public final class LogParent {
  /**
   * The parent index is stored but has no getter in this class.
   */
  private final @NotNull TextSource2 revision;
  private final int parentIndex;

  public LogParent(@NotNull TextSource2 revision, int parentIndex) {
    this.revision = revision;
    this.parentIndex = parentIndex;
  }

  /**
   * Returns the parent of the displayed revision.
   */
  public TextSource2 getRevision() {
    return revision;
  }
}
