/*
 * Holds the old and new line lists, the mapping of changed blocks between them, and the two
 * commits, and checks on construction that they agree. Commit paths must equal the matching sides
 * of the mapping, and the last block's end offsets must fit within the line counts; a mismatch
 * fails an assertion or throws RegistrationException. Getters hand out read-only views of the line
 * lists.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DiffResult {

  private final List beforeLines;
  private final List afterLines;
  private final RefMapping blocks;
  private final Commit beforeCommit;
  private final Commit afterCommit;

  public DiffResult(@Nullable List beforeLines,
                    @Nullable List afterLines,
                    @Nullable RefMapping blocks,
                    @Nullable Commit beforeCommit,
                    @Nullable Commit afterCommit) {
    // The after commit is paired with the mapping's first path and the before commit with its
    // second; each check is skipped when either value is null.
    Assertions.check(afterCommit == null || blocks == null || afterCommit.getSourcedPath().equals(blocks.getFirst()));
    Assertions.check(beforeCommit == null || blocks == null || beforeCommit.getSourcedPath().equals(blocks.getSecond()));

    this.beforeLines = beforeLines;
    this.afterLines = afterLines;
    this.blocks = blocks;
    this.beforeCommit = beforeCommit;
    this.afterCommit = afterCommit;

    List blockList = blocks != null
        ? blocks.getItems()
        : null;

    // Only the last chunk's old end is compared. For example, a before list of 10 lines passes
    // when that end is 10 but throws when it is 12.
    if (beforeLines != null && blockList != null && blockList.size() != 0 && ((DiffChunk) blockList.get(blockList.size() - 1)).getEndOld() > beforeLines.size()) {
      throw new RegistrationException(
          "BEFORE COMMIT:\n"      + beforeCommit         + "\n"
          + "AFTER COMMIT:\n"       + afterCommit          + "\n"
          + "BEFORE LINES:\n"       + beforeLines.size()   + "\n"
          + "DIFFERENCE BLOCKS:\n"  + blocks
      );
    }

    // Applies the same bound to the new side, using the last chunk's new end against the after
    // line count.
    if (afterLines != null && blockList != null && blockList.size() != 0 && ((DiffChunk) blockList.get(blockList.size() - 1)).getEndNew() > afterLines.size()) {
      throw new RegistrationException(
          "BEFORE COMMIT:\n"       + beforeCommit         + "\n"
          + "AFTER COMMIT:\n"        + afterCommit          + "\n"
          + "AFTER LINES:\n"         + afterLines.size()    + "\n"
          + "DIFFERENCE BLOCKS:\n"   + blocks
      );
    }
  }

  @Override
  public String toString() {
    // Prints sizes rather than contents, so the text stays short even for large diffs.
    return
        "(beforeCommit=" + beforeCommit
        + ",afterCommit=" + afterCommit
        + ",beforeLines=" + (beforeLines != null ? beforeLines.size() : "null")
        + ",afterLines=" + (afterLines != null ? afterLines.size() : "null")
        + ",blocks=" + (blocks != null ? blocks.getItems().size() : "null")
        + ")";
  }

  /**
   * Returns an unmodifiable view on the old lines.
   */
  @Nullable
  public List getBeforeLines() {
    // The view reflects later changes to the stored list, because it wraps that list rather than
    // copying it.
    return beforeLines != null
        ? Collections.unmodifiableList(beforeLines)
        : null;
  }

  /**
   * Returns an unmodifiable view on the new lines.
   */
  @Nullable
  public List getAfterLines() {
    return afterLines != null
        ? Collections.unmodifiableList(afterLines)
        : null;
  }

  @Nullable
  public RefMapping getBlocks() {
    return blocks;
  }

  @Nullable
  public Commit getBeforeCommit() {
    return beforeCommit;
  }

  @Nullable
  public Commit getAfterCommit() {
    return afterCommit;
  }
}
