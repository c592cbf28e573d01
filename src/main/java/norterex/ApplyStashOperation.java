/*
 * A background task that applies one stash to a repository root, optionally restoring the index
 * and dropping the stash, then flags the whole root as changed. If the apply fails while index
 * restore was requested and the work tree has no dirty paths, the user is asked whether to retry
 * without restoring the index. Declining, or any other failure, rethrows the original exception.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ApplyStashOperation extends SingleRepositoryTask {
private final TextSource2 stash;
  private final boolean restoreIndex;
  private final boolean dropStash;
  private final DialogParent context;

  public ApplyStashOperation(RepositoryRoot repository, @NotNull TextSource2 stash,
      boolean restoreIndex, boolean dropStash, DialogParent context) {
    super(repository);
    this.stash = stash;
    this.restoreIndex = restoreIndex;
    this.dropStash = dropStash;
    this.context = context;
  }

  @Nullable
  @Override
  protected EdtResult executeOn(
      @NotNull Changeset changeset,
      @NotNull ClientEnvironment env,
      @NotNull OutputLineSink outputSink,
      @NotNull PathChangeListener changeListener,
      @NotNull ProgressMonitor pm,
      @NotNull CancelToken cancelToken) throws NorteRexException {
    Log.info("Stash apply " + changeset + ": " + stash + " (restoreIndex=" + restoreIndex + ";dropStash=" + dropStash + ")");
    pm.setText(DialogStrings.appendEllipsis("Applying stash to " + changeset.getRoot().getDirectory()));
    try {
      env.getGitStashCommand().apply(stash, restoreIndex, dropStash, outputSink.getOutputMode());
    } catch (NorteRexException e) {
      // offer to retry without restoring the index
      if (restoreIndex && env.getGitStatusCommand().isWorkTreeClean(SubmoduleIgnoreMode.DIRTY)) {
        if (Dialogs.showDialog(IconLabel.WARNING, "Apply Stash",
                          "Should the stash been applied without restoring the index?",
                          "Restoring the index failed while applying the patch.",
                          "Try Without Restoring Index",
                          true, context)) {
          // The retry keeps the caller's drop choice; if it throws, the exception propagates
          // without a second prompt.
          env.getGitStashCommand().apply(stash, false, dropStash, outputSink.getOutputMode());
        } else {
          throw e;
        }
      } else {
        throw e;
      }
    }
    // Reached only after a successful apply, whether first or retried; the whole root is marked
    // changed at infinite depth.
    changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
    // No result object is handed back.
    return null;
  }
}
