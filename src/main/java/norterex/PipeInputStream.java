package norterex;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Feeds commands to a reader one at a time through a single 4096-byte buffer; length -1 means end
 * of input.
 */
final class PipeInputStream extends InputStream
{
	private static final Logger2 log = norterex.LoggerFactory.getLogger("hg.serve.input");

	private final byte[] buffer = new byte[4096];
	private int readPos;
	private int length;

	/**
	 * Waits until pending data has been sent, then signals the end of the input.
	 */
	public void signalEnd()
	{
		synchronized (buffer) {
			awaitSent();
			length = -1;
			buffer.notifyAll();
		}
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	public void sendCommand(String command, List<String> args)
	{
		log.debug("send command " + command + " " + args);

		synchronized (buffer) {
			awaitSent();

			// Layout: command, newline, 4-byte big-endian size, then arguments separated by zero
			// bytes. A command larger than the buffer is handed on in buffer-sized parts.
			length = 0;
			writeString(command);
			put((byte) '\n');
			// Size excludes the 4-byte field itself; arguments "a" and "bc" give 1+1+2 = 4.
			int size = argsLength(args);
			for (int shift = 24; shift >= 0; shift -= 8)
				put((byte) (size >> shift));
			boolean first = false;
			for (String arg : args) {
				if (first) {
					put((byte) 0);
				} else {
					first = true;
				}
				writeString(arg);
			}
			readPos = 0;
			buffer.notifyAll();
		}
		// Blocks the caller until the reader has consumed the whole command.
		awaitSent();
	}

	public int read()
	{
		for (;;) {
			synchronized (buffer) {
				if (length < 0) {
					log.debug("sent exit");
					return -1;
				}
				if (length > readPos)
					return buffer[readPos++] & 0xFF;
				if (length > 0)
					log.debug("sent " + length + " bytes - waiting");
				// Wakes a sender waiting in awaitSent once everything has been read, and waits under
				// the same lock, so that a command sent in between is not missed.
				buffer.notifyAll();
				try {
					buffer.wait();
				} catch (InterruptedException e) {
					throw new RegistrationException(e);
				}
				log.debug("continue sending");
			}
		}
	}

	private void awaitSent()
	{
		synchronized (buffer) {
			while (length > readPos) {
				log.debug("waiting to be sent");
				try {
					// Times out every 10 seconds only to recheck the condition; it keeps waiting
					// while data remains.
					buffer.wait(10000);
				} catch (InterruptedException e) {
					throw new RegistrationException(e);
				}
			}
		}
	}

	// Hands a full buffer to the reader and waits until it is read before writing on.
	private void put(byte b)
	{
		if (length == buffer.length) {
			readPos = 0;
			buffer.notifyAll();
			awaitSent();
			length = 0;
		}
		buffer[length++] = b;
	}

	private static int argsLength(List<String> args)
	{
		int size = args.isEmpty() ? 0 : -1;
		for (String arg : args)
			size += arg.getBytes(StandardCharsets.UTF_8).length + 1;
		return size;
	}

	private void writeString(String value)
	{
		byte[] strBuf = value.getBytes(StandardCharsets.UTF_8);
		for (byte b : strBuf)
			put(b);
	}
}
