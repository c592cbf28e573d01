/*
 * Listener used by GitStatusCommand.hasUnmergedFiles. Each stdout line of diff --name-only
 * --diff-filter=U becomes a UnixPath in the caller's list, the caller only checks whether that
 * list is non-empty, and the other callbacks do nothing.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class UnmergedFilesCollector implements CommandListener
{
  final List paths;
  final GitStatusCommand command;

  UnmergedFilesCollector(final GitStatusCommand statusCommand3, final List arrayList)
  {
    command = statusCommand3;
    paths = arrayList;
  }

  @Override
  public void showExecutedCommand(@Nullable final File workDir, @NotNull final List<String> commandLine)
  {
  }

  @Override
  public void logInfo(@NotNull final String message)
  {
  }

  @Override
  public void printStdout(@NotNull final String message)
  {
    paths.add(UnixPath.fromString(message));
  }

  @Override
  public void printStderr(@NotNull final String message)
  {
  }

  @Override
  public void flush()
  {
  }
}
