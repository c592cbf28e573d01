/*
 * InputStream view of a PipeBuffer whose reads block as PipeBuffer.read does.
 */
package norterex;

import java.io.InputStream;

class PipeBufferInputStream extends InputStream {
	final PipeBuffer buffer;

	PipeBufferInputStream(PipeBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public int read()  {
		byte[] bytes = new byte[1];
		// Masking maps the byte 0xFF to 255, so only end of stream returns -1.
		return buffer.read(bytes, 0, 1) > 0 ? bytes[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] bytes, int off, int len)  {
		return buffer.read(bytes, off, len);
	}
}
