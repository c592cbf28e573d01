/*
 * Marks the given files as resolved by running "resolve --verbose --mark". The work-tree-resolved
 * paths are passed through executeWithListFile.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ResolveCommand extends RepositoryCommand
{
  public ResolveCommand(RepositoryRoot repository, CommandRunner runner, File workTree)
  {
    super(repository, runner, workTree);
  }

  public void resolve(@NotNull List files, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor)
      throws NorteRexException
  {
    // The paths are resolved before the flags are built and are passed separately from args.
    List resolvedPaths = resolvePaths(files);
    List<String> args = new ArrayList<String>();
    args.add("--verbose");
    args.add("--mark");
    executeWithListFile("resolve", resolvedPaths, args, listener, monitor, 1);
  }
}
