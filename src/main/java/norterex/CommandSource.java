package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command that runs against a target, writing lines to a sink, reporting path changes, and
 * honouring a monitor and cancel token; it also exposes a set of keys.
 */
public interface CommandSource<T> {
    Logger2 LOG = LoggerFactory.getLogger("norterex.command");

    @NotNull
    Set getKeys();

    @Nullable
    EdtResult run(
            @NotNull
                    T target,
            @NotNull
                    OutputLineSink sink,
            @NotNull
                    PathChangeListener listener,
            @NotNull
                    ProgressMonitor monitor,
            @NotNull
                    CancelToken token ) throws NorteRexException;
}
