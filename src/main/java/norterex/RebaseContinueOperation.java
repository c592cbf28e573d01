/*
 * Continues an interrupted rebase. It calls the session's rebase continue command with the output
 * sink's mode, after writing a trace message that names the changeset.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
* Rebase continue operation.
*/
public final class RebaseContinueOperation extends KeySetOperation {
  public RebaseContinueOperation(@NotNull RepositoryRoot repository) {
    super(repository);
  }

  @Override
  protected void applyToFile(@NotNull Changeset file, @NotNull CommandSession session, @NotNull OutputLineSink outputSink, @NotNull PathChangeListener changeListener, @NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) throws NorteRexException {
    Log.trace("Rebase continue " + file);
    session.rebase().rebaseContinue(outputSink.getOutputMode());
  }
}
