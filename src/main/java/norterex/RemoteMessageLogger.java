package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes on only lines that start with "remote: " and drops the executed-command echo. Used only
 * when "norterex.command.logging" is enabled.
 */
final class RemoteMessageLogger extends DelegatingCommandListener {
    private static final Logger2 loggingSetting = LoggerFactory.getLogger("norterex.command.logging");

    public static CommandListener wrap(@NotNull CommandListener listener) {
        // The instanceof check stops a listener that is already wrapped from being wrapped twice.
        return loggingSetting.isDebugEnabled() && !(listener instanceof RemoteMessageLogger) ? new RemoteMessageLogger(listener) : listener;
    }

    private RemoteMessageLogger(@NotNull CommandListener listener) {
        super(listener);
    }

    public void printStderr(@NotNull String message) {
        if (message.startsWith("remote: ")) {
            super.printStderr(message);
        }

    }

    /**
     * Left empty on purpose so the command line is not shown.
     */
    public void showExecutedCommand(@Nullable File directory, @NotNull List command) {
    }
}
