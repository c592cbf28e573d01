/*
 * Starts a rebase for the single selected repository, or handles one already in progress. The
 * static start method shows a dialog and returns true when the repository is in the rebasing
 * state; otherwise it returns false. performOn stops for excluded repositories, then requires the
 * rebase extension before RebaseStarter runs.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Action that starts a rebase.
 */
public final class MercurialRebaseAction extends MercurialActionBase
{
  /**
   * Package-private so that RebaseComputation and RebaseLaunchCallback can reach them through the
   * owner chain when they create the session and the dialog.
   */
  final LogContext repoHolder;
  final WindowStateProvider repoStore;
  final boolean interactive;

  public static boolean start(@NotNull RepoState repo, @NotNull MercurialViewContext context) {
    if (repo.getKind() == HgRepositoryState.REBASING) {
      OperationInProgressDialog dialog = new OperationInProgressDialog("Rebase", RebaseTexts.rebaseName(), !repo.isDirty(), context.getDialogParent());
      dialog.show(new RebaseTaskRunner(dialog, repo, context));
      return true;
    }
    return false;
  }


  public MercurialRebaseAction(boolean interactive, @NotNull HgRepositorySelection selectionEvent, @NotNull LogContext repoHolder, @NotNull WindowStateProvider repoStore, @NotNull MercurialViewContext context)
  {
    super(selectionEvent, context);
    this.interactive = interactive;
    this.repoHolder = repoHolder;
    this.repoStore = repoStore;
    register();
  }

  @Override
  protected boolean isApplicableTo(@NotNull HgRepositorySelection event)
  {
    return event.getSingleSelection() != null;
  }

  @Override
  protected boolean computeApplicable(@NotNull HgRepositorySelection event) {
    return false;
  }

  @Override
  protected void performOn(@NotNull HgRepositorySelection event)
  {
    HgRepositoryNode repository = Assertions.checkNotNull(event.getSingleSelection());
    if (HgRepositoryStateCheck.isExcluded(repository, context)) {
      return;
    }
    checkExtensionsEnabled(repository, Collections.singleton(HgExtension.REBASE), RebaseTexts.rebaseName(), context, new RebaseStarter(this, repository));
  }
}
