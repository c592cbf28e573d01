/*
 * Asks a remote repository for the hash of its tip revision; the caller receives the output only
 * through the listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Identify command.
 *
 */
public final class IdentifyCommand extends CommandBase {

  public IdentifyCommand(@NotNull CommandRunner runner)
  {
    super(runner);
  }

  public void identify(@NotNull RemoteLocation remoteRepository,
    @NotNull CommandListener listener,
    @NotNull CancelToken cancel)
    throws NorteRexException
  {
    List arguments = new ArrayList<>();
    arguments.add("-i");
    arguments.add("-r");
    arguments.add("tip");
    // The remote is given in its string form as the last, positional argument.
    arguments.add(remoteRepository.toString());
    executeWithExitCodes("id",
      arguments, listener, new int[0], cancel);
  }

}
