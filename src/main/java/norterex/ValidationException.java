package norterex;

/**
 * <code>ValidationException</code> is thrown by types that can validate themselves.
 */
public class ValidationException extends DataException {

    /**
     * A data error found by validation, catchable as a DataException.
     */
    public ValidationException(String message) {
        super(message);
    }
}
