/*
 * Supplies in-memory streams to a command run, so that StatusCommand.isClean can inspect the
 * captured stdout and stderr once the process ends.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class CapturedStreams implements ProcessStreamProvider {
	final ByteArrayOutputStream stdout;
	final ByteArrayOutputStream stderr;
	final StatusCommand owner;

	CapturedStreams(StatusCommand owner, ByteArrayOutputStream stdout, ByteArrayOutputStream stderr) {
		this.owner = owner;
		this.stdout = stdout;
		this.stderr = stderr;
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
		// Each call returns a new empty stream, so the process reads end of input at once.
		return new ByteArrayInputStream(new byte[0]);
	}
}
