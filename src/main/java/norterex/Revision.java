/*
 * Push settings section holding two values. One is whether to push the current branch, true by
 * default. The other is the last non-default remote branch name, null until set. writeTo and
 * readFrom use the keys "pushCurrentBranch" and "lastNonDefaultRemoteBranch". readFrom falls back
 * to the current values, so missing keys keep them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Revision implements Persistable {

  /**
   * Starts as true, so a new section, or one read from data without this key, keeps that value.
   */
  private boolean pushCurrentBranch = true;
  private String lastNonDefaultRemoteBranch;

  @Nullable
  public String getLastNonDefaultRemoteBranch() {
    return this.lastNonDefaultRemoteBranch;
  }

  public void setLastNonDefaultRemoteBranch(@Nullable String lastNonDefaultRemoteBranch) {
    this.lastNonDefaultRemoteBranch = lastNonDefaultRemoteBranch;
  }

  @Override
  public void writeTo(@NotNull ValueWriter writer) {
    if (writer == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    writer.putBoolean("pushCurrentBranch", this.pushCurrentBranch);
    writer.putString("lastNonDefaultRemoteBranch", this.lastNonDefaultRemoteBranch);
  }

  @Override
  public void readFrom(@NotNull ValueReader reader) throws DataException {
    if (reader == null) {
      throw new IllegalArgumentException(
          String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    this.pushCurrentBranch = reader.getBoolean("pushCurrentBranch", this.pushCurrentBranch);
    this.lastNonDefaultRemoteBranch = reader.getString("lastNonDefaultRemoteBranch", this.lastNonDefaultRemoteBranch);
  }
}
