/*
 * Repository task behind the interactive reset. For a single selected repository it checks the
 * repository and head, then shows a ResetWorkingTreeDialog. On confirmation, ResetCompletionTask
 * queues a ResetAction using this task's callback and strategy. The static startReset is the route
 * for a known target: it shows a ResetOptionsDialog whose confirmation ResetRunTask handles.
 * newMessageListener supplies the output source that both routes queue with.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StartResetTask extends AbstractRepoTask {
  private final ChooserContext repo;
  private final Settings listener;
  /**
   * Read by ResetCompletionTask through its owner reference.
   */
  final StashSettingsProvider callback;
  final BranchCallback strategy;
  private final WindowStateProvider selection;

  public static void startReset(RepositoryRoot repoCall, TextSource2 destination,
                                Settings optionsActionHandler, StashSettingsProvider callback, BranchCallback strategy,
                                ViewActionContext context) {
    DialogParent parent = context.getDialogParent();
    ResetOptionsDialog dialog = new ResetOptionsDialog(destination, optionsActionHandler, parent);

    // The callback holds the dialog itself, so it can read the chosen mode after confirmation.
    dialog.show(new ResetRunTask(dialog, repoCall, destination, callback, strategy, parent, context));
  }

  public StartResetTask(StashViewModel context, ChooserContext repo, Settings listener, StashSettingsProvider callback,
                        ViewActionContext actionContext, @NotNull BranchCallback strategy, WindowStateProvider selection) {
    super(context, actionContext);

    this.repo = repo;
    this.listener = listener;
    this.callback = callback;
    this.strategy = strategy;
    this.selection = selection;
    register();

  }

  protected boolean isReady(@NotNull StashViewModel actionRequest) {
    // Unlike ResolveRevisionTask, no commit selection is needed, because the dialog chooses the
    // target.
    RepoScanner2 repoScanner = actionRequest.getSingleSelection();
    return repoScanner != null;
  }

  protected void processRevision(@NotNull StashViewModel actionRequest) {
    RepoScanner2 scanner = Assertions.checkNotNull(actionRequest.getSingleSelection());
    DialogParent dialogFactory = context.getDialogParent();

    if (!RepositoryAction.checkRepositoryAndHead(scanner, ResetText.getLabel(), dialogFactory)) {
      return;
    }

    final ResetWorkingTreeDialog dialog =
        new ResetWorkingTreeDialog(scanner, repo, selection, listener, dialogFactory);
    dialog.show(new ResetCompletionTask(this, dialog, scanner, dialogFactory));
  }

  @NotNull
  static BaseOutputSource newMessageListener() {
    return new BaseOutputSource(ResetText.getMenuLabel());
  }

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel node) {
    return isReady(node);
  }

  @Override
  protected void performOn(@NotNull StashViewModel context) {
    processRevision(context);
  }
}
