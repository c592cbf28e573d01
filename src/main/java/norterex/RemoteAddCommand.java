package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs "git remote add" to register a remote under a name in a repository.
 */
public class RemoteAddCommand extends FileCommand
{
  public RemoteAddCommand(@NotNull final RepositoryRoot repository, @NotNull final GitRunner runner)
  {
    super(repository, runner);
  }

  public void addRemote(@NotNull final String name, @NotNull final RemoteLocation location, @NotNull final CommandListener listener)
  {
    final List arguments = new ArrayList();
    arguments.add("add");
    arguments.add(name);
    arguments.add(location.toUriString(true));

    run("remote", arguments, listener);
  }
}
