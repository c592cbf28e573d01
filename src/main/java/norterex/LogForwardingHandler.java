package norterex;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the records of java.util.logging on to a {@link Logger2}, at the nearest of its levels.
 */
class LogForwardingHandler extends Handler {

	private final Logger2 target;
	private final SimpleFormatter formatter = new SimpleFormatter();

	public LogForwardingHandler(@NotNull Logger2 target) {
		this.target = target;
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) return;
		// Only the message with its parameters filled in is passed; the target logger adds its own
		// time and category.
		String message = formatter.formatMessage(record);
		Throwable thrown = record.getThrown();
		int level = record.getLevel().intValue();
		if (level >= Level.SEVERE.intValue()) {
			target.error(message, thrown);
		} else if (level >= Level.WARNING.intValue()) {
			target.warn(message, thrown);
		} else if (level >= Level.INFO.intValue()) {
			target.info(message, thrown);
		} else if (level >= Level.FINE.intValue()) {
			target.debug(message, thrown);
		} else {
			target.trace(message, thrown);
		}
	}

	@Override
	public void flush() {
		// Records are handed on at once; nothing is buffered.
	}

	@Override
	public void close() {
		// The target logger is not owned by this handler.
	}
}
