package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Copies a process stream to an output stream. After {@link #cancel()} the copying stops at the
 * next block, and the rest of the stream is left unread.
 */
public class CancellableOutputConsumer implements CancellableStreamConsumer {
    @NotNull
    private final OutputStream output;
    private volatile boolean cancelled;

    public CancellableOutputConsumer(@NotNull OutputStream output) {
        this.output = output;
    }

    @Override
    public void consume(@NotNull InputStream stream) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while (!cancelled && (read = stream.read(buffer)) >= 0) {
            output.write(buffer, 0, read);
        }
        output.flush();
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
