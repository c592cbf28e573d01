package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * One named command that a CommandConnection can dispatch to.
 */
public interface SocketCommand {
	@org.jetbrains.annotations.NotNull
	public String getName ();

	/**
	 * Specifies the formatted lines to return to the command connection.
	 */
	@org.jetbrains.annotations.NotNull
	public List execute (final SocketChannel channel, final InputStream input) throws IOException;


	/**
	 * Shared logger, also used by CommandConnection for its traffic.
	 */
	static final Logger2 LOG = LoggerFactory.getLogger("sc.server");
}
