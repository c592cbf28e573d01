/*
 * Adapts a java.util.logging Logger to Logger2 by mapping trace to FINEST, debug to FINE, info to
 * INFO, warn to WARNING and error to SEVERE. Every message goes through logAt, which checks
 * isLoggable before it turns the message into a string.
 */
package norterex;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Delegates logging to the JDK Logging system.
 */
final class JulLogger implements Logger2 {
    private static final Level FINEST = Level.FINEST;

    private final Logger logger;

    public JulLogger(@NotNull final Logger logger) {
        this.logger = logger;
    }

    @Override
    public boolean isTraceEnabled() {
        return logger.isLoggable(FINEST);
    }

    private static final Level FINE = Level.FINE;

    @Override
    public boolean isDebugEnabled() {
        return logger.isLoggable(FINE);
    }

    private static final Level INFO = Level.INFO;

    @Override
    public boolean isInfoEnabled() {
        return logger.isLoggable(INFO);
    }

    private static final Level WARNING = Level.WARNING;

    @Override
    public boolean isWarnEnabled() {
        return logger.isLoggable(WARNING);
    }

    private static final Level SEVERE = Level.SEVERE;

    @Override
    public boolean isErrorEnabled() {
        return logger.isLoggable(SEVERE);
    }

    /**
     * Always true, whatever level the JDK logger is set to.
     */
    @Override
    public boolean isFatalEnabled() {
        return true;
    }

    @Override
    public void trace(final Object message) {
        logAt(message, FINEST);
    }

    @Override
    public void trace(final LogMessage message) {
        logAt(message, FINEST);
    }

    @Override
    public void trace(final Object message, final Throwable t) {
        logAt(message, t, FINEST);
    }

    @Override
    public void debug(final Object message) {
        logAt(message, FINE);
    }

    @Override
    public void debug(final LogMessage message) {
        logAt(message, FINE);
    }

    @Override
    public void debug(final Object message, final Throwable t) {
        logAt(message, t, FINE);
    }

    @Override
    public void debug(final LogMessage message, final Throwable t) {
        logAt(message, t, FINE);
    }

    @Override
    public void info(final Object message) {
        logAt(message, INFO);
    }

    @Override
    public void info(final Object message, final Throwable t) {
        logAt(message, t, INFO);
    }

    @Override
    public void warn(final Object message) {
        logAt(message, WARNING);
    }


    @Override
    public void warn(final Object message, final Throwable t) {
        logAt(message, t, WARNING);
    }

    @Override
    public void error(final Object message) {
        logAt(message, SEVERE);
    }

    @Override
    public void error(final Object message, final Throwable t) {
        logAt(message, t, SEVERE);
    }

    /**
     * Level.OFF has the highest level value, so isLoggable passes for it unless the logger's own
     * level is OFF; these messages are therefore written at nearly any setting.
     */
    @Override
    public void logOff(final Object message) {
        logAt(message, Level.OFF);
    }

    @Override
    public void logOff(final Object message, final Throwable t) {
        logAt(message, t, Level.OFF);
    }

    /**
     * The level check comes first, so toString on the message is only called when the record will
     * be logged.
     */
    private void logAt(final Object message, final Level level) {
        if (logger.isLoggable(level)) {
            logger.log(level, String.valueOf(message));
        }
    }

    /**
     * message() is only called when the level is enabled, so building the text costs nothing when
     * it is disabled.
     */
    private void logAt(final LogMessage message, final Level level) {
        if (logger.isLoggable(level)) {
            logger.log(level, message.message());
        }
    }

    private void logAt(final Object message, final Throwable t, final Level level) {
        if (logger.isLoggable(level)) {
            logger.log(level, String.valueOf(message), t);
        }
    }

    private void logAt(final LogMessage message, final Throwable t, final Level level) {
        if (logger.isLoggable(level)) {
            logger.log(level, message.message(), t);
        }
    }
}
