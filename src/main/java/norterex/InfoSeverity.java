/*
 * INFO severity; logTo forwards the message to the logger's info method.
 */
package norterex;

final class InfoSeverity extends Severity {
    InfoSeverity(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.info(message);
    }
}
