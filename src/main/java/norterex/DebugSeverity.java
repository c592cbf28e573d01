/*
 * DEBUG severity; logTo forwards the message to the logger's debug method.
 */
package norterex;

final class DebugSeverity extends Severity {
    DebugSeverity(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.debug(message);
    }
}
