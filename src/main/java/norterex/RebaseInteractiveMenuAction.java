/*
 * Menu action that offers an interactive rebase for a commit selection. It delegates both the
 * availability test and the run to a RebaseInteractiveHelper built from the constructor arguments,
 * and takes its commit cache from the journal panel.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseInteractiveMenuAction extends AbstractModifyCommitsAction {
  private final RebaseInteractiveHelper controller;

  public RebaseInteractiveMenuAction(@NotNull StashViewModel request,
                                     @NotNull BranchCallback context,
                                     @NotNull ViewActionContext settings,
                                     @NotNull RangeLookup repository,
                                     @NotNull PageSource options,
                                     @NotNull JournalPanel nodeOptions) {
    super("Rebase Interactive", request, settings, nodeOptions.getCommitCache());
    // Built once per action. The helper keeps no selection state, so each menu invocation passes
    // its own selection.
    controller = new RebaseInteractiveHelper(context, settings, repository, options);
  }

  @Override
  protected boolean isAcceptable(@NotNull CommitSelection2 selection) {
    return controller.canRun(selection);
  }

  @Override
  protected void processNode(@NotNull CommitSelection2 selection) {
    controller.run(selection);
  }
}
