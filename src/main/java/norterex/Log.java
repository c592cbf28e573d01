package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One bugtraq entry of a repository's configuration: the issue tracker URL with its %BUGID%
 * placeholder, and the project keys that a %PROJECT% placeholder in the URL stands for.
 * <p>
 * The static methods write to the shared "norterex.command" log, where commands and operations
 * note what they are about to do and what went wrong.
 */
public final class Log {

	private static final Logger2 COMMAND_LOG = LoggerFactory.getLogger("norterex.command");

	@NotNull private final String url;
	@NotNull private final String logRegex;
	@Nullable private final List<String> projects;

	public Log(@NotNull String url, @NotNull String logRegex, @Nullable List<String> projects) {
		this.url = url;
		this.logRegex = logRegex;
		this.projects = projects;
	}

	@NotNull
	public String getUrl() {
		return url;
	}

	/**
	 * The regular expression that finds the issue ids in a commit message; its first group, where
	 * it has one, is the id.
	 */
	@NotNull
	public String getLogRegex() {
		return logRegex;
	}

	/**
	 * The configured project keys, or null when the entry names none.
	 */
	@Nullable
	public List<String> getPattern() {
		return projects;
	}

	public static void trace(@Nullable Object message) {
		COMMAND_LOG.trace(message);
	}

	public static void debug(@Nullable Object message) {
		COMMAND_LOG.debug(message);
	}

	public static void info(@Nullable Object message) {
		COMMAND_LOG.info(message);
	}

	public static void warn(@Nullable Object message) {
		COMMAND_LOG.warn(message);
	}

	public static void error(@Nullable Object message) {
		COMMAND_LOG.error(message);
	}

	public static void error(@Nullable Object message, @Nullable Throwable t) {
		COMMAND_LOG.error(message, t);
	}
}
