/*
 * Reverts the given paths, optionally to a numbered revision, without keeping backup copies. The
 * resolved paths go through executeWithListFile rather than on the argument list.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HgRevertCommand extends RepositoryCommand
{
  public HgRevertCommand(RepositoryRoot repository, CommandRunner runner, File workTree)
  {
    super(repository, runner, workTree);
  }

  public void revert(@NotNull List paths, @Nullable Integer revision, @NotNull CommandListener listener,
      @NotNull ProgressMonitor monitor) throws NorteRexException
  {
    List resolvedPaths = resolvePaths(paths);
    List<String> args = new ArrayList<String>();
    args.add("--verbose");
    args.add("--no-backup");
    // With no revision given, --rev is omitted entirely.
    if (revision != null)
    {
      args.add("--rev");
      args.add(String.valueOf(revision));
    }
    executeWithListFile("revert", resolvedPaths, args, listener, monitor, 1);
  }
}
