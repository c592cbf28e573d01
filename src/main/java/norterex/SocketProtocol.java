package norterex;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * TextSource and helpers for the line protocol: escaped lines ending in '\n', with replies given as a
 * count followed by that many lines.
 */
public class SocketProtocol {
	/**
	 * send passes true for shutdownOutput, so CommandConnection's drainInput reaches end of stream
	 * and closes the connection.
	 */
	public static List send (int port, String command, int minLines, String... arguments) throws IOException {
		return sendAndReceive(port, command, minLines, true, arguments);
	}

	public static List sendAndReceive (int port, String command, int minLines, boolean shutdownOutput, String... arguments) throws IOException {
		Socket socket = connect(port);
		try {
			OutputStream outs = socket.getOutputStream();

			try {
				writeLine(command, outs);

				for (String arg : arguments) {
					writeLine(arg, outs);
				}

				outs.flush();

				// Without this, the server's drainInput keeps polling until the socket closes. The
				// reply is still written before that drain, so reading it works either way.
				if (shutdownOutput) {
					socket.shutdownOutput();
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));

				try {
					List result = new ArrayList();

					String line = reader.readLine();
					if (line == null) {
						throw new IOException("Protocol error: invalid line count (null)");
					}

					int lineCount;
					try {
						lineCount = Integer.parseInt(line);
					} catch (NumberFormatException e) {
						throw new IOException("Protocol error: invalid line count (" + e.getMessage() + ")");
					}

					// Only a lower bound is checked. With minLines 1, a reply count of "0" is
					// rejected here, while "3" leads to reading three more lines.
					if (lineCount < minLines) {
						throw new IOException("Protocol error: less lines (" + lineCount + ") than " + "expected (" + minLines + ")");
					}

					for (int l = 0; l < lineCount; l++) {
						result.add(Assertions.checkNotNull(reader.readLine()));
					}

					return result;
				} finally {
					FileUtils2.closeQuietly(reader);
				}
			} finally {
				FileUtils2.closeQuietly(outs);
			}
		} finally {
			FileUtils2.closeQuietly(socket);
		}
	}

	public static Socket connect (int port) throws IOException {
		return new Socket("127.0.0.1", port);
	}

	public static void writeLine (String str, OutputStream outs) throws IOException {
		str = StringEscaper.escape(str, false);

		// A bare '\n' marks the end of a line, so the escaped text must contain no raw newline.
		Assertions.check(!TextUtils.containsChar(str, '\n'));

		LOG.info("sending string " + str);

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			// Each char is written as a single byte, so it must lie in 0..255. A char such as 0xE9
			// passes, and anything above 0xFF fails the check.
			Assertions.check((ch & 0xff) == ch);
			outs.write(ch);
		}
		outs.write('\n');
	}

	/**
	 * This method copies a stream. It blocks until the input stream is closed.
	 */
	public static void copy (final @org.jetbrains.annotations.NotNull InputStream input, final @org.jetbrains.annotations.NotNull OutputStream output) throws IOException {
		if (input == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (output == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		copyUntil(input, output, null);
	}

	/**
	 * This method copies a stream. Without a stop flag it blocks until the input stream is closed,
	 * otherwise until the stop flag is set.
	 */
	public static void copyUntil (final @org.jetbrains.annotations.NotNull InputStream input, final @org.jetbrains.annotations.NotNull OutputStream output, boolean[] stop) throws IOException {
		if (input == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (output == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		final byte[] buffer = new byte[1024];

		for (;;) {
			int avail;

			// Bulk copy happens only when at least one byte is available; otherwise the stop flag
			// is polled, or a single blocking read is done when there is no stop flag.
			if ((avail = input.available()) > 0) {
				// A pass asks for at most min(avail, 1024) bytes; with 3000 available, it reads up
				// to 1024. The number actually read is used as the write length.
				output.write(buffer, 0, input.read(buffer, 0, Math.min(avail, buffer.length)));
				output.flush();
			} else if (stop != null) {
				// The flag is read under the array's monitor, so the thread that sets stop[0] must
				// also synchronize on the same array for the change to be reliably seen.
				synchronized (stop) {
					if (stop[0]) {
						break;
					}
				}
				ThreadUtils.sleepSeconds(0.1);
			} else {
				// With no stop flag, a blocking single-byte read waits for data. End of stream
				// ends the copy.
				int read = input.read();
				if (read == -1) {
					break;
				}

				output.write(read);
				output.flush();
			}
		}
	}

	public static void copyChannel (final @org.jetbrains.annotations.NotNull ReadableByteChannel input, final @org.jetbrains.annotations.NotNull OutputStream output, boolean[] stop) throws IOException {
		if (input == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (output == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		ByteBuffer buffer = ByteBuffer.allocate(1024);

		for (;;) {
			// A read of 0, as from a non-blocking channel, means nothing is ready. If a stop flag
			// was given it is checked first, then the loop sleeps 10 ms and tries again.
			int read = input.read(buffer);
			if (read < 0) {
				break;
			} else if (read == 0) {
				if (stop != null) {
					synchronized (stop) {
						if (stop[0]) {
							break;
						}
					}
				}
				ThreadUtils.sleepSeconds(0.01);
				continue;
			}

			buffer.flip();
			for (int i = 0; i < read; i++) {
				output.write(buffer.get());
			}
			output.flush();
			buffer.clear();

			// Checking after each chunk means a stop set while data keeps flowing still ends the
			// copy after the current chunk.
			synchronized (stop) {
				if (stop[0]) {
					break;
				}
			}
		}
	}

	/**
	 * Requires at least one reply line and reports success only if the first line is exactly "ok",
	 * the reply that ParamsCommand gives. I/O and protocol errors are logged and give false.
	 */
	public static boolean sendOk (int port, String command, String... args) {
		List lines;
		try {
			lines = send(port, command, 1, args);
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			return false;
		}
		return ((String)lines.get(0)).equals("ok");
	}

	public static ServerSocketChannel bindFreePort (int start) throws IOException {
		IOException firstError = null;

		// Ports are tried upward from start through 65534, each bound with a backlog of 50. Only
		// the first failure is kept for the final message.
		for (int p = start; p < 65535; p++) {
			try {
				ServerSocketChannel channel = ServerSocketChannel.open();
				InetSocketAddress address = new InetSocketAddress("127.0.0.1", p);
				channel.socket().bind(address, 50);
				return channel;
			} catch (IOException e) {
				if (firstError == null) {
					firstError = e;
				}
			}
		}

		Assertions.checkNotNull(firstError);
		throw new IOException("Can't find free local port: " + firstError);
	}

	/**
	 * Reads one byte at a time up to '\n', so it never consumes past the line and the same stream
	 * can be passed on to the command. Each byte becomes one char in 0..255, matching writeLine's
	 * one byte per char. End of stream before '\n' throws EOFException, so a final line without a
	 * terminator is not returned.
	 */
	@org.jetbrains.annotations.NotNull
	public static String readLine (final @org.jetbrains.annotations.NotNull InputStream ins) throws IOException {
		if (ins == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		StringBuilder builder = new StringBuilder();
		for (;;) {
			int read = ins.read();
			if (read < 0) {
				throw new EOFException("Unexpected end of stream");
			} else if (read == '\n') {
				break;
			}
			builder.append((char)read);
		}

		{
			String result = StringEscaper.unescape(builder.toString());
			if (result == null) {
				throw new IllegalStateException(String.format("@NotNull method must not return null"));
			}
			return result;
		}
	}

	/**
	 * An unparsable line such as "12a" becomes an IOException that carries the text, with the
	 * NumberFormatException as its cause. readLong does the same.
	 */
	public static int readInt (final @org.jetbrains.annotations.NotNull InputStream input) throws IOException {
		if (input == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		String str = readLine(input);

		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			throw new IOException("invalid int " + str, e);
		}
	}

	public static long readLong (final @org.jetbrains.annotations.NotNull InputStream input) throws IOException {
		if (input == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		String str = readLine(input);

		try {
			return Long.parseLong(str);
		} catch (NumberFormatException e) {
			throw new IOException("invalid long " + str, e);
		}
	}

	/**
	 * Runs the port-failure dialog task, then disposes the display before ending the process with
	 * status 1.
	 */
	public static void failAndExit () {
		new PortFailureHandler().getOption();
		UiThread.disposeDisplay();
		System.exit(1);
	}

	// ---

	private static final Logger2 LOG = LoggerFactory.getLogger("sc.server");
}
