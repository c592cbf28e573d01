/*
 * An unchecked wrapper that keeps the cause and reuses the cause's message as its own.
 */
package norterex;

public class WrappedException extends RuntimeException {
    public WrappedException(Throwable e) {
        super(e.getMessage(), e);
    }
}
