package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial "forget" command of a repository, run through the session's command runner.
 */
public final class ForgetCommand extends RepositoryCommand
{
  public ForgetCommand(@NotNull RepositoryRoot repository, @NotNull CommandRunner runner, @NotNull File workTree)
  {
    super(repository, runner, workTree);
  }
}
