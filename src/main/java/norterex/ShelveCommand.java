/*
 * Queued operation that creates a shelve. It logs the requested name and flag, then passes both to
 * the session's shelve operations together with the output sink's listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ShelveCommand extends KeySetOperation {
  private final String shelveName;
  /**
   * Passed unchanged as the second argument of shelve().
   */
  private final boolean addRemove;

  public ShelveCommand(@NotNull String shelveName, boolean addRemove, @NotNull RepositoryRoot repository) {
    super(repository);
    this.shelveName = shelveName;
    this.addRemove = addRemove;
  }

  @Override
  protected void applyToFile(
      @NotNull  Changeset changeset,
      @NotNull  CommandSession session,
      @NotNull  OutputLineSink outputSink,
      @NotNull  PathChangeListener changeListener,
      @NotNull  ProgressMonitor progress,
      @NotNull  CancelToken cancelToken) throws NorteRexException {
    Log.info("Shelve " + changeset + "(name=" + shelveName + ";addRemove=" + addRemove + ")");
    CommandListener listener = outputSink.getOutputMode();
    session.getShelveOperations().shelve(shelveName, addRemove, listener);
  }
}
