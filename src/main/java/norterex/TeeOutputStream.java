package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Writes every byte to the target stream and also to the copy stream; flush and close act on
 * both, the target first.
 */
public final class TeeOutputStream extends OutputStream {

	private final OutputStream target;
	private final OutputStream copy;

	public TeeOutputStream(@NotNull final OutputStream target, @NotNull final OutputStream copy) {
		this.target = target;
		this.copy = copy;
	}

	@Override
	public void write(final int b) throws IOException {
		target.write(b);
		copy.write(b);
	}

	@Override
	public void write(@NotNull final byte[] b, final int off, final int len) throws IOException {
		target.write(b, off, len);
		copy.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		target.flush();
		copy.flush();
	}

	/**
	 * The copy is closed even when closing the target fails.
	 */
	@Override
	public void close() throws IOException {
		try {
			target.close();
		} finally {
			copy.close();
		}
	}
}
