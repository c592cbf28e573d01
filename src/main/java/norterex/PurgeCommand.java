package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Purge extension command.
 */
public final class PurgeCommand extends RepositoryCommand {

  public PurgeCommand(RepositoryRoot repo, CommandRunner runner, File tempDirectory)
  {
    super(repo, runner, tempDirectory);
  }

  public void purge(@NotNull CommandListener listener,
    @NotNull CancelToken cancel)
    throws NorteRexException
  {
    // The purge runs with its default settings on the whole repository. The purge extension is
    // the command before hg 5.7; from 5.7 on, without it, the built-in purge asks to confirm.
    List arguments = new ArrayList<>();
    arguments.add("--config");
    arguments.add("extensions.purge=");

    execute("purge",
      arguments, listener, cancel);
  }

}
