package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * An output stream that discards everything written to it, for output nobody reads.
 */
public final class NullOutputStream extends OutputStream {
    public static final NullOutputStream INSTANCE = new NullOutputStream();

    private NullOutputStream() {
    }

    @Override
    public void write(int b) {
        // Discarded by design.
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) {
        // Discarded by design.
    }
}
