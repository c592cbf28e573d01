package norterex;

/**
 * Sends messages to fatal.
 */
final class FatalSeverity extends Severity {
    FatalSeverity(String label) {
        super(label);
    }

    @Override
    public void logTo(Logger2 logger, Object message) {
        logger.fatal(message);
    }
}
