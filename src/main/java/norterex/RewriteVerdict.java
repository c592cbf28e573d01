/*
 * A fixed set of outcomes for a rewrite check, each with a name, an allowed flag and an optional
 * message. Only OK is allowed and has no message. The three refusals carry the text that
 * getMessage returns.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RewriteVerdict {
  public static final RewriteVerdict OK;
  public static final RewriteVerdict MERGE_COMMIT_OR_BELOW;
  public static final RewriteVerdict NOT_MAIN_LINE;
  public static final RewriteVerdict NOT_GIT_FLOW_BRANCH;

  private final String name;
  private final boolean allowed;
  private final String message;

  static {
    OK = new RewriteVerdict("ok", true, null);
    MERGE_COMMIT_OR_BELOW = new RewriteVerdict("mergeCommitOrBelow", false, "Merge commits (or commits below) can't be modified.");
    NOT_MAIN_LINE = new RewriteVerdict("notMainLine", false, "Not part of your head's primary-parent history");
    NOT_GIT_FLOW_BRANCH = new RewriteVerdict("notGitFlowBranch", false, "At least one of the affected commits does not belong to your current Git-Flow branch.");
  }

  private RewriteVerdict(@NotNull String name2, boolean allowed2, @Nullable String message2) {
    if (name2 == null) {
      throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
    }
    this.name = name2;
    this.allowed = allowed2;
    this.message = message2;
  }

  /**
   * Null for OK.
   */
  @Nullable
  public String getMessage() {
    return this.message;
  }
}
