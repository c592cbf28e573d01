/*
 * DEBUG log level; logTo forwards the message to the logger's debug method.
 */
package norterex;

final class DebugLogLevel extends LogLevel {
    DebugLogLevel(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.debug(message);
    }
}
