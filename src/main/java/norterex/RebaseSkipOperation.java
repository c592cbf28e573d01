/*
 * Calls the session's rebase skip command with the output sink's mode. RebaseTaskRunner runs this
 * operation when abort is enabled and continue is not.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
* Rebase skip operation.
*/
public final class RebaseSkipOperation extends KeySetOperation {
  public RebaseSkipOperation(@NotNull RepositoryRoot repository) {
    super(repository);
  }

  @Override
  protected void applyToFile(@NotNull Changeset file, @NotNull CommandSession session, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
    Log.trace("Rebase continue " + file);
    session.rebase().skip(outputSink.getOutputMode());
  }
}
