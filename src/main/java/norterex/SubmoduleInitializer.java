package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initializes a submodule whose configuration already names an active URL: the submodule update
 * runs for its path alone, so no URL has to be asked for.
 */
final class SubmoduleInitializer extends SingleRepositoryTask {
  private final KeyedSource submodule;
  private final BranchCallback repoContext;

  static void initialize(@NotNull KeyedSource submodule, @NotNull BranchCallback repoContext, @NotNull ViewActionContext context) {
    context.getTaskQueue().execute(new SubmoduleInitializer(submodule, repoContext),
        new BaseOutputSource(SubmoduleLabels.getInitializeSubmoduleText()));
  }

  private SubmoduleInitializer(@NotNull KeyedSource submodule, @NotNull BranchCallback repoContext) {
    super(submodule.getRoot());
    this.submodule = submodule;
    this.repoContext = repoContext;
  }

  /**
   * Same update step as the other submodule tasks run after their own changes.
   */
  @Override
  @Nullable
  protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment env, @NotNull OutputLineSink output,
                                       @NotNull PathChangeListener listener, @NotNull ProgressMonitor monitor,
                                       @NotNull CancelToken cancelToken) throws NorteRexException {
    SubmoduleUpdater.update(env.getRepository(), ClientEnvironmentCache.forEnvironment(env),
        Collections.singleton(this.submodule.getRepoPath()), false, SubmoduleRecursionMode.always, false, output, listener,
        this.repoContext, monitor, cancelToken);
    listener.notifyChanged(this.submodule, DepthLevel.INFINITY, true);
    return null;
  }
}
