/*
 * Decides whether an interactive rebase can start from a commit selection, and starts it. canRun
 * and run both use findPendingCommit, so the menu entry is offered by the same test that run
 * applies. run passes the commit's ref and repository to RebaseActions.runRebaseCommit with merge
 * output patterns under the interactive rebase key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseInteractiveHelper {
  private final BranchCallback context;
  private final ViewActionContext settings;
  private final RangeLookup repository;
  private final PageSource options;

  public RebaseInteractiveHelper(@NotNull BranchCallback context,
                                 @NotNull ViewActionContext settings,
                                 @NotNull RangeLookup repository,
                                 @NotNull PageSource options) {
    this.context = context;
    this.settings = settings;
    this.repository = repository;
    this.options = options;
  }

  public boolean canRun(@NotNull CommitSelection3 selection) {
    return findPendingCommit(selection) != null;
  }

  public void run(@NotNull CommitSelection3 selection) {
    EditableCommit commit = findPendingCommit(selection);
    if (commit == null) {
      return;
    }
    RebaseActions.runRebaseCommit(commit.getCommitRef(), commit.getRepository(), context, settings, repository, options,
      OutputPatterns.forMerge("git.rebase.interactive", settings.getSuppressionStore()));
  }

  @Nullable
  private EditableCommit findPendingCommit(@NotNull CommitSelection3 selection) {
    // Only a single commit that can be squashed and is not published qualifies. A null,
    // non-squashable or published commit yields null.
    EditableCommit commit = (EditableCommit)selection.getSingleCommit();
    if (commit == null || !commit.canBeSquashed() || commit.isPublished()) {
      return null;
    }
    return commit;
  }
}
