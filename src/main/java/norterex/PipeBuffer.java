/*
 * In-memory byte pipe: writers append to a growable array and readers consume it from a read
 * position. The object's monitor guards all state, and each write or close wakes blocked readers.
 */
package norterex;

import java.io.InputStream;
import java.io.OutputStream;

public class PipeBuffer {
	private byte[] data;
	private int count;
	private int readPos;
	private boolean closed;

	public PipeBuffer() {
		data = new byte[4096];
	}

	public synchronized void write(byte[] bytes, int off, int len) {
		// Writing after close fails this check.
		Assertions.check(!closed);

		// Doubles until count+len is strictly below capacity: 4096 bytes with count 4000 and len
		// 200 grows once to 8192. Bytes already read stay in the array, since readPos only moves
		// forward.
		while (count+len >= data.length) {
			byte[] old = data;
			data = new byte[old.length*2];
			System.arraycopy(old, 0, data, 0, old.length);
		}
		System.arraycopy(bytes, off, data, count, len);
		count += len;
		notifyAll();
	}

	/**
	 * Blocks only until the first byte arrives; once some bytes are copied and the data runs out,
	 * the partial count is returned. Example: count 10, readPos 4, len 8 copies 6 bytes and
	 * returns 6. After close, drained data gives -1.
	 */
	public synchronized int read(byte[] bytes, int off, int len) {
		if (len == 0) {
			return 0;
		}

		int r = 0;
		while (r < len) {
			while (readPos >= count) {
				if (closed || r > 0) {
					return closed && r==0 ? -1 : r;
				}
				try {
					wait();
				}
				catch (InterruptedException ignore) {
				}
			}
			int l = Math.min(count-readPos, len-r);
			Assertions.check(l >= 0);
			System.arraycopy(data, readPos, bytes, off+r, l);
			readPos += l;
			r += l;
		}
		return closed && r==0 ? -1 : r;
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	public OutputStream getOutputStream() {
		return new PipeOutputStream(this);
	}

	public InputStream getInputStream() {
		return new PipeBufferInputStream(this);
	}
}
