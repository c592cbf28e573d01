/*
 * Task that marks a commit bad during a bisect. executeOn wraps a BisectBadCallback around the
 * environment and runs it through SubmoduleUpdater with submodule recursion on. It then reports
 * the whole changeset as changed at infinite depth and returns null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BisectBadAction
  extends SingleRepositoryTask
{
  /**
   * May be null, since BisectHelper.markBad accepts a nullable commit; the callback passes it to
   * markBad as it is.
   */
  final TextSource2 commit;
  
  BisectBadAction(RepositoryRoot repository, TextSource2 commit)
  {
    super(repository);
    this.commit = commit;
  }
  

  @Override
  @Nullable
  protected EdtResult executeOn(@NotNull Changeset changeset, @NotNull ClientEnvironment repo, @NotNull OutputLineSink sink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
    throws NorteRexException
  {
    Log.debug("Bisect " + changeset + " bad");
    
    BisectBadCallback callback = new BisectBadCallback(this, repo);
    SubmoduleUpdater.updateWithHook(callback, SubmoduleRecursionMode.on, repo, null, sink, changeListener, monitor, cancelToken);
    
    changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
    return null;
  }
}
