/*
 * ERROR log level; logTo forwards the message to the logger's error method.
 */
package norterex;

final class ErrorLogLevel extends LogLevel {
    ErrorLogLevel(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.error(message);
    }
}
