/*
 * Wraps another InputStreamSource so that the stream it hands out counts the bytes read from it;
 * getByteCount reports that count for the most recently created stream.
 */
package norterex;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

final class CountingStreamSource implements InputStreamSource {
    @NotNull
    private final InputStreamSource source;
    /**
     * Replaced on each createStream call; null until the first one.
     */
    private CountingInputStream countingStream;

    CountingStreamSource(@NotNull InputStreamSource source) {
        this.source = source;
    }

    @Override
    @NotNull
    public InputStream createStream() throws FileNotFoundException, StreamReadException {
        final InputStream stream = this.source.createStream();
        this.countingStream = new CountingInputStream(stream);
        return this.countingStream;
    }

    @Override
    public String toString() {
        return this.source.toString();
    }

    public long getByteCount() {
        // -1 signals that no stream has been created yet.
        return this.countingStream != null ? this.countingStream.getCount() : -1L;
    }
}
