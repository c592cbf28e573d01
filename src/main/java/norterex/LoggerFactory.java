package norterex;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the {@link Logger2} of a category. Loggers are usually taken into static fields
 * before logging is set up, so each one passes its calls on to whatever {@link LoggerProvider} is
 * installed at the time of the call; until a provider is set, JDK logging is used.
 */
public final class LoggerFactory {

	private static final long START_TIME = System.currentTimeMillis();

	private static final ConcurrentMap<String, Logger2> loggers = new ConcurrentHashMap<>();

	private static volatile LoggerProvider provider = category -> new JulLogger(java.util.logging.Logger.getLogger(category));

	private static String context;

	private LoggerFactory() {
	}

	/**
	 * Returns the logger of the category; repeated calls with the same name give the same logger.
	 */
	@NotNull
	public static Logger2 getLogger(@NotNull String category) {
		return loggers.computeIfAbsent(category, ProviderLogger::new);
	}

	/**
	 * Returns the provider that all loggers currently write through.
	 */
	@NotNull
	public static LoggerProvider getRootLogger() {
		return provider;
	}

	/**
	 * Installs the provider that all loggers, also those handed out before, write through from
	 * now on.
	 */
	public static void setProvider(@NotNull LoggerProvider newProvider) {
		provider = newProvider;
	}

	/**
	 * Milliseconds since logging was set up: since the start of the log file stream when one is
	 * installed (also as the first part of a composite provider), otherwise since this class was
	 * loaded.
	 */
	public static long getUptime() {
		LoggerProvider current = provider;
		while (current instanceof CompositeLogProvider) {
			current = ((CompositeLogProvider) current).getFirst();
		}
		final long startTime = current instanceof LogFileStream ? ((LogFileStream) current).getStartTime() : START_TIME;
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Returns what tells this process' log lines apart from those of other processes writing to
	 * the same log: its process id.
	 */
	@NotNull
	public static synchronized String getContext() {
		if (context == null) {
			context = String.valueOf(ProcessHandle.current().pid());
		}
		return context;
	}

	/**
	 * Logger of one category that resolves its delegate against the provider installed at the
	 * time of each call, and keeps it until the provider changes.
	 */
	private static final class ProviderLogger implements Logger2 {
		private final String category;
		private LoggerProvider resolvedFor;
		private Logger2 delegate;

		ProviderLogger(@NotNull String category) {
			this.category = category;
		}

		@NotNull
		private synchronized Logger2 delegate() {
			final LoggerProvider current = provider;
			if (delegate == null || resolvedFor != current) {
				delegate = current.getLogger(category);
				resolvedFor = current;
			}
			return delegate;
		}

		@Override
		public boolean isTraceEnabled() {
			return delegate().isTraceEnabled();
		}

		@Override
		public boolean isDebugEnabled() {
			return delegate().isDebugEnabled();
		}

		@Override
		public boolean isInfoEnabled() {
			return delegate().isInfoEnabled();
		}

		@Override
		public boolean isWarnEnabled() {
			return delegate().isWarnEnabled();
		}

		@Override
		public boolean isErrorEnabled() {
			return delegate().isErrorEnabled();
		}

		@Override
		public boolean isFatalEnabled() {
			return delegate().isFatalEnabled();
		}

		@Override
		public void trace(Object message) {
			delegate().trace(message);
		}

		@Override
		public void trace(LogMessage message) {
			delegate().trace(message);
		}

		@Override
		public void trace(Object message, Throwable t) {
			delegate().trace(message, t);
		}

		@Override
		public void trace(@NotNull LogMessage message, Throwable t) {
			delegate().trace(message, t);
		}

		@Override
		public void debug(Object message) {
			delegate().debug(message);
		}

		@Override
		public void debug(LogMessage message) {
			delegate().debug(message);
		}

		@Override
		public void debug(Object message, Throwable t) {
			delegate().debug(message, t);
		}

		@Override
		public void debug(@NotNull LogMessage message, Throwable t) {
			delegate().debug(message, t);
		}

		@Override
		public void info(Object message) {
			delegate().info(message);
		}

		@Override
		public void info(Object message, Throwable t) {
			delegate().info(message, t);
		}

		@Override
		public void warn(Object message) {
			delegate().warn(message);
		}

		@Override
		public void warn(Object message, Throwable t) {
			delegate().warn(message, t);
		}

		@Override
		public void warn(@NotNull LogMessage message, Throwable t) {
			delegate().warn(message, t);
		}

		@Override
		public void error(Object message) {
			delegate().error(message);
		}

		@Override
		public void error(Object message, Throwable t) {
			delegate().error(message, t);
		}

		@Override
		public void fatal(Object message) {
			delegate().fatal(message);
		}

		@Override
		public void fatal(Object message, Throwable t) {
			delegate().fatal(message, t);
		}

		@Override
		public void logOff(Object message) {
			delegate().logOff(message);
		}

		@Override
		public void logOff(Object message, Throwable t) {
			delegate().logOff(message, t);
		}

		@Override
		public String toString() {
			return category;
		}
	}
}
