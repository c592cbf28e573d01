/*
 * Runs the sglogpath extension for a node and a path without its leading slash, and streams each
 * parsed log entry to the handler through LogEntryParser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class LogPathQuery {
    public static void readLogPath(@NotNull ChannelHandler channel, @NotNull UnixPath path, @NotNull TextSource2 node, @NotNull LogEntryHandler2 handler) {
        HgCommand command = new HgCommand("sglogpath", channel);
        command.addExtensionConfig("sglogpath");
        command.addArg(node.getValue());
        command.addArg(path.withoutLeadingSlash());
        command.execute(new LogEntryParser(handler));
    }
}
