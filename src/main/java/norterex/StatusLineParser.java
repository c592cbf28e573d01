/*
 * Listener that turns each line of git status --porcelain into a UnixPath in the caller's list and
 * ignores every other callback.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusLineParser implements CommandListener
{
  final List paths;
  final GitStatusCommand command;

  StatusLineParser(final GitStatusCommand statusCommand3, final List arrayList)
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
  public void printStdout(@NotNull final String line)
  {
    // Lines shorter than the status prefix carry no path and are skipped.
    if (line.length() < 3)
    {
      return;
    }

    String fileName = line.substring(3);
    fileName = fileName.trim();

    // for renames keep only the part before the arrow
    final int pos = fileName.indexOf("->");
    if (pos >= 0)
    {
      // For example, "R  a.txt -> b.txt" gives "a.txt -> b.txt" after substring(3), then "a.txt"
      // after cutting at the arrow and trimming.
      fileName = fileName.substring(0, pos);
    }

    fileName = fileName.trim();
    paths.add(UnixPath.fromString(fileName));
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
