/*
 * Supplies hash-object's process with the caller's input stream as stdin and the given byte
 * buffers for stdout and stderr. Each getter returns its stored stream, so HashObjectRunner reads
 * the results from its own buffers after the process ends.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class HashObjectStreams implements ProcessStreamProvider {

	final ByteArrayOutputStream output;
	final ByteArrayOutputStream errorOutput;
	final InputStream input;
	final HashObjectRunner owner;

	HashObjectStreams(HashObjectRunner owner, ByteArrayOutputStream stdout, ByteArrayOutputStream stderr, InputStream stdin) {
		this.owner = owner;
		this.output = stdout;
		this.errorOutput = stderr;
		this.input = stdin;
	}

	@Override
	public OutputStream getStdout() {
		return output;
	}

	@Override
	public OutputStream getStderr() {
		return errorOutput;
	}

	@Override
	public InputStream getStdin() {
		return input;
	}
}
