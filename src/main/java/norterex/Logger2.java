package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Logger of one category, handed out by {@link LoggerFactory}. Levels from low to high are trace,
 * debug, info, warn, error and fatal; a message may be any object (written with
 * {@code String.valueOf}) or a {@link LogMessage} whose text is only built when its level is on.
 */
public interface Logger2 {

	boolean isTraceEnabled();

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	boolean isWarnEnabled();

	boolean isErrorEnabled();

	boolean isFatalEnabled();

	void trace(Object message);

	void trace(LogMessage message);

	void trace(Object message, Throwable t);

	/**
	 * Builds the message only when trace is on.
	 */
	default void trace(@NotNull LogMessage message, Throwable t) {
		if (isTraceEnabled()) {
			trace(message.message(), t);
		}
	}

	void debug(Object message);

	void debug(LogMessage message);

	void debug(Object message, Throwable t);

	/**
	 * Builds the message only when debug is on.
	 */
	default void debug(@NotNull LogMessage message, Throwable t) {
		if (isDebugEnabled()) {
			debug(message.message(), t);
		}
	}

	void info(Object message);

	void info(Object message, Throwable t);

	void warn(Object message);

	void warn(Object message, Throwable t);

	/**
	 * Builds the message only when warn is on.
	 */
	default void warn(@NotNull LogMessage message, Throwable t) {
		if (isWarnEnabled()) {
			warn(message.message(), t);
		}
	}

	void error(Object message);

	void error(Object message, Throwable t);

	/**
	 * Loggers without a level above error write fatal messages as errors.
	 */
	default void fatal(Object message) {
		error(message);
	}

	default void fatal(Object message, Throwable t) {
		error(message, t);
	}

	/**
	 * Writes a message that is meant to appear whatever level is set; a logger that cannot pass
	 * its level check writes it as info.
	 */
	default void logOff(Object message) {
		info(message);
	}

	default void logOff(Object message, Throwable t) {
		info(message, t);
	}
}
