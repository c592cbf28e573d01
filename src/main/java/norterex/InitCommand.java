/*
 * Creates a new repository in the given directory, named by absolute path; it needs no existing
 * repository and cannot be cancelled.
 */
package norterex;

import java.io.File;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Init command.
 */
public final class InitCommand extends CommandBase {

  public InitCommand(@NotNull CommandRunner runner)
  {
    super(runner);
  }

  public void init(@NotNull File directory, @NotNull CommandListener listener)
    throws NorteRexException
  {
    execute("init",
      Arrays.asList(directory.getAbsolutePath()),
      listener, CancelToken.NEVER);
  }

}
