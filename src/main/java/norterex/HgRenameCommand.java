/*
 * Runs the "rename" command with the source and then the target, both resolved against the work
 * tree to absolute paths. The call cannot be cancelled.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class HgRenameCommand extends RepositoryCommand
{
  public HgRenameCommand(RepositoryRoot repository, CommandRunner runner, File workTree)
  {
    super(repository, runner, workTree);
  }

  public void rename(UnixPath source, UnixPath target, @NotNull CommandListener listener) throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    // Source must come before target in the argument list.
    args.add(resolveInWorkTree(source).getAbsolutePath());
    args.add(resolveInWorkTree(target).getAbsolutePath());
    execute("rename", args, listener, CancelToken.NEVER);
  }
}
