/*
 * Declares lookups that choose one remote from a collection and a branch within a remote.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RevisionResolver2 {

  @Nullable
  SvnRemoteConfig findRemote(@NotNull Collection remotes);

  @Nullable
  BranchBinding findBranch(@NotNull SvnRemoteConfig source);

}
