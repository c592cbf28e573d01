/*
 * WARN severity; logTo forwards the message to the logger's warn method.
 */
package norterex;

final class WarnSeverity extends Severity {
    WarnSeverity(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.warn(message);
    }
}
