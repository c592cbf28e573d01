package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Writes everything to two streams, e.g. to pass output on and keep a copy of it.
 */
public class DuplicatingOutputStream extends OutputStream {
    @NotNull
    private final OutputStream first;
    @NotNull
    private final OutputStream second;

    public DuplicatingOutputStream(@NotNull OutputStream first, @NotNull OutputStream second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void write(int b) throws IOException {
        first.write(b);
        second.write(b);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        first.write(b, off, len);
        second.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        first.flush();
        second.flush();
    }

    /**
     * Closes both streams; the second is closed even if closing the first fails.
     */
    @Override
    public void close() throws IOException {
        try {
            first.close();
        } finally {
            second.close();
        }
    }
}
