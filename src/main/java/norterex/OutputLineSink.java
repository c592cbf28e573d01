package norterex;

import org.jetbrains.annotations.NotNull;

public interface OutputLineSink {
    /**
     * Shared instance that drops every line it is given.
     */
    OutputLineSink DEFAULT = new NullOutputSink2();

    CommandListener getOutputMode();

    void appendOutput(@NotNull String line);

    void appendError(@NotNull String line);
}
