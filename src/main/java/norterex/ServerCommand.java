package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A command the running instance answers over its local socket, e.g. to hand out credentials to
 * a Git process or to exit; a connection picks the command by name.
 */
public interface ServerCommand {

	/**
	 * @return the name a client sends to run this command
	 */
	@NotNull
	String getName();

	/**
	 * Runs the command, reading its arguments from the input.
	 *
	 * @return the lines to send back
	 */
	@NotNull
	List execute(SocketChannel channel, InputStream in) throws IOException;
}
