/*
 * OutputStream view of a PipeBuffer, where each write is appended and wakes waiting readers.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

class PipeOutputStream extends OutputStream {
	final PipeBuffer buffer;

	PipeOutputStream(PipeBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public void write(int b)  {
		byte[] bytes = new byte[1];
		bytes[0] = (byte)b;
		buffer.write(bytes, 0, 1);
	}

	@Override
	public void write(byte[] bytes, int off, int len)  {
		buffer.write(bytes, off, len);
	}

	@Override
	public void close() throws IOException {
		// Closing also closes the buffer, so readers get -1 once it is drained.
		super.close();
		buffer.close();
	}
}
