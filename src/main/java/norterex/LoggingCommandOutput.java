/*
 * Sends command output to the shared command log, with info and stdout lines at debug level and
 * stderr lines at warn; executed commands and flush are ignored.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LoggingCommandOutput implements CommandListener {
  @Override
  public void showExecutedCommand(@Nullable File cwd, @NotNull List cmd) {
  }

  @Override
  public void logInfo(@NotNull String line) {
    LOG.debug(line);
  }

  @Override
  public void flush() {
  }

  @Override
  public void printStdout(@NotNull String line) {
    LOG.debug(line);
  }

  @Override
  public void printStderr(@NotNull String line) {
    LOG.warn(line);
  }
}
