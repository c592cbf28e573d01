/*
 * Brings the working directory back to the session's revision with a clean update for one
 * changeset. It then reports that changeset as changed to infinite depth, so listeners refresh
 * everything below it. The repository goes to KeySetOperation before its own null check runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CleanWorkingDirTask extends KeySetOperation {

  public CleanWorkingDirTask(
    @NotNull
    RepositoryRoot repo
  ) {
    super(repo);
    if (repo == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    }
  }

  @Override
  protected void applyToFile(
    @NotNull
    Changeset file,
    @NotNull
    CommandSession session,
    @NotNull
    OutputLineSink ctx,
    @NotNull
    PathChangeListener listener,
    @NotNull
    ProgressMonitor progress,
    @NotNull
    CancelToken token
  ) throws NorteRexException {
    // The parameters are checked in order, and the first null one is reported by its zero-based
    // position.
    if (file == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (session == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
    } else if (ctx == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
    } else if (listener == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
    } else if (progress == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
    } else if (token == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    } else {
      // The update runs in CheckoutMode.CLEAN with the session's revision ref and the output mode
      // taken from ctx. The progress monitor and token are passed through unchanged.
      UpdateCommand checkout = session.update();
      checkout.update(CheckoutMode.CLEAN, session.getSession().getRevisionRef(), ctx.getOutputMode(), progress, token);
      // The listener is told only after update returns; if update throws NorteRexException, no
      // notification is sent.
      listener.notifyChanged(file, DepthLevel.INFINITY, false);
    }
  }
}
