package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Mercurial "cat" command, which reads file contents of a revision, run through a command
 * runner.
 */
public final class CatCommand extends CommandBase {

  public CatCommand(@NotNull CommandRunner runner)
  {
    super(runner);
  }
}
