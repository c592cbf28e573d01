/*
 * Strips the given revision with --keep, running "strip" without cancellation.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class StripCommand extends RepositoryCommand
{
  public StripCommand(RepositoryRoot repository, CommandRunner runner, File workTree)
  {
    super(repository, runner, workTree);
  }

  public void strip(@NotNull TextSource2 mark, @NotNull CommandListener listener) throws NorteRexException
  {
    List<String> args = new ArrayList<String>();
    // --keep precedes the revision value taken from the mark.
    args.add("--keep");
    args.add(mark.getValue());
    execute("strip", args, listener, CancelToken.NEVER);
  }
}
