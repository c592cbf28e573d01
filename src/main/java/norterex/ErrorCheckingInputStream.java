/*
 * Wraps an input stream so that each read first rethrows any IOException stored in the first slot
 * of a shared array, before touching the wrapped stream.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class ErrorCheckingInputStream extends FilterInputStream
{
	/**
	 * The array is shared with whatever records the error and also serves as the lock for checking
	 * it; only slot 0 is looked at.
	 */
	private final IOException[] errors;

	public ErrorCheckingInputStream(InputStream in, IOException[] error)
	{
		super(in);
		this.errors = error;
	}

	@Override
	public int read() throws IOException {
		checkError();
		return super.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		checkError();
		return super.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		checkError();
		return super.read(b, off, len);
	}

	/**
	 * Once slot 0 is set, this read and every later one throw that same exception.
	 */
	private void checkError() throws IOException
	{
		synchronized (errors) {
			if (errors[0] != null)
				throw errors[0];
		}
	}
}
