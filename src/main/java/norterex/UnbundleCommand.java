/*
 * Applies a bundle file by running "unbundle" with its absolute path, without cancellation.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class UnbundleCommand extends RepositoryCommand
{
  public UnbundleCommand(RepositoryRoot repository, CommandRunner runner, File workTree)
  {
    super(repository, runner, workTree);
  }

  public void unbundle(@NotNull File bundleFile, @NotNull CommandListener listener) throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    args.add(bundleFile.getAbsolutePath());
    execute("unbundle", args, listener, CancelToken.NEVER);
  }
}
