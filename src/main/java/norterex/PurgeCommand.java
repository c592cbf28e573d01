package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Purge extension command.
 */
public final class PurgeCommand extends RepositoryCommand {

  public PurgeCommand(Repository4 repo, CommandRunner runner, File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void purge(@NotNull CommandListener listener,
    @NotNull CancelToken cancel)
    throws NorteRexException
  {
    // With no arguments the purge runs with its default settings on the whole repository.
    List arguments = new ArrayList<>();

    execute("purge",
      arguments, listener, cancel);
  }

}
