/*
 * Discards stdout lines and executed commands, but still writes info and stderr lines to the
 * command log at debug level; flush does nothing.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SilentCommandOutput implements CommandListener {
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
  }

  @Override
  public void printStderr(@NotNull String line) {
    LOG.debug(line);
  }
}
