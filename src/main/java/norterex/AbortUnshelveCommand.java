/*
 * Carries out the abort branch of an unshelve that is already in progress. It takes the listener
 * from the output sink and passes it to the session's shelve operations. The other parameters are
 * not used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AbortUnshelveCommand extends KeySetOperation {
  public AbortUnshelveCommand(@NotNull RepositoryRoot repository) {
    super(repository);
  }

  @Override
  protected void applyToFile(
  @NotNull  Changeset changeset,
  @NotNull  CommandSession session,
  @NotNull  OutputLineSink outputSink,
  @NotNull  PathChangeListener changeListener,
  @NotNull  ProgressMonitor progress,
  @NotNull  CancelToken cancelToken) throws NorteRexException {
    CommandListener listener = outputSink.getOutputMode();
    session.getShelveOperations().abortUnshelve(listener);
  }
}
