package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a command over a command channel and hands its output streams to a callback.
 */
public interface ChannelHandler {
    /**
     * Runs the command with the parameters and returns what the callback returns for its output.
     */
    Object executeWithStreams(@NotNull String cmd, @NotNull List<String> params, @NotNull StreamCallback callback) throws NorteRexException;
}
