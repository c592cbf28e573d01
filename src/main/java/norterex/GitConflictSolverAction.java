/*
 * Offers the conflict solver for a single conflicted file and queues it as the task queue's
 * runner.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GitConflictSolverAction extends RepositoryAction {

  private final CompareViewFactory environment;

  public static void schedule(final Changeset changeset, final TaskQueue queue, final CompareViewFactory environment) {
    queue.setRunner(new GitConflictSolver(changeset, queue, environment));
  }

  public GitConflictSolverAction(final CompareViewFactory environment, final ViewActionContext actionContext2) {
    super(actionContext2);
    this.environment = environment;
  }

  @Override
  public boolean canExecute(@NotNull final RepoView context) {
    final FileSelection selection = context.getSelection();
    if (selection.isEmpty()) {
      return false;
    }
    // The action is enabled only for a non-empty selection whose single change type is CONFLICTED.
    return selection.getSingleChangeType() == IndexStatusType.CONFLICTED;
  }

  @Override
  public boolean isVisible(@NotNull final RepoView context) {
    return !context.getSelection().isAllMarked();
  }

  @Override
  public void execute(final @NotNull RepoView context) {
    final FileSelection model = context.getSelection();
    final Changeset changeset = model.getSingleFile();
    // A selection without a single file schedules nothing.
    if (changeset == null) {
      return;
    }
    // this.context is the inherited action context, not the RepoView parameter, and its task queue
    // receives the solver.
    schedule(changeset, this.context.getTaskQueue(), environment);
  }
}
