/*
 * Runs on the task queue when the dialog's unshallow option is confirmed. run casts the generic
 * target to EnvironmentFactory and delegates to execute, and getKeys reports only the repository
 * directory.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the rest of the history (unshallow) from the remote entry, then signals a refresh of
 * the repository root.
 */
class RemoteTrackingRunner implements CommandSource {
  private final GitRepoSnapshot remote;
  private final RemoteUrlEntry branch;

  public RemoteTrackingRunner(@NotNull GitRepoSnapshot remote, @NotNull RemoteUrlEntry branch) {
    this.remote = remote;
    this.branch = branch;
  }

  @Override
  public @NotNull Set getKeys() {
    return Collections.singleton(this.remote.getDirectory());
  }

  public EdtResult execute(
          @NotNull EnvironmentFactory factory,
          @NotNull OutputLineSink output,
          @NotNull PathChangeListener changeListener,
          @NotNull ProgressMonitor progress,
          @NotNull CancelToken cancel) {
    ClientEnvironment environment = factory.createClientEnvironment(this.remote);

    // The finally block applies try-with-resources rules by hand. If the fetch threw, a failure
    // while closing is attached to it as suppressed instead of replacing it; if the fetch
    // succeeded, a close failure propagates.
    Throwable primaryError = null;

    try {

      environment.getRemoteFetcher().fetchUnshallow(this.branch, output.getOutputMode(), progress);

    } catch (Throwable error) {
      primaryError = error;
      throw error;
    } finally {
      if (environment != null) {
        if (primaryError != null) {
          try {
            environment.close();
          } catch (Throwable closeError) {
            primaryError.addSuppressed(closeError);
          }
        } else {
          environment.close();
        }
      }

    }

    // This is reached only when both the fetch and the close succeed.
    changeListener.notifyChanged(new RepoPath(this.remote, UnixPath.ROOT), DepthLevel.EMPTY, false);
    return null;
  }

  @Override
  public EdtResult run(
          @NotNull Object target,
          @NotNull OutputLineSink commandSink,
          @NotNull PathChangeListener changedRefs,
          @NotNull ProgressMonitor progress,
          @NotNull CancelToken cancel) {
    return this.execute((EnvironmentFactory)target, commandSink, changedRefs, progress, cancel);
  }
}
