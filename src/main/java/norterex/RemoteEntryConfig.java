package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local branch's tracking configuration as read from its [branch "name"] section: the remote
 * it tracks (none for remote "."), the merge ref on that remote, the upstream and existing
 * tracking branch derived from them, the rebase setting and the branch's push remote.
 */
public class RemoteEntryConfig implements TrackingConfig {

  /** Name of the branch section. */ @NotNull private final String name;
  /** The local branch. */ @NotNull private final BranchName ref;
  /** Remote the branch tracks; null for remote "." or an unknown remote. */ @Nullable private final RemoteRef mapping;
  /** Whether the upstream is another local branch (remote "."). */ private final boolean symbolic;
  /** The upstream when it exists in the repository. */ @Nullable private final BranchName targetRef;
  /** Upstream built from remote and merge ref, existing or not. */ @Nullable private final BranchName fallbackSpec;
  /** The merge ref, i.e. the branch on the remote. */ @Nullable private final BranchName pushSpec;
  /** branch.name.rebase; null when unset. */ @Nullable private final Boolean rebaseOnPull;
  /** branch.name.pushRemote; null when unset or unknown. */ @Nullable private final RemoteRef tagMapping;

  public RemoteEntryConfig(@NotNull String name, @NotNull BranchName ref, @Nullable RemoteRef mapping, boolean symbolic,
                           @Nullable BranchName targetRef, @Nullable BranchName fallbackSpec, @Nullable BranchName pushSpec,
                           @Nullable Boolean rebaseOnPull, @Nullable RemoteRef tagMapping) {
    this.name = name;
    this.ref = ref;
    this.mapping = mapping;
    this.symbolic = symbolic;
    this.targetRef = targetRef;
    this.fallbackSpec = fallbackSpec;
    this.pushSpec = pushSpec;
    this.rebaseOnPull = rebaseOnPull;
    this.tagMapping = tagMapping;
  }

  @Override
  @NotNull
  public BranchName getRef() {
    return ref;
  }

  @Override
  public boolean isSymbolic() {
    return symbolic;
  }

  /** @return the upstream branch when it exists in the repository */
  @Override
  @Nullable
  public BranchName getTargetRef() {
    return targetRef;
  }

  /** @return the remote the branch tracks, or null */
  @Nullable
  public RemoteRef getMapping() {
    return mapping;
  }

  /** @return the upstream built from remote and merge ref, whether or not it exists */
  @Nullable
  public BranchName getFallbackSpec() {
    return fallbackSpec;
  }

  /** @return the merge ref, the branch on the remote that this branch pushes to */
  @Nullable
  public BranchName getPushSpec() {
    return pushSpec;
  }

  /** @return whether pulling rebases (branch.name.rebase), or null when unset */
  @Nullable
  public Boolean getForce() {
    return rebaseOnPull;
  }

  /** @return the branch's push remote (branch.name.pushRemote), or null */
  @Nullable
  public RemoteRef getTagMapping() {
    return tagMapping;
  }

  @Override
  public String toString() {
    return name + " -> " + fallbackSpec + (Boolean.TRUE.equals(rebaseOnPull) ? " (rebase)" : "");
  }
}
