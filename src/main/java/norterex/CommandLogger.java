package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command listener that forwards only info and error messages to the log and ignores standard
 * output, conflict reports and command echo events.
 */
final class CommandLogger implements CommandListener {
  @Override
  public void showExecutedCommand(@Nullable final File currentDirectory, @NotNull final List<String> command) {
  }

  @Override
  public void printStdout(@NotNull final String left) {
  }

  @Override
  public void logInfo(@NotNull final String info) {
    LOG.info(info);
  }

  @Override
  public void printStderr(@NotNull final String error) {
    LOG.error(error);
  }

  @Override
  public void flush() {
  }
}
