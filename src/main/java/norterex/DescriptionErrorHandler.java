/*
 * Shared ErrorHandler that logs each validation exception's message as a warning to the
 * q.description.xml logger and does not rethrow it.
 */
package norterex;

/**
 * Пишет сообщения об ошибках описания в лог.
 */
public final class DescriptionErrorHandler implements ErrorHandler {
    private final static Logger2 log = LoggerFactory.getLogger("q.description.xml");
    private final static ErrorHandler instance = new DescriptionErrorHandler();

    /**
     * Единственный экземпляр.
     */
    public static ErrorHandler getInstance() {
        return instance;
    }

    private DescriptionErrorHandler() {
    }

    @Override
    public void handle(ValidationException e) {
        log.warn(e.getMessage());
    }
}
