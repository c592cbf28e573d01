/*
 * Runs a named thread that accepts connections on an already bound server channel. It hands each
 * connection to the dispatcher as a CommandConnection, together with a snapshot of the registered
 * commands. register may be called from other threads at any time, and the shared list is guarded
 * by its own monitor. A command added after a connection was accepted is not seen by that
 * connection. Closing the server channel is what ends the loop.
 */
package norterex;

import java.io.IOException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts local connections until its channel is closed and hands each one to the dispatcher.
 */
public final class CommandServer extends NamedThread {
	@Override
	protected void execute () {
		for (;;) {
			SocketChannel conn;
			try {
				conn = serverChannel.accept();
			} catch (IOException e) {
				if (!serverChannel.isOpen()) {
					return;
				}
				log.error(e.getMessage(), e);
				// Other accept failures are logged and the loop goes on; only a closed channel ends the
				// thread.
				continue;
			}

			log.debug("Accepted connection");

			// Copying under the lock lets each connection iterate its own list on a dispatcher
			// thread while register keeps adding to the shared one.
			List cmds;
			synchronized (commands) {
				cmds = new ArrayList(commands);
			}
			dispatcher.execute(new CommandConnection(conn, cmds));
		}
	}


	/**
	 * Registers a socket command.
	 */
	public void register (final @org.jetbrains.annotations.NotNull SocketCommand sc) {
		if (sc == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		synchronized (commands) {
			commands.add(sc);
		}
	}

	public int getPort () {
		return serverChannel.socket().getLocalPort();
	}


	public CommandServer (final @org.jetbrains.annotations.NotNull ServerSocketChannel serverChannel, final @org.jetbrains.annotations.NotNull TaskContext dispatcher, final @org.jetbrains.annotations.NotNull Logger2 log) {
		super("Command-Server");

		if (serverChannel == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (dispatcher == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}
		if (log == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}

		this.serverChannel = serverChannel;
		this.dispatcher = dispatcher;
		this.log = log;
	}

	// ---

	private final List commands = new ArrayList();
	private final ServerSocketChannel serverChannel;
	private final TaskContext dispatcher;
	private final Logger2 log;
}
