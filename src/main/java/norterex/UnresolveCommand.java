package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial "resolve --unmark" command of a repository, run through the session's command runner.
 */
public final class UnresolveCommand extends RepositoryCommand
{
  public UnresolveCommand(@NotNull RepositoryRoot repository, @NotNull CommandRunner runner, @NotNull File workTree)
  {
    super(repository, runner, workTree);
  }
}
