/*
 * Hands a process the in-memory streams given at construction: stdout and stderr collect output in
 * byte buffers, and stdin supplies fixed bytes. Each getter returns its stored stream, so callers
 * read the results from the buffers they passed in.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class BufferedProcessStreams implements ProcessStreamProvider {

	final ByteArrayOutputStream stdout;
	final ByteArrayOutputStream stderr;
	final ByteArrayInputStream stdin;

	BufferedProcessStreams(ByteArrayOutputStream stdout, ByteArrayOutputStream stderr, ByteArrayInputStream stdin) {
		this.stdout = stdout;
		this.stderr = stderr;
		this.stdin = stdin;
	}

	@Override
	public OutputStream getStdout() {
		return stdout;
	}

	@Override
	public OutputStream getStderr() {
		return stderr;
	}

	@Override
	public InputStream getStdin() {
		return stdin;
	}
}
