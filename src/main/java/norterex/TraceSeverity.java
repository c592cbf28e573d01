/*
 * TRACE severity; logTo forwards the message to the logger's trace method.
 */
package norterex;

final class TraceSeverity extends Severity {
    TraceSeverity(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.trace(message);
    }
}
