package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial "export" command of a repository, run through the session's command runner.
 */
public final class ExportCommand extends RepositoryCommand
{
  public ExportCommand(@NotNull RepositoryRoot repository, @NotNull CommandRunner runner, @NotNull File workTree)
  {
    super(repository, runner, workTree);
  }
}
