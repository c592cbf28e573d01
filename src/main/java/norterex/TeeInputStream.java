/*
 * Reads from a source stream and writes each byte it returns to a copy stream, flushing after
 * every read so the copy stays current. Skipped bytes are never copied. mark and reset act only on
 * the source, so bytes re-read after reset are written to the copy again. Closing closes both
 * streams.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public final class TeeInputStream extends InputStream {

	private final InputStream source;
	private final OutputStream copy;

	public TeeInputStream(@NotNull final InputStream source, @NotNull final OutputStream copy) {
		if (source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (copy == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		this.source = source;
		this.copy = copy;
	}

	@Override
	public int read() throws IOException {
		final int b = source.read();
		if (b != -1) {
			copy.write(b);
			copy.flush();
		}
		return b;
	}

	@Override
	public int read(final byte[] b) throws IOException {
		// Routes through the three-argument read so copying happens in one place.
		return read(b, 0, b.length);
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		final int result = source.read(b, off, len);
		// A result of zero or -1 copies nothing; only the bytes actually read, from off for result
		// bytes, are written.
		if (result >= 1) {
			copy.write(b, off, result);
			copy.flush();
		}
		return result;
	}

	@Override
	public long skip(final long n) throws IOException {
		return source.skip(n);
	}

	@Override
	public int available() throws IOException {
		return source.available();
	}

	@Override
	public void close() throws IOException {
		source.close();
		copy.close();
	}

	@Override
	public void mark(final int readlimit) {
		source.mark(readlimit);
	}

	@Override
	public void reset() throws IOException {
		source.reset();
	}

	@Override
	public boolean markSupported() {
		return source.markSupported();
	}
}
