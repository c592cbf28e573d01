/*
 * Turns each stdout line into a UnixPath and adds it to a list it shares with
 * UntrackedFilesCommand, which returns that list after the run. Every other callback only performs
 * its null check, so log messages, stderr text and the executed command are dropped without
 * output.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UntrackedFilesCollector implements CommandListener {
  final List lines;
  final UntrackedFilesCommand owner;

  UntrackedFilesCollector(UntrackedFilesCommand owner, List lines) {
    this.owner = owner;
    this.lines = lines;
  }

  @Override
  public void showExecutedCommand(@Nullable File directory, @NotNull List command) {
    if (command == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
  }

  @Override
  public void logInfo(@NotNull String message) {
    if (message == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  @Override
  public void printStdout(@NotNull String line) {
    if (line == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // Each line is converted as it stands; lines are not trimmed and no filtering happens before
    // UnixPath.fromString.
    this.lines.add(UnixPath.fromString(line));
  }

  @Override
  public void printStderr(@NotNull String error) {
    if (error == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
  }

  /**
   * Nothing is buffered here, so there is nothing to flush.
   */
  @Override
  public void flush() {
  }
}
