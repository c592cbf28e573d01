/*
 * Base task that flips a per-path flag for a group of paths. executeGroup scans the tracked files
 * of the working tree and sorts each requested path by whether the subclass's isAffected reports
 * the flag as set. It then calls applyChange once for each non-empty batch and notifies listeners
 * of both batches.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ToggleAction
  extends RepositoryGroupedTask
{
  private final String actionName;


  protected abstract boolean isAffected(@NotNull EntryInfo entry);

  protected abstract void applyChange(@NotNull List<UnixPath> paths, boolean enable, ClientEnvironment environment, CommandListener listener);


  public ToggleAction(Collection files, String actionName)
  {
    super(files);
    this.actionName = actionName;
  }

  @Override
  protected final void executeGroup(List paths, ClientEnvironment environment, OutputLineSink sink, CollectionChangeListener changeListener, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException {
    Log.debug("Toggle '" + actionName + "' for " + paths);
    List toEnable = new ArrayList();
    List toDisable = new ArrayList();

    ScanFactory scanFactory = ScanFactory.of(paths);
    // The collector removes each path from this set when it meets it. So each requested path is
    // sorted at most once, scanned files outside the group are ignored, and paths the scan never
    // reports end up in neither list.
    HashSet pending = new HashSet(paths);
    WorkingTreeScanner scanner = WorkingTreeScanner.create(scanFactory, environment
      .getWorkingTree(), new CancelMonitorAdapter(cancelToken));

    // Paths that currently have the flag get it cleared, all others get it set.
    scanner.scan(scanner.getTrackedFiles(), 
      new ToggleCollector(this, cancelToken, pending, toDisable, toEnable));

    // Example: for paths a (flag set) and b (flag not set), applyChange first gets [b] with true,
    // then [a] with false. An empty batch triggers no call.
    CommandListener listener = sink.getOutputMode();
    if (toEnable.size() > 0) {
      applyChange(toEnable, true, environment, listener);
    }
    if (toDisable.size() > 0) {
      applyChange(toDisable, false, environment, listener);
    }

    changeListener.notifyItemsChanged(toEnable, DepthLevel.EMPTY, false);
    changeListener.notifyItemsChanged(toDisable, DepthLevel.EMPTY, false);
  }
}
