/*
 * Runs a command against a set of roots, then refreshes the paths the command reported. Changes
 * are gathered into a FileSet through ChangedPathCollector. The finisher always refreshes that set
 * in the finally block, even when the command fails. The sink then turns any error into a result,
 * and that result, when present, replaces the command's own result.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Task that runs a command and refreshes the affected files afterwards.
 */
class CommandRefreshTask extends AbstractCommand2 {

  final OutputSource node;
  final CommandSource source;
  final RefreshOwner owner;

  CommandRefreshTask(RefreshOwner owner, OutputSource node, CommandSource source) {
    this.owner = owner;
    this.node = node;
    this.source = source;
  }

  @Override
  @Nullable
  protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
    final OutputSink sink = owner.factory.execute(node);
    // When the factory gives no sink, nothing runs and no refresh happens.
    if (sink == null) {
      return null;
    }

    NorteRexException exception = null;
    String errorMessage = null;
    // The roots to refresh are directories; a command keyed by its repositories (Sync) has each
    // repository's directory taken.
    final Set paths = new HashSet();
    for (Object key : source.getKeys()) {
      paths.add(key instanceof RepositoryRoot ? ((RepositoryRoot) key).getDirectory() : key);
    }
    EdtResult result = null;

    // The set starts with every root, before the command adds finer requests for changed paths.
    FileSet map = FileSet.create();
    for (Object file : paths) {
      map.add(file);
    }

    // The finisher is built before the command runs, so it gets the same roots and source.
    RefreshFinisher finisher = owner.buildFinisher(paths, source);

    try {
      Object key = owner.encodeKey(source);
      result = source.run(key, sink.getHandler(), new ChangedPathCollector(this, map), monitor, cancelToken);
      monitor.setText(DialogStrings.appendEllipsis("Refreshing"));
    } catch (NorteRexException e) {
      exception = e;
      if (!(e instanceof OperationCancelledException)) {
        log.error(e.getMessage(), e);
      } else {
        log.warn("Operation cancelled.");
        log.debug(e.getMessage(), e);
      }

      // For errors other than cancellation, the detail's first letter is lowercased and appended,
      // so "Failed" plus "Permission denied" gives "Failed; permission denied".
      if (e instanceof OperationCancelledException) {
        errorMessage = "Operation cancelled.";
      } else {
        String msg = e.getMessage();
        String detail = e.getDetail();
        if (detail != null && detail.length() > 0 && Character.isUpperCase(detail.charAt(0))) {
          detail = Character.toLowerCase(detail.charAt(0)) + detail.substring(1);
        }
        errorMessage = msg + (detail != null ? "; " + detail : "");
      }

      // After a failure, the reported changes can't be relied on, so each root gets a full refresh
      // from the repository root at infinite depth.
      for (Object dir : paths) {
        map.put(dir, new PathRefreshRequest(UnixPath.ROOT, DepthLevel.INFINITY, true));
      }
    } finally {
      monitor.setText(DialogStrings.appendEllipsis("Refreshing"));

      try {
        finisher.finish(map, monitor, cancelToken);
      } catch (OperationCancelledException e) {
        log.warn("Operation cancelled.");
        log.debug(e.getMessage(), e);
        // A cancelled refresh returns null and drops both the command's result and the sink's
        // result.
        return null;
      } catch (NorteRexException e) {
        log.error(e.getMessage(), e);
        errorMessage = "Refreshing failed";
      }
    }

    // When the sink returns a result, it replaces the command's result; the sink is called even
    // after a failed refresh.
    EdtResult result2 = sink.runCommand(errorMessage, exception);
    if (result2 != null) {
      result = result2;
    }
    if (result == null) {
      return null;
    }

    final EdtResult finalResult = result;

    return final_runnable -> finalResult.runInEdt(final_runnable);
  }
}
