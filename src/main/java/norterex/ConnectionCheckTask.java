/*
 * Runs a subclass-supplied connection check against a remote location and turns the outcome into
 * an optional follow-up for the UI thread. A null result means there is nothing to show, either on
 * success or on cancellation. A NorteRexException is logged and becomes a ConnectionErrorReporter
 * that carries a hint plus the exception message.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConnectionCheckTask extends AbstractCommand2 {
  private static final Logger2 log = LoggerFactory.getLogger("norterex.command.ping");
  final RemoteLocation repository;

  /**
   * Subclasses perform the actual check and signal failure by throwing; returning normally counts
   * as success.
   */
  protected abstract void check(RemoteLocation repository, ProgressMonitor monitor, CancelToken cancelToken) throws NorteRexException;

  protected ConnectionCheckTask(@NotNull RemoteLocation repository) {
    this.repository = repository;
  }

  @Override
  @Nullable
  protected final EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
    monitor.setText(DialogStrings.appendEllipsis("Checking connection to repository"));
    try {
      check(repository, monitor, cancelToken);
      return null;
    } catch (OperationCancelledException ce) {
      return null;
    } catch (NorteRexException se) {
      String msg = se.getMessage();
      ConnectionCheckTask.log.error(msg, se);
      StringBuilder sb = new StringBuilder();
      sb.append("Please check the repository URL.");
      // The blank line and the detail text are added only when the exception has a message, so the
      // hint can stand alone.
      if (!TextUtils.isNullOrEmpty(msg)) {
        sb.append("\n\n");
        sb.append(msg);
      }
      return new ConnectionErrorReporter(this, sb);
    }
  }
}
