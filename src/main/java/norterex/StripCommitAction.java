/*
 * Action that strips one selected commit. Applicability is decided by isEnabledFor. Performing the
 * action takes the repository root from the selection, requires the strip extension, and then runs
 * StripConfirmation, which asks the user before any strip job executes.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * performOn and isApplicableTo cast their argument to CommitSelectionModel, so any other argument
 * type fails with ClassCastException.
 */
final class StripCommitAction extends CommitActionBase
{
  final MercurialViewContext context;

  public StripCommitAction(@NotNull CommitSelectionModel selection, @NotNull MercurialViewContext context)
  {
    super(selection);
    this.context = context;
    register();
  }

  /**
   * Enabled only for exactly one selected commit whose file changes are not FileChanges.PUBLIC.
   */
  protected boolean isEnabledFor(@NotNull CommitSelectionModel selection)
  {
    LogEntry singleCommit = selection.getSingleCommit();
    return singleCommit != null && singleCommit.getFileChanges() != FileChanges.PUBLIC;
  }

  protected void stripCommit(@NotNull CommitSelectionModel selection)
  {
    RepoState root = selection.getRoot();
    MercurialActionBase.checkExtensionsEnabled(root, Collections.singleton(HgExtension.STRIP), StripCommitLabels.getStripCommitText(), context, new StripConfirmation(this, selection, root));
  }

  @Override
  protected void performOn(@NotNull Object args)
  {
    stripCommit((CommitSelectionModel)args);
  }

  @Override
  protected boolean isApplicableTo(@NotNull Object args)
  {
    return isEnabledFor((CommitSelectionModel)args);
  }
}
