/*
 * Queued operation that applies a named shelve. It logs the request and calls the session's
 * unshelve with the name, the inverse of the drop flag, and the output sink's listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UnshelveNamedCommand extends KeySetOperation {
  private final String shelfName;
  /**
   * True when the shelve should be removed after it is applied.
   */
  private final boolean drop;

  public UnshelveNamedCommand(@NotNull String shelfName, boolean drop, @NotNull RepositoryRoot repository) {
    super(repository);
    this.shelfName = shelfName;
    this.drop = drop;
  }

  @Override
  protected void applyToFile(
      @NotNull  Changeset changeset,
      @NotNull  CommandSession session,
      @NotNull  OutputLineSink outputSink,
      @NotNull  PathChangeListener changeListener,
      @NotNull  ProgressMonitor progress,
      @NotNull  CancelToken cancelToken) throws NorteRexException {
    Log.info("Shelve " + changeset + "(name=" + shelfName + ";drop=" + drop + ")");
    CommandListener listener = outputSink.getOutputMode();
    // The flag is inverted here: drop true passes false as the second argument, and drop false
    // passes true.
    session.getShelveOperations().unshelve(shelfName, !drop, listener);
  }
}
