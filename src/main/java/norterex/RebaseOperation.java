/*
 * Toolbar action that starts a plain or an interactive rebase. Two factories check their arguments
 * and call the private constructor: the plain one passes null for the four UiActions, while the
 * interactive one requires all four. Running the action schedules a RebaseStepRunner on the
 * context's task queue. That runner and RebaseExecuteTask later read this object's package-private
 * fields directly. isRebaseApplicable and applyRebase cast the RepoView to StashViewModel and
 * delegate to isAllowed and execute.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RebaseOperation extends RebaseToolbarAction {
  final ChooserContext branchChooserContext;
  final WindowStateProvider settings;
  final BranchCallback repositoryState;
  final SuppressionStore options;
  /**
   * Passed on to the commit selection page to choose its interactive mode.
   */
  final boolean interactive;

  /**
   * options is neither annotated nor checked here; a null value reaches the constructor and is
   * rejected there as argument "9".
   */
  public static RebaseOperation create(@NotNull ViewActionContext context,
                                        @NotNull ChooserContext branchChooserContext,
                                        @NotNull BranchCallback branchCallback,
                                        @NotNull WindowStateProvider settings,
                                        SuppressionStore options) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (branchChooserContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (branchCallback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else {
      // Plain rebase: the interactive flag is false and no continue, skip or abort actions are
      // given.
      return new RebaseOperation(
          false,
          branchChooserContext,
          settings,
          context,
          null,
          null,
          null,
          null,
          branchCallback,
          options
      );
    }
  }

  public static RebaseOperation createInteractive(@NotNull ViewActionContext context,
                                                   @NotNull ChooserContext branchChooserContext,
                                                   @NotNull BranchCallback branchCallback,
                                                   @NotNull WindowStateProvider settings,
                                                   SuppressionStore options,
                                                   @NotNull UiAction interactiveAction,
                                                   @NotNull UiAction continueAction,
                                                   @NotNull UiAction skipAction,
                                                   @NotNull UiAction abortAction) {
    if (context == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (branchChooserContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (branchCallback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    } else if (interactiveAction == null) {
      // Indices jump from "3" to "5" because options, at position 4, is not checked in this
      // factory.
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
    } else if (continueAction == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "6"));
    } else if (skipAction == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "7"));
    } else if (abortAction == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
    } else {
      return new RebaseOperation(
          true,
          branchChooserContext,
          settings,
          context,
          interactiveAction,
          continueAction,
          skipAction,
          abortAction,
          branchCallback,
          options
      );
    }
  }

  /**
   * The argument indices in this constructor's messages follow its own parameter order ("1", "2",
   * "8", "9"), not the factories' order; context is not checked here.
   */
  private RebaseOperation(boolean interactive,
                            @NotNull ChooserContext branchChooserContext,
                            @NotNull WindowStateProvider settings,
                            ViewActionContext context,
                            @Nullable UiAction interactiveAction,
                            @Nullable UiAction continueAction,
                            @Nullable UiAction skipAction,
                            @Nullable UiAction abortAction,
                            @NotNull BranchCallback branchCallback,
                            @NotNull SuppressionStore options) {
    // The superclass receives the flag, context, the four actions and the callback before any
    // check below runs.
    super(interactive, context, interactiveAction, continueAction, skipAction, abortAction, branchCallback);
    if (branchChooserContext == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else if (settings == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    } else if (branchCallback == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "8"));
    } else if (options == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "9"));
    } else {
      this.interactive = interactive;
      this.branchChooserContext = branchChooserContext;
      this.settings = settings;
      // The branch callback is stored as repositoryState, under which RebaseStepRunner passes it
      // to the selection page.
      this.repositoryState = branchCallback;
      this.options = options;
    }
  }

  protected boolean isAllowed(@NotNull StashViewModel request) {
    if (request == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // Every non-null request is allowed.
      return true;
    }
  }

  protected void execute(@NotNull GitRepoSnapshot repository, @NotNull StashViewModel request) {
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (request == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      TaskQueue taskQueue = this.context.getTaskQueue();
      // Nothing runs right away: the runner is given the same queue so that it can later submit
      // the actual rebase command to it.
      taskQueue.schedule(new RebaseStepRunner(this, repository, taskQueue));
    }
  }

  @Override
  protected boolean isRebaseApplicable(@NotNull RepoView repoView) {
    if (repoView == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else {
      // A RepoView that is not a StashViewModel fails this cast with a ClassCastException.
      return this.isAllowed((StashViewModel) repoView);
    }
  }

  @Override
  protected void applyRebase(@NotNull GitRepoSnapshot repository, @NotNull RepoView repoView) {
    if (repository == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    } else if (repoView == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    } else {
      this.execute(repository, (StashViewModel) repoView);
    }
  }

}
