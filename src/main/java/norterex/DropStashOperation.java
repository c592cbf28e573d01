/*
 * A background task that drops each given stash through the stash command, in list order, and then
 * marks the whole repository root changed.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DropStashOperation extends SingleRepositoryTask {
private final List stashes;

  public DropStashOperation(RepositoryRoot repository, List stashes) {
    super(repository);
    this.stashes = stashes;
  }

  @Override
  protected EdtResult executeOn(
      @NotNull Changeset changeset,
      @NotNull ClientEnvironment env,
      @NotNull OutputLineSink outputSink,
      @NotNull PathChangeListener changeListener,
      @NotNull ProgressMonitor pm,
      @NotNull CancelToken cancelToken) throws NorteRexException {
    Log.info("Stash drop " + changeset + ": " + stashes);
    StashCommand stash = env.getGitStashCommand();
    // Each element is cast to TextSource2; the first drop that throws stops the loop and skips the
    // change notice.
    for (Object stashe : stashes) {
      stash.drop((TextSource2)stashe, outputSink.getOutputMode());
    }
    changeListener.notifyChanged(changeset, DepthLevel.INFINITY, false);
    return null;
  }
}
