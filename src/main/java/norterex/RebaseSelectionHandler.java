/*
 * Repository task that rebases HEAD onto the single pending commit entry of a stash view
 * selection. isApplicableTo needs one selected repository and one commit entry that
 * CherryPickMergeAction.isPendingEntry accepts. performOn reads the entry again and calls
 * RebaseActions.rebaseCommit, which shows the confirmation dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseSelectionHandler extends AbstractRepoTask {
  private final RangeLookup repository;
  private final PageSource options;
  private final BranchCallback context;
  private final ViewActionContext settings;

  public RebaseSelectionHandler(@NotNull StashViewModel request,
                                @NotNull RangeLookup repository,
                                @NotNull PageSource options,
                                @NotNull BranchCallback context,
                                @NotNull ViewActionContext settings) {
    super(request, settings);
    this.repository = repository;
    this.options = options;
    this.context = context;
    this.settings = settings;
    // register runs only after every field has been assigned.
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel request) {
    if (request.getSingleSelection() == null) {
      return false;
    }
    CommitEntry pending = request.getExtraState().getSingleCommitEntry();
    if (pending == null) {
      return false;
    }
    return CherryPickMergeAction.isPendingEntry(pending);
  }

  @Override
  protected void performOn(@NotNull StashViewModel request) {
    // checkNotNull relies on isApplicableTo having seen a selection. The entry is fetched again,
    // and a null entry returns quietly.
    RepoScanner2 repo = Assertions.checkNotNull(request.getSingleSelection());
    CommitEntry pending = request.getExtraState().getSingleCommitEntry();
    if (pending == null) {
      return;
    }
    RebaseActions.rebaseCommit(pending.getCommitRef(), repo, repository, options, context, settings,
      OutputPatterns.forMerge("git.rebase", settings.getSuppressionStore()));
  }
}
