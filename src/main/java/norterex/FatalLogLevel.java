/*
 * FATAL log level; logTo forwards the message to the logger's fatal method.
 */
package norterex;

final class FatalLogLevel extends LogLevel {
    FatalLogLevel(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.fatal(message);
    }
}
