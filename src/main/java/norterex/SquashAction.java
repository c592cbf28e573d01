/*
 * Repository-selection action labelled "Squash Commits" that hands both isRelevant and
 * onRefChanged to a squash command, each working on the selection's outgoing model.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SquashAction extends RefWatcher {
  private final SquashCommand delegate;

  public SquashAction(@NotNull HgRepositorySelection event, @NotNull MercurialViewContext mercurialViewContext,
                      @NotNull MoveCommitTreeModel moveCommitTreeModel,
                      @NotNull CommitPanelFactory commitPanelFactory, @NotNull WindowStateProvider windowStateProvider,
                      @NotNull DateFormatSource dateFormatSource) {
    super("Squash Commits", event, mercurialViewContext);
    // The view context serves as command context and the move-commit tree model as callback. The
    // action itself is passed as outer, and the final flag is false.
    delegate = new SquashChangeFactory(this, mercurialViewContext,
        moveCommitTreeModel, new CommitMessageFormHandler(commitPanelFactory),
        windowStateProvider, dateFormatSource, false);
  }

  @Override
  protected boolean isRelevant(@NotNull HgRepositorySelection event) {
    return delegate.canExecute(event.getOutgoingModel());
  }

  @Override
  protected void onRefChanged(@NotNull HgRepositorySelection event) {
    delegate.execute(event.getOutgoingModel());
  }
}
