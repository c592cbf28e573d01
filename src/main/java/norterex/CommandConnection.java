/*
 * Serves one accepted local connection as a runnable. It reads a single escaped command line and
 * looks it up by exact name in the command list it was given. The matching command reads any
 * further input and produces reply lines, which go back as a count followed by the lines. The
 * channel is switched to non-blocking first, so every read goes through ChannelInputStream's
 * polling. The channel is closed on every path, after the reply is written and the client's
 * remaining input has been drained.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class CommandConnection extends AbstractLineReader {
	@Override
	public void run () {
		try {
			try {
				// Non-blocking mode makes reads return 0 instead of waiting, which both
				// ChannelInputStream and drainInput rely on to poll.
				channel.configureBlocking(false);

				InputStream input = wrapChannel(channel);

				String params = SocketProtocol.readLine(input);
				SocketCommand command = findCommand(params);

				if (command != null) {
					SocketCommand.LOG.info("Received command '" + params + "'");

					writeLines(command.execute(channel, input));
				} else {
					SocketCommand.LOG.warn("Ignoring not (yet) known command '" + params + "'");
				}

				drainInput();
			} finally {
				FileUtils2.closeQuietly(channel);
			}
		} catch (IOException e) {
			SocketCommand.LOG.warn("error processing command", e);
		}
	}

	@Nullable
	private SocketCommand findCommand (String name) {
		// Names are compared exactly and the first match wins, so a duplicate registered later is
		// never reached.
		for (SocketCommand cmd : (List<SocketCommand>)commands) {
			if (cmd.getName().equals(name)) {
				return cmd;
			}
		}
		return null;
	}

	/**
	 * Reads and discards whatever the client still sends until end of stream, polling every 100
	 * ms. The channel is therefore closed only after the client has shut down its output. A read
	 * error ends the wait early.
	 */
	private void drainInput () {
		ByteBuffer buffer = ByteBuffer.allocate(1);
		try {
			while (channel.read(buffer) >= 0) {
				buffer.clear();
				ThreadUtils.sleepSeconds(0.1);
			}
		} catch (IOException e) {
			// intentionally ignored
		}
	}

	/**
	 * The reply is UTF-8 text: the number of lines, then each line, each ending in '\n'. A reply
	 * of ["ok"] is sent as "1\nok\n". A null list is sent as the single line "0".
	 */
	private void writeLines (List lines) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(new ChannelOutputStream(channel), StandardCharsets.UTF_8);

		try {
			if (lines != null) {
				writer.write(String.valueOf(lines.size()) + "\n");

				for (Object line : lines) {
					if (SocketCommand.LOG.isTraceEnabled()) {
						SocketCommand.LOG.trace("Out: " + line);
					}

					writer.write((String)line);
					writer.write("\n");
				}
			} else {
				writer.write("0\n");
			}
		} finally {
			writer.flush();
		}
	}

	@org.jetbrains.annotations.NotNull
	private static InputStream wrapChannel (ReadableByteChannel channel) {
		InputStream ins = new ChannelInputStream(channel);
		if (ins == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return ins;
	}


	public CommandConnection (final @org.jetbrains.annotations.NotNull SocketChannel channel, final @org.jetbrains.annotations.NotNull List commands) {
		if (channel == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (commands == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		this.channel = channel;
		this.commands = commands;
	}

	// ---

	private final SocketChannel channel;
	private final List commands;
}
