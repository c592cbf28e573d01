/*
 * Drops a list of shelves by name, one after another, through the session's shelve operations,
 * reporting progress per item.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DropShelveCommand extends KeySetOperation {
  /**
   * Raw list whose elements are cast to String when iterated, so a non-String element fails with a
   * ClassCastException at that point.
   */
  private final List shelves;

  public DropShelveCommand(HgRepositoryNode changeList, List shelves) {
    super(changeList);
    this.shelves = shelves;
  }

  @Override
  protected void applyToFile(
      @NotNull  Changeset changeset,
      @NotNull  CommandSession session,
      @NotNull  OutputLineSink outputSink,
      @NotNull  PathChangeListener changeListener,
      @NotNull  ProgressMonitor progress,
      @NotNull  CancelToken cancelToken) throws NorteRexException {
    Log.info("Drop shelve " + changeset + " (shelves=" + shelves + ")");
    ShelveManager ops = session.getShelveOperations();
    // Drops in list order; an exception leaving the loop skips the remaining names.
    for(String name : (Iterable<String>) new ProgressIterable(shelves, progress)) {
      ops.drop(name);
    }
  }
}
