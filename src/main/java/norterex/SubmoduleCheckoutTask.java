/*
 * Initializes every submodule of one repository root and updates them recursively, then reports
 * the whole tree as changed. The task is built from the init dialog's choices. Its return value
 * decides whether a follow-up warning dialog appears once the work ends.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Task to initialize and update the submodules of a NorteRex repository.
 */
final class SubmoduleCheckoutTask extends SingleRepositoryTask
{
  /**
   * When true, executeOn returns null, so no finisher dialog follows.
   */
  private final boolean stopAfter;
  /**
   * Handed unchanged to SubmoduleUpdater.update.
   */
  private final boolean forceRefresh;
  private final BranchCallback repoContext;
  private final MenuItemNamer nextFactory;

  /**
   * Builds a new SubmoduleFinisher on each call; AbstractSubmoduleTask also uses it for its
   * ending.
   */
  public static EdtResult createFinisher(MenuItemNamer factory)
  {
    return new SubmoduleFinisher();
  }


  public SubmoduleCheckoutTask(RepositoryRoot repository,
                               boolean stopAfter, boolean forceRefresh,
                               @NotNull BranchCallback repoContext, @NotNull MenuItemNamer nextFactory) {
    super(repository);
    this.stopAfter = stopAfter;
    this.forceRefresh = forceRefresh;
    this.repoContext = repoContext;
    this.nextFactory = nextFactory;
  }


  @Override
  protected EdtResult executeOn(@NotNull Changeset project, @NotNull ClientEnvironment env, @NotNull OutputLineSink stepIndex, @NotNull PathChangeListener gobbler, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
    throws NorteRexException
  {
    if (project == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (env == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (stepIndex == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (gobbler == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (monitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    if (cancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));

    // Init runs first so the submodules are registered in the configuration before the update
    // reads them.
    env.getGitSubmoduleCommand().init(stepIndex.getOutputMode());
    ClientEnvironmentCache commandEnvironment = ClientEnvironmentCache.forEnvironment(env);


    // A null path set, unlike the single-path call in AbstractSubmoduleTask, leaves the choice of
    // submodules to SubmoduleUpdater; recursion into nested submodules is always on.
    SubmoduleUpdater.update(project.getRoot(), commandEnvironment, null, true, SubmoduleRecursionMode.always, this.forceRefresh, stepIndex, gobbler, this.repoContext, monitor, cancelToken);




    gobbler.notifyChanged(project, DepthLevel.INFINITY, true);



    // Example: with stopAfter false the user sees the configured-and-pull warning; with true the
    // task ends silently.
    return this.stopAfter ? null : createFinisher(this.nextFactory);
  }
}
