package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads an output stream of a process until its end; cancel asks it to stop early.
 */
public interface CancellableStreamConsumer {
    void consume(@NotNull InputStream stream) throws IOException;

    /**
     * Asks a running consume to stop; it may be called from another thread.
     */
    void cancel();
}
