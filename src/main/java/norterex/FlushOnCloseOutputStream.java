/*
 * Forwards every write and flush unchanged to the wrapped stream, but turns close into a flush, so
 * the wrapped stream stays usable after code that insists on closing its output.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

public final class FlushOnCloseOutputStream extends OutputStream {

	private final OutputStream out;

	public FlushOnCloseOutputStream(@NotNull final OutputStream out) {
		if (out == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		this.out = out;
	}

	@Override
	public void write(final int b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(final byte[] b) throws IOException {
		out.write(b);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Repeated calls just flush again and never fail because of an earlier close.
	 */
	@Override
	public void close() throws IOException {
		// only flushes, the wrapped stream stays open
		flush();
	}
}
