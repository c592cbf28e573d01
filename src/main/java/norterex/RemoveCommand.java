/*
 * Removes the given files from tracking in a repository, passing their resolved paths through a
 * list file; the list must not be empty.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Remove command.
 *
 */
public final class RemoveCommand extends RepositoryCommand {

  public RemoveCommand(RepositoryRoot repo, CommandRunner runner,
    File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void remove(@NotNull List files, boolean force,
    @NotNull CommandListener listener,
    @NotNull ProgressMonitor monitor)
    throws NorteRexException
  {
    Assertions.check(files.size() > 0);

    List arguments = new ArrayList<>();
    arguments.add("--verbose");
    if (!force) {
      // Without force, --after records as removed only files already missing from disk, so files
      // still present are left in place.
      arguments.add("--after");
      arguments.add("--force");
    }
    executeWithListFile("remove",
      resolvePaths(files), arguments, listener, monitor, 1);
  }

}
