/*
 * Runs one named command with arguments and streams, returns its exit status, and accepts an
 * optional cancel token.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandRunner {
  public int execute(
    @NotNull String commandName, @NotNull List<String> args,
    @NotNull ProcessStreamProvider streams,
    @NotNull ExecutedCommandListener logger, @Nullable CancelToken cb
   ) throws NorteRexException;
}
