/*
 * Declares resolving a commit hash to a non-null MaybeValue.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommitInfoSource {

  @NotNull
  MaybeValue resolveCommit(@NotNull CommitHash id);
}
