/*
 * Runs the shared steps for setting up one submodule. The steps are: move a non-empty directory
 * aside, let the subclass configure the submodule, optionally update it, report the change and
 * pick what happens afterwards. Subclasses supply only updateSubmodule and afterUpdate, and
 * executeOn calls them in a fixed order. The updateConfig flag chooses the ending: either the
 * afterUpdate hook runs, or a finisher warning is returned to run on the event thread.
 */
package norterex;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

abstract class AbstractSubmoduleTask extends SingleRepositoryTask
{
  private final Changeset repository;
  private final BranchCallback repoContext;
  private final MenuItemNamer factory;
  /**
   * When true, the submodule path also goes through SubmoduleUpdater after updateSubmodule, and
   * afterUpdate runs instead of returning the finisher.
   */
  private final boolean updateConfig;

  /**
   * Subclass step that configures the submodule at its repository path; it runs only after any
   * non-empty directory has been moved aside.
   */
  protected abstract void updateSubmodule(UnixPath path, ClientEnvironment env, OutputLineSink output, ProgressMonitor monitor, CancelToken cancelToken)
    throws NorteRexException;

  /**
   * Called only when updateConfig is true, after the change notification; executeOn then returns
   * null.
   */
  protected abstract void afterUpdate(Changeset item);

  protected AbstractSubmoduleTask(Changeset repository, boolean updateConfig, @NotNull BranchCallback repoContext, @NotNull MenuItemNamer factory)
  {
    super(repository.getRoot());
    if (repoContext == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (factory == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    this.repository = repository;
    this.updateConfig = updateConfig;
    this.repoContext = repoContext;
    this.factory = factory;
  }



  @Override
  protected final EdtResult executeOn(@NotNull Changeset item, @NotNull ClientEnvironment env, @NotNull OutputLineSink stepIndex, @NotNull PathChangeListener gobbler, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
    throws NorteRexException
  {
    if (item == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    if (env == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    if (stepIndex == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    if (gobbler == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    if (monitor == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    if (cancelToken == null) throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    // The item passed in must share the root of the repository given at construction.
    Assertions.check(item.getRoot() == this.repository.getRoot());
    File directory = this.repository.getFile();
    // listFiles yields null when the path is missing or is not a directory, so in that case, as
    // for an empty directory, nothing is renamed.
    File[] files = directory.listFiles();
    // a non-empty directory is moved aside before the submodule is set up
    if ((files != null) && (files.length > 0)) {
      // The new name starts from the absolute path plus a tilde, for example /work/lib leads to a
      // name based on /work/lib~; a false result aborts the task before any submodule command
      // runs.
      if (!FileUtils2.renameToFirstAvailable(directory, new File(directory.getAbsolutePath() + "~"), 10))
      {
        throw new NorteRexException("Could not rename " + directory
          .getAbsolutePath() + ".", "Please get " + directory
          .getAbsolutePath() + " out of the way manually and retry to initialize the submodule.");
      }

    }

    updateSubmodule(this.repository.getRepoPath(), env, stepIndex, monitor, cancelToken);

    if (this.updateConfig) {
      ClientEnvironmentCache commandEnvironment = ClientEnvironmentCache.forEnvironment(env);

      // Updates only this single submodule path, recursing into any nested submodules.
      SubmoduleUpdater.update(env.getRepository(), commandEnvironment, Collections.singleton(this.repository.getRepoPath()), false, SubmoduleRecursionMode.always, false, stepIndex, gobbler, this.repoContext, monitor, cancelToken);
    }
    // Reports the whole submodule directory tree as changed, whichever branch ran.
    gobbler.notifyChanged(this.repository, DepthLevel.INFINITY, true);
    if (this.updateConfig) {
      afterUpdate(item); return null; }
    // Without updateConfig the caller gets a fresh finisher that shows the configured-and-pull
    // hint.
    return SubmoduleCheckoutTask.createFinisher(this.factory);
  }
}
