/*
 * Delegates every read, skip, available and mark operation to the wrapped stream unchanged. Only
 * close differs: it does nothing, so the wrapped stream's owner keeps control of its lifetime.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The <code>UncloseableInputStream</code> allows to expose an
 * {@link InputStream} to caller expecting to be able to <code>close()</code>
 * the stream, but without real closure.
 */
public final class UncloseableInputStream extends InputStream {

	private final InputStream source;

	public UncloseableInputStream(@NotNull final InputStream source) {
		if (source == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		this.source = source;
	}

	@Override
	public int read() throws IOException {
		return source.read();
	}

	@Override
	public int read(final byte[] b) throws IOException {
		return source.read(b);
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		return source.read(b, off, len);
	}

	@Override
	public long skip(final long n) throws IOException {
		return source.skip(n);
	}

	@Override
	public int available() throws IOException {
		return source.available();
	}

	/**
	 * The mark position lives in the wrapped stream, so it is shared with anyone reading that
	 * stream directly.
	 */
	@Override
	public synchronized void mark(final int readlimit) {
		source.mark(readlimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		source.reset();
	}

	@Override
	public boolean markSupported() {
		return source.markSupported();
	}

	/**
	 * Does not flush, mark or release anything, so the wrapped stream's owner must close it.
	 */
	@Override
	public void close() {
		// ignore
	}
}
