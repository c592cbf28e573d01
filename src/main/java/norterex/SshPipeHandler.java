/*
 * Reads one SSH connection request from a socket stream and forwards it, together with the stream
 * and channel, to the SSH session listener, returning an empty list.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import com.miratra.dvcs.transport.ssh.SessionListener;

/**
 * Socket command reading the parameters of an SSH connection request and passing them on to the SSH transport.
 */
public class SshPipeHandler implements SocketCommand {

	private static final Logger2 LOG2 = LoggerFactory.getLogger("sshPipe");

	private final SessionListener transport;


	public SshPipeHandler (final @NotNull SessionListener transport) {

		this.transport = transport;
	}


	@Override
	public @NotNull String getName () {

		return "ssh";
	}


	@Override
	public @NotNull List execute (final SocketChannel channel, final InputStream stream) throws IOException {

		// Fields must be read in this exact order: host line, port, user line, command line,
		// variable count, that many variable lines, then a long request id.
		final String hostName = SocketProtocol.readLine(stream);
		final int port = SocketProtocol.readInt(stream);
		final String userName = SocketProtocol.readLine(stream);
		final String commandLine = SocketProtocol.readLine(stream);
		final Map environment = new HashMap();
		final int envVarCount = SocketProtocol.readInt(stream);
		for (int i = 0 ; i < envVarCount ; ++i) {
			final String var = SocketProtocol.readLine(stream);
			// Splits at the first " = ", so "A = b = c" yields key A and value "b = c"; a line
			// without the separator or with an empty name is logged and skipped, and a repeated
			// name overwrites the earlier value.
			final int index = var.indexOf(" = ");
			if (index > 0) {
				environment.put(var.substring(0, index), var.substring(index + " = ".length()));
			}
			else {
				LOG2.warn("Could not understand env-var line\n" + var);
			}
		}

		final long id = SocketProtocol.readLong(stream);

		LOG2.info("  params: " + getName() + " (id=" + id + ")");
		this.transport.onConnectionRequest(id, hostName, port, userName, commandLine, environment, stream, channel);

		return Collections.emptyList();
	}
}
