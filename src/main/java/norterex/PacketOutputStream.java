/*
 * Connects a writer and a reader through a 4096-byte ring buffer: the OutputStream methods fill
 * it, and readPacket drains it as packets made of a type byte, a 4-byte big-endian length and the
 * payload. Both sides lock and wait on the buffer array and wake each other with notifyAll after
 * every copy. After finish, a writer blocked on a full buffer, or a reader blocked on an empty
 * one, fails with an IOException instead of waiting.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

final class PacketOutputStream extends OutputStream
{
	private final byte[] buffer = new byte[4096];
	private int writePos;
	private int readPos;
	/**
	 * Counts the unread bytes. readPos and writePos both wrap to 0 and are equal both when the
	 * buffer is empty and when it is full, so only this count tells the two states apart.
	 */
	private int available;
	private boolean finished;

	public void write(int b) throws IOException
	{
		write(new byte[] {(byte) b}, 0, 1);
	}

	@Override
	public void write(byte[] buf, int off, int len) throws IOException
	{
		while (len > 0) {
			synchronized (buffer) {
				// The wait is capped at 10 seconds and checked again in a loop, so a timeout with
				// no reader progress simply waits again unless finish was called.
				while (available == buffer.length) {
					try {
						buffer.wait(10000);
					} catch (InterruptedException e) {
						throw new RegistrationException(e);
					}
					if (finished)
						throw new IOException();
				}
				int count = Math.min(buffer.length - available, len);
				// Copies in two parts across the end of the buffer; for example, writePos 4000 and
				// count 200 put 96 bytes at the end and 104 at the start, leaving writePos at 104.
				if (writePos + count > buffer.length) {
					int len1 = buffer.length - writePos;
					System.arraycopy(buf, off, buffer, writePos, len1);
					int len2 = count - len1;
					System.arraycopy(buf, off + len1, buffer, 0, len2);
					writePos = len2;
				} else {
					System.arraycopy(buf, off, buffer, writePos, count);
					writePos += count;
				}
				off += count;
				available += count;
				len -= count;
				buffer.notifyAll();
			}
		}
	}

	public void finish()
	{
		synchronized (buffer) {
			finished = true;
			buffer.notifyAll();
		}
	}

	/**
	 * Builds the value big-endian from four single bytes, masking each one to avoid sign
	 * extension; for example, 00 00 01 00 gives 256.
	 */
	public int readInt() throws IOException {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result = result << 8 | readByte() & 0xFF;
		}
		return result;
	}

	/**
	 * Reads the next packet from the channel. May and will block until
	 * the whole packet is available.
	 *
	 * @return packet object - never null
	 */
	public @NotNull Packet readPacket() throws IOException {
		int type = readByte();
		int size = readInt();
		// A length whose top bit is set reads as negative and is rejected before the payload array
		// is allocated.
		if (size < 0)
			throw new IOException("Unexpected negative size");
		byte[] content = new byte[size];
		readFully(size, content, 0);
		return new Packet((byte) type, content);
	}

	private byte readByte() throws IOException
	{
		byte[] buffer = new byte[1];
		readFully(1, buffer, 0);
		return buffer[0];
	}

	private void readFully(int len, byte[] content, int off) throws IOException
	{
		while (len > 0) {
			synchronized (buffer) {
				while (available == 0) {
					try {
						buffer.wait(10000);
					} catch (InterruptedException e) {
						throw new RegistrationException(e);
					}
					// finished is checked only while the buffer is empty, so bytes written before
					// finish can still be read out in full.
					if (finished)
						throw new IOException("Command finished");
				}
				int count = Math.min(available, len);
				if (readPos + count > buffer.length) {
					int len1 = buffer.length - readPos;
					System.arraycopy(buffer, readPos, content, off, len1);
					int len2 = count - len1;
					System.arraycopy(buffer, 0, content, off + len1, len2);
					readPos = len2;
				} else {
					System.arraycopy(buffer, readPos, content, off, count);
					readPos += count;
				}
				off += count;
				available -= count;
				len -= count;
				buffer.notifyAll();
			}
		}
	}
}
