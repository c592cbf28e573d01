/*
 * Holds the launcher that openUrl uses for the whole process; setInstance can replace it, and by
 * default it runs commands on a direct executor. openUrl forwards to canOpen on the current
 * instance. Subclasses start commands either with runAsync, which logs the command and runs it on
 * the task context while draining its output, or with runAndWait, which blocks for the exit code.
 * IOExceptions from launching are logged, not thrown.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public abstract class BrowserLauncher {
  protected static final Logger2 LOG = LoggerFactory.getLogger("q.browserLauncher");
  /**
   * Static default. setInstance replaces it for every later openUrl call.
   */
  private static BrowserLauncher instance = new DefaultBrowserLauncher(DirectExecutor.INSTANCE);

  public static boolean openUrl(@NotNull String url) {
    return instance.canOpen(url);
  }

  public static void setInstance(@NotNull BrowserLauncher browserLauncher) {
    instance = browserLauncher;
  }

  protected BrowserLauncher() {
  }

  // Opens the given URL; returns false if it could not be launched.
  public abstract boolean canOpen(@NotNull String value);

  protected void runAsync(@NotNull TaskContext taskContext, String... values) {
    String cmd = formatCommand(values);
    LOG.info("Launching command='" + cmd + "'");
    taskContext.execute(() -> {
      try {
        Process process = Runtime.getRuntime().exec(values);
        ProcessStreamEater.eat(process, taskContext);
      } catch (IOException e) {
        LOG.error("Error launching command='" + cmd + "'", e);
      }
    });
  }

  // Runs the command and waits; true if it exited with code 0.
  protected boolean runAndWait(String... values) {
    String cmd = formatCommand(values);
    LOG.info("Launching command='" + cmd + "'");
    try {
      Process process = Runtime.getRuntime().exec(values);
      try {
        // Only exit code 0 counts as success. Interruption or a failed exec gives false, and a
        // process that was started is destroyed either way.
        return process.waitFor() == 0;
      } catch (InterruptedException e) {
        LOG.error("Error launching command='" + cmd + "'", e);
      } finally {
        process.destroy();
      }
    } catch (IOException e) {
      LOG.error("Error launching command='" + cmd + "'", e);
    }
    return false;
  }

  /**
   * Builds a log string such as ["which", "firefox"] from {"which", "firefox"}. Values are not
   * escaped.
   */
  private String formatCommand(String[] values) {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    boolean notEmpty = false;
    for (String value : values) {
      if (notEmpty) {
        sb.append(", ");
      }
      sb.append('"');
      sb.append(value);
      sb.append('"');
      notEmpty = true;
    }
    sb.append("]");
    return sb.toString();
  }
}
