/*
 * ERROR severity; logTo forwards the message to the logger's error method.
 */
package norterex;

final class ErrorSeverity extends Severity {
    ErrorSeverity(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.error(message);
    }
}
