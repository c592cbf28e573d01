/*
 * A task that stashes only the given files, optionally keeping the index. When reapply is set, it
 * applies that stash straight back but leaves it on the stash list, so the changes stay in the
 * tree and a copy is stored.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SaveStashFilesOperation extends RepositoryGroupedTask {
private final boolean keepIndex;
  private final boolean reapply;
  private final String message;

  public SaveStashFilesOperation(@NotNull Collection files, boolean keepIndex, boolean reapply,  @Nullable String message) {
    super(files);
    this.keepIndex = keepIndex;
    this.reapply = reapply;
    this.message = message;
  }

  @Override
  protected void executeGroup(List files, ClientEnvironment env,
                         OutputLineSink outputSink,
                         CollectionChangeListener changeListener,
                         ProgressMonitor pm,
                         CancelToken cancelToken)
    throws NorteRexException
  {
    Log.info("Stash files " + files + " (keepIndex=" + keepIndex + ", reapply=" + reapply +")");
    pm.setText(DialogStrings.appendEllipsis("Saving stash"));
    CommandListener consumer = outputSink.getOutputMode();
    StashEntry2 stash;
    // The third argument is passed as true and message may be null; a null result skips the
    // reapply.
    stash = env.getGitStashCommand().savePaths(files, keepIndex, true, message, consumer);
    if (reapply && stash != null) {
      // Restores the index and passes false for drop, so the stash remains listed.
      env.getGitStashCommand().apply(stash.getCommitId(), true, false, consumer);
    }

    // Only the stashed files are reported changed, at infinite depth.
    changeListener.notifyItemsChanged(files, DepthLevel.INFINITY, false);
  }
}
