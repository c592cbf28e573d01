package norterex;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Log provider whose loggers write every message of at least the given severity as a line to a
 * stream, e.g. a connection log file, with time, severity and category.
 */
public final class StreamLogSink implements LoggerProvider {

	private static final List<Severity> ORDER = Arrays.asList(Severity.TRACE, Severity.DEBUG, Severity.INFO, Severity.WARN, Severity.ERROR, Severity.FATAL);

	@NotNull
	private final PrintStream stream;
	private final int minimum;

	public StreamLogSink(@NotNull PrintStream stream, @NotNull Severity minimum) {
		this.stream = stream;
		this.minimum = ORDER.indexOf(minimum);
	}

	@Override
	public Logger2 getLogger(String category) {
		return new StreamLogger(category);
	}

	private boolean isEnabled(@NotNull Severity severity) {
		return ORDER.indexOf(severity) >= minimum;
	}

	private void write(@NotNull Severity severity, @NotNull String category, Object message, Throwable t) {
		if (!isEnabled(severity)) {
			return;
		}
		final StringBuilder line = new StringBuilder();
		line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		line.append(' ').append(severity).append(' ').append(category).append(": ").append(message);
		if (t != null) {
			final StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			line.append(SystemProps.lineSeparator).append(trace);
		}
		synchronized (stream) {
			stream.println(line);
			stream.flush();
		}
	}

	/**
	 * Logger of one category writing to the sink's stream.
	 */
	private final class StreamLogger implements Logger2 {
		private final String category;

		StreamLogger(@NotNull String category) {
			this.category = category;
		}

		@Override
		public boolean isTraceEnabled() {
			return isEnabled(Severity.TRACE);
		}

		@Override
		public boolean isDebugEnabled() {
			return isEnabled(Severity.DEBUG);
		}

		@Override
		public boolean isInfoEnabled() {
			return isEnabled(Severity.INFO);
		}

		@Override
		public boolean isWarnEnabled() {
			return isEnabled(Severity.WARN);
		}

		@Override
		public boolean isErrorEnabled() {
			return isEnabled(Severity.ERROR);
		}

		@Override
		public boolean isFatalEnabled() {
			return isEnabled(Severity.FATAL);
		}

		@Override
		public void trace(Object message) {
			write(Severity.TRACE, category, message, null);
		}

		@Override
		public void trace(LogMessage message) {
			if (isTraceEnabled()) {
				write(Severity.TRACE, category, message.message(), null);
			}
		}

		@Override
		public void trace(Object message, Throwable t) {
			write(Severity.TRACE, category, message, t);
		}

		@Override
		public void debug(Object message) {
			write(Severity.DEBUG, category, message, null);
		}

		@Override
		public void debug(LogMessage message) {
			if (isDebugEnabled()) {
				write(Severity.DEBUG, category, message.message(), null);
			}
		}

		@Override
		public void debug(Object message, Throwable t) {
			write(Severity.DEBUG, category, message, t);
		}

		@Override
		public void info(Object message) {
			write(Severity.INFO, category, message, null);
		}

		@Override
		public void info(Object message, Throwable t) {
			write(Severity.INFO, category, message, t);
		}

		@Override
		public void warn(Object message) {
			write(Severity.WARN, category, message, null);
		}

		@Override
		public void warn(Object message, Throwable t) {
			write(Severity.WARN, category, message, t);
		}

		@Override
		public void error(Object message) {
			write(Severity.ERROR, category, message, null);
		}

		@Override
		public void error(Object message, Throwable t) {
			write(Severity.ERROR, category, message, t);
		}

		@Override
		public void fatal(Object message) {
			write(Severity.FATAL, category, message, null);
		}

		@Override
		public void fatal(Object message, Throwable t) {
			write(Severity.FATAL, category, message, t);
		}
	}
}
