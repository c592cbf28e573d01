/*
 * Logs each stdout and stderr line at debug level, prefixed by its stream name, then passes the
 * line on to the wrapped listener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ProcessHandler extends DelegatingCommandListener {
  private static final Logger2 LOG3 = LoggerFactory.getLogger("norterex.command.logging");

  public static CommandListener wrap(@NotNull CommandListener output) {
    // Wraps only when this logger has debug enabled and the listener is not already a
    // ProcessHandler, so wrapping one twice does not log each line twice.
    return LOG3.isDebugEnabled() && !(output instanceof ProcessHandler) ? new ProcessHandler(output) : output;
  }

  private ProcessHandler(@NotNull CommandListener delegate) {
    super(delegate);
  }

  @Override
  public void printStdout(@NotNull String s) {
    LOG3.debug("stdout: " + s);
    super.printStdout(s);
  }

  @Override
  public void printStderr(@NotNull String s) {
    LOG3.debug("stderr: " + s);
    super.printStderr(s);
  }

}
