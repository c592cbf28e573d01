package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a stream with its line endings made canonical: a CR directly followed by LF is dropped,
 * so CRLF becomes LF. A CR on its own is kept.
 */
public final class DataStreamWrapper extends FilterInputStream {
    /**
     * A byte read ahead after a CR, or -2 when none is pending.
     */
    private int pending = -2;

    public DataStreamWrapper(@NotNull InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b;
        if (pending != -2) {
            b = pending;
            pending = -2;
        } else {
            b = in.read();
        }
        if (b != '\r') {
            return b;
        }
        int next = in.read();
        if (next == '\n') {
            return '\n';
        }
        pending = next;
        return '\r';
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int count = 0;
        while (count < len) {
            int c = read();
            if (c < 0) {
                return count == 0 ? -1 : count;
            }
            b[off + count++] = (byte) c;
            // Returns what is there rather than blocking for more.
            if (pending == -2 && in.available() <= 0) {
                break;
            }
        }
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && read() >= 0) {
            skipped++;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return pending != -2 ? 1 : 0;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }
}
