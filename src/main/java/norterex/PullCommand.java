/*
 * Pulls changes from a source path into a repository, optionally rebasing local work onto them,
 * with cancellation through the token.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Pull command.
 *
 */
public final class PullCommand extends RepositoryCommand {

  public PullCommand(RepositoryRoot repo, CommandRunner runner,
    File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void pull(@NotNull String path, boolean rebase,
    @NotNull CommandListener listener, ProgressMonitor monitor,
    CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    // The source path goes before any option, giving for example [path, --rebase].
    arguments.add(path);
    if (rebase) {
      arguments.add("--rebase");
    }
    executeWithExitCodes("pull", arguments,
      listener, new int[0], cancel);
  }

}
