/*
 * Runs a rebase step for one repository by handing a RebaseFinisher, built from this action and
 * the step's changeset, environment and sink, to the submodule updater, and then reports the
 * changeset as changed. Subclasses supply abortRebase, and the finisher is given this instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class AbstractRebaseAction extends SingleRepositoryTask {
  private final BranchCallback context;

  protected AbstractRebaseAction(RepositoryRoot repository, @Nullable BranchCallback context) {
    super(repository);
    this.context = context;
  }

  @Override
  protected EdtResult executeOn(@NotNull Changeset changeset,
                                     @NotNull ClientEnvironment environment,
                                     @NotNull OutputLineSink sink,
                                     @NotNull PathChangeListener listener,
                                     @NotNull ProgressMonitor monitor,
                                     @NotNull CancelToken cancel) throws NorteRexException {
    // Submodule recursion is switched on, and the nullable branch callback given at construction
    // is passed through to the updater.
    SubmoduleUpdater.updateWithHook(new RebaseFinisher(this, changeset, environment, sink),
      SubmoduleRecursionMode.on, environment, context, sink, listener, monitor, cancel);

    // This runs only after the updater returns, so a thrown NorteRexException skips the change
    // notification.
    listener.notifyChanged(changeset, DepthLevel.INFINITY, false);

    // Returns null, so callers get no EDT result from this action.
    return null;
  }

  protected abstract boolean abortRebase(Changeset changeset,
                                         ClientEnvironment repository,
                                         OutputLineSink sink,
                                         ProgressMonitor monitor) throws NorteRexException;
}
