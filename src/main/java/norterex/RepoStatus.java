/*
 * Immutable value describing a submodule: its status, index entry, head URL, two commit ids and
 * changed and dirty flags. Only the status, index entry, head URL and changed flag have getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoStatus {

  private final SubmoduleStatus state;
  private final ExternalEntry indexState;
  private final SvnUrl headRef;
  private final CommitHash commitId;
  private final CommitHash otherCommit;
  private final boolean changed;
  private final boolean dirty;

  public RepoStatus(@NotNull SubmoduleStatus state,
                    @NotNull ExternalEntry indexState,
                    @Nullable SvnUrl headRef,
                    @Nullable CommitHash commitId,
                    @Nullable CommitHash otherCommit,
                    boolean changed, boolean dirty) {
    this.state = state;
    this.indexState = indexState;
    this.headRef = headRef;
    this.commitId = commitId;
    this.otherCommit = otherCommit;
    this.changed = changed;
    this.dirty = dirty;
  }

  @NotNull
  public SubmoduleStatus getState() {
    final SubmoduleStatus result = state;
    return result;
  }

  public ExternalEntry getIndexState() {
    return indexState;
  }

  @Nullable
  public SvnUrl getHeadRef() {
    return headRef;
  }

  public boolean isChanged() {
    return changed;
  }
}
