package norterex;

/**
 * <code>DataException</code> is thrown by types that are {@link norterex.Persistable persistable}.
 */
public class DataException extends Exception {

    /**
     * Used for invalid or unreadable persisted data.
     */
    public DataException(String message) {
        super(message);
    }

    /**
     * Wraps an underlying failure as its cause.
     */
    public DataException(Exception cause) {
        super(cause);
    }
}
