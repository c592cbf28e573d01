package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream with a limit for the number of bytes to read.
 */
public final class LimitedInputStream extends FilterInputStream {

	/**
	 * The limit is inclusive: reading exactly maxBytes succeeds, and reading one byte more throws.
	 */
	private final long	maxBytes;
	private long				bytesRead;

	/**
	 * Creates a LimitedInputStream.
	 *
	 * @param in
	 * 		the backing input stream
	 * @param maxBytes
	 * 		the maximum number of bytes to read
	 */
	public LimitedInputStream(final InputStream in, final long maxBytes) {
		super(in);
		this.maxBytes = maxBytes;
	}

	/**
	 * Reads a byte and increases the 'bytesRead' attribute.
	 *
	 * @throws ReadLimitException if more than 'maxBytes' have been read
	 */
  @Override
	public int read() throws IOException {
		final int c = super.read();
		if (c != -1) {
			bytesRead++;
		}
		// The check runs after counting, so the bytes that went over the limit were already read
		// into the buffer before the exception is thrown.
		checkLimit();
		return c;
	}

	/**
	 * Reads bytes and increases the 'bytesRead' attribute.
	 *
	 * @throws ReadLimitException if more than 'maxBytes' have been read
	 */
  @Override
	public int read(final byte[] buffer, final int offset, final int length) throws IOException {
		final int n = super.read(buffer, offset, length);
		if (n != -1) {
			bytesRead += n;
		}
		checkLimit();
		return n;
	}

	/**
	 * Skips bytes and increases the 'bytesRead' attribute.
	 */
  @Override
	public long skip(final long n) throws IOException {
		// Skipped bytes are counted but never checked, so the next read can throw right away.
		final long skipped = super.skip(n);
		bytesRead += skipped;
		return skipped;
	}

	private void checkLimit() throws ReadLimitException {
		if (bytesRead > maxBytes) {
			throw new ReadLimitException("Tried to read more than " + maxBytes + " bytes - aborting.");
		}
	}

}
