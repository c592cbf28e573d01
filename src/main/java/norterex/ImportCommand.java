package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial "import" command of a repository, which imports changes such as patches, run through the session's command runner.
 */
public final class ImportCommand extends RepositoryCommand
{
  public ImportCommand(@NotNull RepositoryRoot repository, @NotNull CommandRunner runner, @NotNull File workTree)
  {
    super(repository, runner, workTree);
  }
}
