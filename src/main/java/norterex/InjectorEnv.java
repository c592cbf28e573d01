package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the helper programs that Git or Mercurial starts on behalf of a running NorteRex (SSH,
 * askpass, credential helper, rebase editor). They learn from environment variables which local
 * port the application listens on, which request they belong to and where to log; those
 * variables are put by the injector that prepared the Git or Mercurial call.
 * <p/>
 * The standard streams belong to the calling tool, so logging never goes to stdout: with a log
 * directory everything is written to a file there, otherwise warnings and errors go to stderr.
 */
public abstract class InjectorEnv {

	private static final String PORT_VARIABLE = "norterex_intern_port";
	private static final String LOG_DIR_VARIABLE = "norterex_intern_logDir";
	private static final String REMOTE_ID_VARIABLE = "norterex_intern_remoteId";

	/**
	 * Problems met while reading the environment before logging was set up; setupLogging writes
	 * them out.
	 */
	private static final List<String> environmentProblems = new ArrayList<>();

	protected InjectorEnv() {
	}

	/**
	 * Returns the port the running application listens on, or -1 when the variable is missing or
	 * not a port, so that the connection attempt fails and the helper exits with its failure
	 * status.
	 */
	protected static int getPort() {
		final long port = parseLongEnv(PORT_VARIABLE);
		if (port < 0 || port > 65535) {
			if (port != -1) {
				environmentProblems.add(PORT_VARIABLE + " holds no valid port: " + port);
			}
			return -1;
		}
		return (int) port;
	}

	/**
	 * Returns the value of the environment variable as a number, or -1 when it is missing or not
	 * a number.
	 */
	protected static long parseLongEnv(@NotNull String name) {
		final String value = System.getenv(name);
		if (value == null || value.trim().isEmpty()) {
			environmentProblems.add(name + " is not set; this program only runs on behalf of the running application, which sets it");
			return -1;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			environmentProblems.add(name + " is not a number: '" + value + "'");
			return -1;
		}
	}

	/**
	 * Returns the id of the remote the request is for, or null when none was given.
	 *
	 * @throws IllegalStateException if required and the environment holds none
	 */
	@Nullable
	protected static String getRemoteId(boolean required) {
		final String remoteId = TextUtils.trimToNull(System.getenv(REMOTE_ID_VARIABLE));
		if (remoteId == null && required) {
			throw new IllegalStateException(REMOTE_ID_VARIABLE + " is not set");
		}
		return remoteId;
	}

	/**
	 * Returns the directory to write verbose logs into, or null when verbose logging is off (the
	 * variable is missing, empty or names no directory).
	 */
	@Nullable
	protected static File getLogDir() {
		final String path = TextUtils.trimToNull(System.getenv(LOG_DIR_VARIABLE));
		if (path == null) {
			return null;
		}
		final File dir = new File(path);
		return dir.isDirectory() ? dir : null;
	}

	/**
	 * Sends the JDK logging of this process to name.log in the log directory, at every level, or
	 * without one to stderr for warnings and errors only; then writes out the problems met while
	 * reading the environment.
	 */
	protected static void setupLogging(@NotNull String name) {
		final Logger root = Logger.getLogger("");
		for (final Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}

		final LogRecordFormatter formatter = new LogRecordFormatter(name + " ");
		Handler handler = null;
		final File logDir = getLogDir();
		if (logDir != null) {
			final File logFile = new File(logDir, name + ".log");
			try {
				// '%' starts a FileHandler placeholder, so it is doubled to keep the path literal.
				handler = new FileHandler(logFile.getAbsolutePath().replace("%", "%%"), 10000000, 1, true);
				handler.setLevel(Level.ALL);
				root.setLevel(Level.ALL);
			} catch (IOException e) {
				environmentProblems.add("cannot write log file " + logFile + ": " + e.getMessage());
			}
		}
		if (handler == null) {
			// Levels above INFO go to stderr only; stdout carries the answer to the caller.
			handler = new ConsoleLogHandler();
			handler.setLevel(Level.WARNING);
			root.setLevel(Level.WARNING);
		}
		handler.setFormatter(formatter);
		root.addHandler(handler);

		final Logger2 log = LoggerFactory.getLogger("injector");
		for (String problem : environmentProblems) {
			log.warn(problem);
		}
		environmentProblems.clear();
	}
}
