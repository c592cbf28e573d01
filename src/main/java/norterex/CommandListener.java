/*
 * Receives the output of external commands as info lines, stdout lines, stderr lines and a flush;
 * silent and logging are shared ready-made instances.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface CommandListener extends ExecutedCommandListener {
  Logger2 LOG = LoggerFactory.getLogger("norterex.command");
  CommandListener silent = new SilentCommandOutput();
  CommandListener logging = new LoggingCommandOutput();

  void logInfo(@NotNull String line);

  void printStdout(@NotNull String line);

  void printStderr(@NotNull String line);

  void flush();
}
