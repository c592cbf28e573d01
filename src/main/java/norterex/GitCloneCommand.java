/*
 * Builds a verbose git clone with progress output and runs it, feeding git's progress lines to a
 * ProgressTracker. Optional flags come from a global setting (--no-hardlinks), a positive depth
 * and a non-null branch; source and destination are always appended last.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.miratra.q.core.prop.BooleanProperty;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitCloneCommand extends GitCommand
{
  private static final BooleanProperty noHardLinks = new NoHardLinksProperty();

  public GitCloneCommand(@NotNull final File workDir, @NotNull final GitRunner runner)
  {
    super(workDir, runner);
  }

  public void cloneRepository(
    final RemoteLocation sourceLocation,
    @Nullable final BranchName branch,
    final int depth,
    final File destinationDirectory,
    @NotNull final CommandListener listener,
    @NotNull final ProgressMonitor progressMonitor,
    final CancelToken cancelToken)
  {
    cancelToken.setCancellable(true);
    String source = sourceLocation.toUriString(true);
    String destination = destinationDirectory.getAbsolutePath();

    final List arguments = new ArrayList();
    arguments.add("-v");
    arguments.add("--progress");

    if (noHardLinks.getValue())
    {
      arguments.add("--no-hardlinks");
    }
    // Zero or a negative depth means a full clone; a depth of 1 yields --depth 1.
    if (depth > 0)
    {
      arguments.add("--depth");
      arguments.add(Integer.toString(depth));
    }
    if (branch != null)
    {
      arguments.add("--branch");
      arguments.add(branch.getTitle());
    }

    if (Platform2.isWindows())
    {
      // On Windows only, a UNC path such as \\host\share\repo becomes //host/share/repo; other
      // paths keep their backslashes.
      if (source.startsWith("\\\\"))
      {
        source = source.replace("\\", "/");
      }
      if (destination.startsWith("\\\\"))
      {
        destination = destination.replace("\\", "/");
      }
    }

    arguments.add(source);
    arguments.add(destination);

    // Phase prefixes in git's progress output, in order; the first is passed to the tracker
    // separately from the remaining four.
    final String[] messages = new String[]
    {
      "remote: Counting objects: ",
      "remote: Compressing objects: ",
      "Receiving objects: ",
      "Resolving deltas: ",
      "Checking out files: "
    };
    run("clone", arguments, listener, true, source, cancelToken, new ProgressTracker(progressMonitor, messages[0], Arrays.copyOfRange(messages, 1, messages.length)));
  }
}
