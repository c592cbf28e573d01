/*
 * Entry action for cherry-picking plus the settings helpers that the chooser shares. For one
 * selected repository, performOn runs the prechecks, opens a CherryPickCommitChooser and gives it
 * a CherryPickCommitTask that queues the work once the dialog is confirmed. The static helpers
 * read and write the "git.cherryPick.commit" and "git.cherryPick.appendSha" settings.
 * isCherryPickBlocked shows a warning and returns true while the repository is in the
 * cherry-picking state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GitCherryPickAction extends AbstractRepoTask {

  public static boolean isCherryPickBlocked(
      @NotNull GitRepoSnapshot repo,
      @NotNull ViewActionContext ctx
  ) {
    if (repo == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (ctx == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    // Only the CHERRY_PICKING state blocks; in every other state no warning is shown.
    if (repo.getLayout() != GitRepositoryState.CHERRY_PICKING) {
      return false;
    }
    Dialogs.showWarningAsync(
        CherryPickTexts.rawName(),
        "There is currently a Cherry-Pick in progress.",
        "You have to finish the Cherry-Pick before you can continue."
            + " To finish the Cherry-Pick use Commit, to abort use Discard.",
        false,
        ctx.getDialogParent()
    );

    return true;
  }

  public static boolean isCommitEnabled(Settings settings) {
    // Defaults to true when the setting is unset.
    return settings.getBoolean("git.cherryPick.commit", true);
  }

  public static void setCommitEnabled(boolean commit, Settings settings) {
    settings.setBoolean("git.cherryPick.commit", commit);
  }

  public static boolean isAppendShaEnabled(Settings settings) {
    // Defaults to false when the setting is unset.
    return settings.getBoolean("git.cherryPick.appendSha", false);
  }

  public static void setAppendShaEnabled(boolean commit, Settings settings) {
    settings.setBoolean("git.cherryPick.appendSha", commit);
  }

  public GitCherryPickAction(
      StashViewModel selection,
      ActionFactory options,
      ChooserContext highlighter,
      @NotNull BranchCallback handler,
      ViewActionContext actx,
      @NotNull WindowStateProvider settings
  ) {
    super(selection, actx);
    if (handler == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    }
    this.cherryPickOptions = options;
    // Package-visible because CherryPickCommitTask hands it to the worker task.
    this.contextOptions = handler;
    this.settings = settings;
    this.sourceMarker = highlighter;
    this.register();
  }

  protected boolean isApplicable(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return sel.getSingleSelection() != null;
  }

  protected void performCherryPick(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    RepoScanner2 existingRepo = Assertions.checkNotNull(sel.getSingleSelection());
    // The precheck is consulted only when the repository has an origin; the dialog path continues
    // unless it reports blocked.
    if (!existingRepo.hasOrigin() || !OperationPrecheck.isBlocked(
        existingRepo,
        CherryPickTexts.rawName(),
        false,
        true,
        this.contextOptions,
        this.context)
    ) {
      DialogParent modalParent = this.context.getDialogParent();

      if (RepositoryAction.checkRepositoryAndHead(
          existingRepo, CherryPickTexts.rawName(), this.context.getDialogParent()
      )) {
        // The result becomes the chooser's supportsFlow, which decides whether its commit button
        // can be enabled.
        boolean supportsGitflow = GitFlowConfig.isOffBranch(existingRepo);
        CherryPickCommitChooser dialog = new CherryPickCommitChooser(
            existingRepo,
            supportsGitflow,
            this.sourceMarker,
            this.context, this.settings,
            this.cherryPickOptions.createAction(existingRepo)
                .getModel(), modalParent
        );
        // The task's onConfirmed starts the cherry-pick after the dialog has collected the
        // commits.
        dialog.show(
            new CherryPickCommitTask(this, dialog, existingRepo));
      }
    }
  }

  private final ActionFactory cherryPickOptions;
  private final ChooserContext sourceMarker;
  final BranchCallback contextOptions;
  private final WindowStateProvider settings;

  @Override
  protected boolean isApplicableTo(@NotNull StashViewModel cw) {
    if (cw == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return isApplicable(cw);
  }

  @Override
  protected void performOn(@NotNull StashViewModel sel) {
    if (sel == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    performCherryPick(sel);
  }
}
